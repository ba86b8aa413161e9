/*
 * Shows a date converter screen built around a CalendarPicker whose year range is centred on the
 * current Bengali year of the region's calendar. The picker is created and set up once, on the
 * first onStart. Every later onStart or refresh menu tap only refreshes it. onCreate sets up the
 * toolbar and, for non-premium users, loads a banner ad whose strategy number comes from remote
 * config.
 */
package com.talmelio.v2.basecal.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.BengaliCalendar;
import com.talmelio.v2.basecal.ads.AdLoader;
import com.talmelio.v2.basecal.calendar.CalendarPicker;

import java.util.Calendar;

public class BdConverterActivity extends BaseCalendarActivity {

    private CalendarPicker converter;
    private View converterView;


    @Override
    public void applyTheme(int themeNo) {

    }

    private void initConverter() {
        // converterView doubles as the built-once flag. It stays null until the first call, so the
        // picker's construction and init run once per activity instance, and later calls go
        // straight to refresh.
        if (converterView == null) {
            BengaliCalendar calendar = BengaliCalendar.getInstance();
            Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));
            int currentYear = calendar.getBengaliYear(cal);
            // The range spans 150 years either side of the current Bengali year. For example, a
            // current year of 1430 gives firstYear 1280 and lastYear 1580.
            int lastYear = currentYear + 150;
            int firstYear = currentYear - 150;
            // The picker is bounded by the Gregorian years of day 1, month index 0, of the first
            // and last Bengali years. The Bengali bounds themselves are passed to the picker
            // separately below.
            int gregStart = calendar.toGregorianYear(firstYear, 0, 1);
            int gregEnd = calendar.toGregorianYear(lastYear, 0, 1);

            converterView = findViewById(AppResourceIds.id.converter_view);
            converter = new CalendarPicker(converterView, this,
                    gregStart
                    , gregEnd
            );

            converter.setThemeId(getCurrentThemeId());


            // These setters receive, in order, the current Bengali month, the current year, the
            // last year and the first year. init is called only after all of them are set.
            converter.setMonthTextStyle(calendar.getBengaliMonth(cal));
            converter.setMaxIndex(currentYear);
            converter.setFirstWeekday(lastYear);
            converter.setMinYear(firstYear);
            converter.init();
        }
        // Runs on every call, including the first, so each onStart and each refresh tap redraws
        // the picker.
        converter.refresh(true);
    }

    @Override
    protected void onVerificationFailed() {

    }

    @Override
    protected void onConfigReady() {

    }

    @Override
    public void onThemeChanging() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AppResourceIds.anim.fade_in, AppResourceIds.anim.fade_out);
        setTheme(getCurrentThemeId());
        setContentView(AppResourceIds.layout.activity_bdconverter);
        Toolbar toolbar = findViewById(AppResourceIds.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        setTitle("");



        toolbar.setTitle(getString(AppResourceIds.string.date_converter));
        showBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(AppResourceIds.menu.converter, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item reuses initConverter, and once the picker exists this only refreshes
        // it.
        if (item.getItemId() == AppResourceIds.id.action_refresh) {
            initConverter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initConverter();
    }

    private void showBanner() {
        // Premium users get no banner. Otherwise the ad goes into banner_holder with adViewBack,
        // and the remote config value is narrowed from long to int.
        if (isPremium()) return;

        AdLoader.getInstance().loadAd(this
                , findViewById(AppResourceIds.id.banner_holder)
                , findViewById(AppResourceIds.id.adViewBack)
                , (int) remoteConfig.getLong(getString(AppResourceIds.string.rem_med_banner_strat))
        );
    }
}
