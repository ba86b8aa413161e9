/*
 * Shows a grid of utility shortcuts and opens the matching screen when one is tapped. After
 * onCreate returns, buildActionGrid sizes the holder from the screen's pixel size. It then fills
 * the holder with one icon-and-label item per entry of three parallel resource arrays: labels,
 * icons and action codes. A tap passes the item's code to openUtility, which maps it to an
 * activity and starts it; unknown codes do nothing. Each creation also logs a DATE_UTIL_HOME
 * analytics event.
 */
package com.talmelio.v2.basecal.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.v2.basecal.widget.ActionIconLabel;

public class UtilityActivity extends BaseCalendarActivity {

    private Toolbar toolbar;

    private void buildActionGrid() {
        View actionFrame;
        // The frame's height is the screen height divided by 1.618, and its width is 90% of the
        // screen width. For example, a 1080 by 1920 screen gives a height of 1186 (from 1186.65)
        // and a width of 972.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float newHeight = (screenHeight / 1.618f);
        actionFrame = findViewById(AppResourceIds.id.action_holder);
        actionFrame.getLayoutParams().height = (int) newHeight;
        actionFrame.getLayoutParams().width = (int) (screenWidth * 0.9f);
        // The icon size is a sixth of 90% of the float height, scaled by 0.8. For example, 1186.65
        // gives 1067.98, then 178.00, then 142 after truncation.
        int iconSize = (int) (((newHeight * .9f) / 6f) * 0.8f);
        LinearLayout container = actionFrame.findViewById(AppResourceIds.id.container);

        String[] actions = getResources().getStringArray(AppResourceIds.array.utility_actions);
        TypedArray images = getResources().obtainTypedArray(AppResourceIds.array.utility_icons);
        int[] actionId = getResources().getIntArray(AppResourceIds.array.utility_action_mapping);
        // Text size is the icon size minus the icon size divided by 1.618. For 142 that is 142 -
        // 87.76 = 54.24, and it stays a float.
        float textsize = iconSize - (iconSize / 1.618f);
        // Entries are matched by index, so the icon and mapping arrays must hold at least as many
        // items as the labels array. An index past the end of actionId throws.
        for (int i = 0; i < actions.length; i++) {
            ActionIconLabel actionIconLabel = (ActionIconLabel) LayoutInflater.from(this).inflate(AppResourceIds.layout.icon_label_item, null);
            actionIconLabel.bindViews();
            actionIconLabel.setText(actions[i]);
            actionIconLabel.setIconSize(iconSize);
            // An icon entry with no resource yields id 0.
            actionIconLabel.setIconImageRes(images.getResourceId(i, 0));
            actionIconLabel.setTextSize(textsize);
            // Copied to a final local so the listener keeps this item's own code.
            final int action = actionId[i];
            actionIconLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUtility(action);
                }
            });
            container.addView(actionIconLabel);
        }
        // The TypedArray is recycled only after the loop has read every icon id it needs.
        images.recycle();
        // The holder becomes visible only once all items are added.
        actionFrame.setVisibility(View.VISIBLE);


    }

    public void openUtility(int action) {
        Intent intent = null;

        // autoIntent marks the cases whose intent is started after the switch. Codes 52 and 53
        // start theirs inside the switch and clear the flag, so no screen opens twice.
        boolean autoIntent = true;
        switch (action) {
            case 20:
                intent = new Intent(this, BdConverterActivity.class);
                break;
            case 21:
                intent = new Intent(this, HolidayActivity.class);
                break;
            case 50:
                intent = new Intent(this, DateCalculatorActivity.class);
                // Codes 50 and 51 open the same calculator screen, told apart by the extra value 0
                // or 1.
                intent.putExtra("com.talmelio.calc.date.type", 0);
                break;
            case 51:
                intent = new Intent(this, DateCalculatorActivity.class);
                intent.putExtra("com.talmelio.calc.date.type", 1);
                break;
            case 52:
                intent = new Intent(this, DateFromTodayActivity.class);
                startActivity(intent);
                autoIntent = false;
                break;
            case 53: //Location Time
                intent = new Intent(this, PlaceTimeActivity.class);
                startActivity(intent);
                autoIntent = false;
                break;
            default:
                // An unmapped code leaves intent null and autoIntent false, so nothing starts.
                autoIntent = false;
                break;

        }
        if (autoIntent) startActivity(intent);


    }

    @Override
    public void applyTheme(int themeNo) {

    }


    @Override
    protected void onVerificationFailed() {

    }

    @Override
    protected void onConfigReady() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AppResourceIds.anim.fade_in, AppResourceIds.anim.fade_out);
        setTheme(getCurrentThemeId());
        setContentView(AppResourceIds.layout.activity_utility);
        toolbar = findViewById(AppResourceIds.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        setTitle("");
        View view = findViewById(AppResourceIds.id.main_content);
        // The background gradient follows the current theme id.
        view.setBackgroundResource(ThemeColors.getInstance().getGradientRes(getCurrentThemeId()));
        toolbar.setTitle(AppResourceIds.string.title_util);
        // The grid is built in a posted Runnable, so it runs on the main thread after onCreate has
        // returned.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                buildActionGrid();
            }
        });
        FirebaseAnalytics.getInstance(this).logEvent("DATE_UTIL_HOME", null);
    }


    @Override
    public void onThemeChanging() {

    }
}
