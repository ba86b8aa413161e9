/*
 * Supplies seven fixed header cells with short weekday names, each 30dp tall, drawn in the theme
 * bar colour except the first cell, which is red.
 */
package com.talmelio.basecal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmelio.calendarcommonhelper.DisplayUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

public class WeekDayAdapter extends BaseAdapter {

	private Context context;
	private String[] dayNames;
	private final int cellHeight;

    public WeekDayAdapter(Context context) {
        this.context = context;
        dayNames = context.getResources().getStringArray(R.array.day_name_short);
		// Converted once, so every cell shares the same pixel height.
		cellHeight = (int) DisplayUtils.dpToPx(context.getResources(), 30);
	}

	@Override
	public int getCount() {
		// Always seven, so day_name_short must hold at least seven names.
		return 7;
	}

	@Override
	public Object getItem(int position) {
		// No item data or ids are exposed. Cell content depends only on the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused; a new cell is inflated with no parent.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.week_item_v2, null);
		}

		final TextView textView = convertView.findViewById(R.id.weekDayName);
		textView.setText(dayNames[position]);
		// The colour is reset on every bind, so a recycled view that last showed position 0 loses
		// its red.
		textView.setTextColor(PreferenceHelper.getInstance().getThemeBarColor(context));
		if(position == 0) {
			textView.setTextColor(0xFFD32F2F);
		}
		textView.setHeight(cellHeight);
		return convertView;

	}
}
