/*
 * Builds one switch per holiday type from a string array and later reports which types are still
 * checked. buildFilters must run after inflation, since it adds the switches into a child layout
 * and keys each by its array index; getFilters then returns the checked indexes.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.DisplayUtils;
import com.talmelio.widgets.TalmelioSwitch;

import java.util.ArrayList;

public class HolidayFilterMenu extends LinearLayout {

    private SparseArray<TalmelioSwitch> switches = new SparseArray<>();

    public HolidayFilterMenu(Context context) {
        super(context);
    }

    public HolidayFilterMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HolidayFilterMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HolidayFilterMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void buildFilters() {
        final LinearLayout layout = (LinearLayout) findViewById(
                AppResourceIds.id.switch_filters);

        // One params object is shared by every switch, giving each a 4 dp bottom gap.
        final LayoutParams params = new LinearLayout.
                LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        int margin = (int) DisplayUtils.dpToPx(getContext().getResources(), 4);

        params.setMargins(0, 0, 0, margin);

        final String[] keys = getContext().getResources()
                .getStringArray(AppResourceIds.array.bd_holiday_type);

        // Index 0 gets no switch, so filter ids run from 1 to length - 1: five types give switches
        // 1 to 4, all checked at first.
        for (int i = 1; i < keys.length; i++) {
            TalmelioSwitch filterSwitch = new TalmelioSwitch(getContext());
            filterSwitch.setLayoutParams(params);
            filterSwitch.setChecked(true);
            filterSwitch.setText(keys[i]);
            layout.addView(filterSwitch);
            switches.put(i, filterSwitch);
        }
    }

    public ArrayList<Integer> getFilters() {
        ArrayList<Integer> filterIds = new ArrayList<>();

        // SparseArray keeps its keys sorted, so the result lists checked type indexes in ascending
        // order; before buildFilters it is empty.
        for (int i = 0; i < switches.size(); i++) {
            int key = switches.keyAt(i);
            TalmelioSwitch filterSwitch = switches.get(key);
            if (filterSwitch.isChecked())
                filterIds.add(key);
        }

        return filterIds;
    }
}
