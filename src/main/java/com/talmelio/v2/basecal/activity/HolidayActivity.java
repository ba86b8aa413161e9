/*
 * Lists holidays and special days in a RecyclerView, loading them from CalendarDatabase off the
 * main thread each time the screen starts. The loaded SparseTables feed a new EventAdapter. The
 * list is scrolled to the count of passed holidays and narrowed by the choices in a filter dialog
 * that is built once and reused. The activity also serves the adapter as its DateLabeler,
 * rendering each date as a Bengali date, weekday and Gregorian date, and as its
 * ViewActionListener, whose click handler does nothing. A banner ad follows each completed load
 * for non-premium users.
 */
package com.talmelio.v2.basecal.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.BengaliCalendar;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.v2.basecal.ads.AdLoader;
import com.talmelio.v2.basecal.calendar.EventAdapter;
import com.talmelio.v2.basecal.listener.ViewActionListener;
import com.talmelio.v2.basecal.widget.HolidayFilterMenu;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.cache.SparseTables;
import com.talmelio.v2.help.format.DateLabeler;

import java.util.ArrayList;
import java.util.Calendar;

public class HolidayActivity extends BaseCalendarActivity implements ViewActionListener, DateLabeler {


    /**
     * The dialog and filterMenu are created on the first filter tap and then kept, so the same
     * selections carry across reloads.
     */
    private AlertDialog filterDialog;
    private RecyclerView recyclerView;
    private HolidayFilterMenu filterMenu;
    private Toolbar toolbar;
    private Menu optionsMenu;
    private CalendarDatabase holidayDatabase;
    private EventAdapter holidayAdapter;
    /**
     * Holds the latest load task so onDestroy can cancel it.
     */
    private AsyncTask<Integer, Void, SparseTables> holidayTask;


    @Override
    public void reset() {


    }

    private void showFilterDialog() {

        // The dialog is built on first use, and later taps only show the same dialog. Because of
        // this, the button listeners are attached once.
        if (filterDialog == null) {
            AlertDialog.Builder dialogB = new AlertDialog.Builder(this);

            if (filterMenu == null)
                createFilterMenu();


            filterMenu.findViewById(AppResourceIds.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK pushes the current selections to the adapter before dismissing. Cancel
                    // dismisses without pushing them.
                    applyFilters();
                    filterDialog.dismiss();
                }
            });

            filterMenu.findViewById(AppResourceIds.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterDialog.dismiss();
                }
            });

            dialogB.setView(filterMenu);
            dialogB.setCancelable(true);

            filterDialog = dialogB.create();


        }
        filterDialog.show();
    }

    private void createFilterMenu() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because it becomes the dialog's content view. buildFilters fills
        // it before the dialog is built.
        filterMenu = (HolidayFilterMenu) layoutInflater.inflate(AppResourceIds.layout.dialog_holiday_filter, null);
        filterMenu.buildFilters();

    }

    @Override
    public void onItemClick(View view, String text) {
    }


    private void applyFilters() {

        // Either may still be null: the menu before the first filter tap, and the adapter before
        // the first load finishes. In that case nothing happens.
        if (filterMenu == null || holidayAdapter == null)
            return;

        ArrayList<Integer> filteredHolidays = filterMenu.getFilters();
        holidayAdapter.updateFilter(filteredHolidays);
    }


    private void loadBanner() {

        if (isPremium()) return;
        AdLoader.getInstance().loadAd(this, findViewById(AppResourceIds.id.banner_holder), findViewById(AppResourceIds.id.adViewBack), (int) remoteConfig.getLong(getString(AppResourceIds.string.rem_med_banner_strat)));
    }


    private void showHolidays(SparseTables tables) {
        // The adapter is given the current Gregorian year of the calendar for the configured
        // default country.
        Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));


        // Every load replaces the adapter. The filter menu keeps its selections, and the new
        // adapter takes them at once.
        holidayAdapter = new EventAdapter(tables, this, holidayDatabase, this, cal.get(Calendar.YEAR));
        recyclerView.setAdapter(holidayAdapter);
        applyFilters();

        findViewById(AppResourceIds.id.progress).setVisibility(View.GONE);
        // Opens the list at the index equal to getPassedHolidays rather than at the top.
        recyclerView.scrollToPosition(tables.getPassedHolidays());


        // Runs once per completed load, so every onStart that finishes a load requests the banner
        // again.
        loadBanner();
    }


    private void loadHolidays() {

        // The database read runs on a background thread, and onPostExecute hands the result back
        // on the main thread. doInBackground never reads the argument passed to execute. A screen
        // destroyed meanwhile cancels the task, so its result is dropped.
        holidayTask = new AsyncTask<Integer, Void, SparseTables>() {

            @Override
            protected SparseTables doInBackground(Integer... params) {

                Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));
                // The region calendar is built on the background thread and handed to the database
                // query together with this activity.
                return holidayDatabase.loadHolidays(HolidayActivity.this, cal);
            }

            @Override
            protected void onPostExecute(SparseTables holidays) {
                super.onPostExecute(holidays);
                showHolidays(holidays);
            }


        }.execute(Integer.MAX_VALUE);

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
        setContentView(AppResourceIds.layout.activity_holiday);


        toolbar = findViewById(AppResourceIds.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        setTitle("");

        toolbar.setTitle(getString(AppResourceIds.string.title_special_day));


        recyclerView = findViewById(AppResourceIds.id.holiday_cycle);

        recyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        holidayDatabase = CalendarDatabase.getInstance(this);


    }


    @Override
    public void onThemeChanging() {
    }


    /**
     * Builds a label of the form Bengali day, month name, year | weekday | Gregorian day, month
     * name, year. Every number passes through BengaliDigits.formatInt and every name comes from a
     * string array. DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives index 0 to 6.
     * Calendar.MONTH is already 0-based, so January reads index 0. getBengaliMonth is used
     * directly as the index into months_real.
     */
    @Override
    public String format(Calendar cal) {
        BengaliCalendar bengaliCalendar = BengaliCalendar.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(BengaliDigits.formatInt(bengaliCalendar.getBengaliDayOfMonth(cal), this))
                .append(" ").append(getResources().getStringArray(AppResourceIds.array.months_real)[bengaliCalendar.getBengaliMonth(cal)])
                .append(" ").append(BengaliDigits.formatInt(bengaliCalendar.getBengaliYear(cal), this))
                .append(" | ").append(getResources().getStringArray(AppResourceIds.array.day_name_full)[cal.get(Calendar.DAY_OF_WEEK) - 1])
                .append(" | ").append(BengaliDigits.formatInt(cal.get(Calendar.DAY_OF_MONTH), this))
                .append(" ").append(getResources().getStringArray(AppResourceIds.array.months_eng_assamese)[cal.get(Calendar.MONTH)])
                .append(" ").append(BengaliDigits.formatInt(cal.get(Calendar.YEAR), this));
        return builder.toString();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(AppResourceIds.menu.holiday, menu);
        optionsMenu = menu;


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == AppResourceIds.id.action_filter) {
            // Until the first load finishes there is no adapter to filter, so the tap is consumed
            // without opening the dialog.
            if (holidayAdapter != null) {
                showFilterDialog();

            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh load on each start means that coming back to the screen rebuilds the adapter
        // with current data.
        loadHolidays();
    }

    @Override
    protected void onDestroy() {
        // Passing false lets a query that is already running finish on its thread instead of
        // interrupting it.
        if (holidayTask != null) holidayTask.cancel(false);
        super.onDestroy();
    }

}
