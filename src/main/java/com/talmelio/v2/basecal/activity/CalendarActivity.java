/*
 * Shows a swipeable month calendar in which each pager page stands for one month, numbered as
 * (year − firstYear) × 12 + month. loadMonthRange reads the range metadata and today's date into
 * firstYear, monthCount, currentMonthIndex and currentDay, which every later step relies on.
 * showMonth builds a new pager adapter for grid or list mode, then jumps to a page and calls
 * onPageChanged, which sets the toolbar titles and asks that page's fragment to select a day and
 * load events. Pager setup waits until the pager reports its height from onCreate. The navigate
 * dialog, the list filter popup and the side menu all send their choices back through this same
 * path; the activity also prompts for updates, switches themes, shares, and checks purchases when
 * it starts.
 */
package com.talmelio.v2.basecal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.Application;
import com.talmelio.basecal.WeekDayAdapter;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.BengaliCalendar;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.DisplayUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.v2.basecal.ads.AdLoader;
import com.talmelio.v2.basecal.calendar.BaseCalendarFragment;
import com.talmelio.v2.basecal.calendar.CalendarCallback;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.listener.DayListener;
import com.talmelio.v2.basecal.listener.DaysListener;
import com.talmelio.v2.basecal.model.CalendarDisplay;
import com.talmelio.v2.basecal.model.CodedLabel;
import com.talmelio.v2.basecal.widget.CalendarPager;
import com.talmelio.v2.basecal.widget.CalendarSettings;
import com.talmelio.v2.basecal.widget.NavigationView;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.widgets.FontManager;

import java.util.List;

/**
 * Screen controller that owns the month pager, toolbar titles, options menu and side menu, and
 * receives day lists from list-mode fragments through DaysListener.
 */
public class CalendarActivity extends BaseCalendarActivity
        implements View.OnClickListener, DaysListener {
    private TextView titleView;
    private TextView subtitleView;
    private Menu optionsMenu;
    private CalendarPager calPager;
    private CalendarPagerAdapter pagerAdapter;
    private GridView weekGrid;
    private View filterRow;
    private String fontPath;
    private View filterDropdown;
    private TextView listFilterText;
    private View listFilterView;
    private PopupMenu listFilterMenu;
    /**
     * Created when the activity is built, so it posts to the thread that built the activity; all
     * delayed UI steps below go through it.
     */
    private Handler handler = new Handler();
    /**
     * Page count for the adapter, taken from calMeta.getCount().
     */
    private int monthCount;
    /**
     * Page index of today's month, as (year − firstYear) × 12 + month.
     */
    private int currentMonthIndex;
    /**
     * Today's day index; it is applied only when the page shown is currentMonthIndex.
     */
    private int currentDay;
    private CalMeta calMeta;
    private CalendarDatabase database;
    private NavigationView navigationView;
    private AlertDialog navigationDialog;
    private BottomMenuDialog sideNavHelper = new BottomMenuDialog();
    /**
     * Built in initPager and attached to the pager only inside showMonth's delayed runnable.
     */
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Year labels for the navigator, built on first use and then kept for later dialogs.
     */
    private String[] yearLabels;
    /**
     * Holds one entry fewer than yearLabels and is filled only in local flavour.
     */
    private String[] secondaryYearLabels;
    /**
     * Year shown on page 0; page i shows year firstYear + i / 12.
     */
    private int firstYear;

    static {
        // Lets AppCompat load vector drawables from resources; it runs once, when the class loads
        // and before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stores the chosen theme under the same key that getCurrentThemeId reads, then restarts
     * through the starter so that onCreate's setTheme picks the new theme up.
     */
    @Override
    public void applyTheme(int position) {
        PreferenceHelper.getInstance().putResourceName(this, "com.talmelio.cal.theme.current.03", position);
        goToStarter();
    }

    /**
     * Runs two seconds after each resume. The flag is set only for an optional update, so a forced
     * update prompt comes back on every resume and offers no cancel button.
     */
    private void showUpdatePrompt() {
        if (updatePromptShown) {
            return;
        }
        int verCode = PreferenceHelper.getInstance().getIntPref(this, getString(AppResourceIds.string.KEY_LATEST_APP_VERSION));
        boolean force = PreferenceHelper.getInstance().getBoolPref(this, getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_FORCE_UPD));
        String msg = PreferenceHelper.getInstance().getStringPref(this, getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_UPD_MSG));
        // An empty or missing stored message falls back to the built-in update text.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(AppResourceIds.string.update_to_latest);
        }
        // getPackageInfo may throw; any exception here means no dialog is shown.
        try {
            // The comparison is made only when the stored code is not -404.
            if (verCode != -404) {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // For example, a stored code of 42 against an installed code of 40 shows the
                // dialog; 40 against 40 shows nothing.
                if (verCode > versionCode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(msg);
                    builder.setPositiveButton(getString(AppResourceIds.string.update), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            DisplayUtils.getInstance().openStoreListing(CalendarActivity.this);
                        }
                    });
                    // The dialog can't be dismissed by back or by an outside tap, so a forced
                    // prompt can only be closed through the update button.
                    builder.setCancelable(false);
                    if (!force) {
                        builder.setNegativeButton(getString(AppResourceIds.string.cancel_asm), null);
                        updatePromptShown = true;
                    }
                    builder.create().show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * For the "CALBD" app code it returns fixed metadata with a count of 1200 months (100 years).
     * Any other code loads from the database, using the panjika label in local flavour and an
     * empty label otherwise.
     */
    private CalMeta loadCalMeta() {
        if ("CALBD".equalsIgnoreCase(getString(AppResourceIds.string.default_app_code))) {
            return new CalMeta("x", 1200);
        } else {
            String labelCode = "";
            if (localFlavor) {
                labelCode = PreferenceHelper.getInstance().getPanjikaLabel(this);
            }
            return database.loadMeta(labelCode);
        }
    }

    /**
     * Runs from the height observer, and again on every height change. The listener only records
     * the selected page and reports it once scrolling has settled to idle, so onPageChanged runs
     * once per swipe, after the animation, rather than during the drag.
     */
    private void initPager() {
        updateTextSizes();
        WeekDayAdapter adapter = new WeekDayAdapter(this);
        weekGrid.setAdapter(adapter);
        pageListener = new ViewPager.OnPageChangeListener() {
            // Last selected page; a drag that snaps back leaves it on the current page, so that
            // page is reported again.
            private int position = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    onPageChanged(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                this.position = position;
            }
        };

        refreshCalendar();
        loadBannerAd();
    }

    /**
     * Recomputes the range and today's position, then rebuilds the pager on today's month, so the
     * refresh action jumps back to the current month.
     */
    private void refreshCalendar() {
        loadMonthRange();
        showMonth(currentMonthIndex);
    }

    /**
     * Sizes the toolbar text from the action bar height. For example, 168 px gives unit 16
     * (integer division), a 48 px title and a 32 px subtitle. If the attribute doesn't resolve,
     * the sizes stay as they are.
     */
    private void updateTextSizes() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
            int unit = actionBarHeight / 10;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3 * unit);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2 * unit);
        }
    }

    /**
     * Only flips the stored flag; the screen changes when showMonth next reads it.
     */
    private void toggleListMode() {
        boolean isListEnabled = PreferenceHelper.getInstance().getBoolPref(this, getString(AppResourceIds.string.pref_is_list));
        PreferenceHelper.getInstance().putBooleanPref(this, getString(AppResourceIds.string.pref_is_list), !isListEnabled);
    }

    /**
     * Builds the dialog and its button handlers once and reuses them afterwards; the pickers are
     * refreshed before every show, so they follow the latest mode and values.
     */
    private void showNavigateDialog() {
        if (navigationDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (navigationView == null) {
                createNavigationView();
            }
            navigationView.refreshPickers();
            builder.setView(navigationView);
            builder.setCancelable(true);
            navigationDialog = builder.create();
            navigationView.findViewById(AppResourceIds.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationDialog.dismiss();
                }
            });
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NumberPicker monthPicker = navigationView.getMonthPicker();
                    NumberPicker yearPicker = navigationView.getYearPicker();
                    int mt = monthPicker.getValue();
                    int yr = yearPicker.getValue();
                    // In English mode the picker values are an offset from the first Gregorian
                    // year and an English month, so they are mapped back to a primary-calendar
                    // year offset and month index before the page is computed.
                    if (navigationView.isRegionalEnglishNav()) {
                        // Pickers show English dates; convert back to the primary calendar's year and month
                        int firstGregYear = CalendarCalculator.getInstance().toGregorianYear(firstYear, 0);
                        int year = firstGregYear + yr;
                        int localYear = CalendarCalculator.getInstance().toLocalYear(year, mt);
                        yr = localYear - firstYear + 1;
                        mt = CalendarCalculator.monthOffsets[mt];
                    }
                    // Turns the picker values into a page index: year 3, month 5 gives page 5 + 36
                    // = 41.
                    int targetMonth = mt + 12 * yr;
                    showMonth(targetMonth);
                    navigationDialog.dismiss();
                }
            };
            navigationView.findViewById(AppResourceIds.id.btn_ok).setOnClickListener(listener);
        }
        navigationView.refreshPickers();
        navigationDialog.show();
    }

    /**
     * Inflates the navigator and sets its pickers to the current page, then stores the view in the
     * field; the caller ignores the return value. With a count of 1200 there are 100 years, so the
     * year picker runs from 0 to 99. Page 605 opens at month 5, year 50.
     */
    private View createNavigationView() {
        navigationView = (NavigationView) LayoutInflater.from(this).inflate(AppResourceIds.layout.dialog_navigator, null);
        navigationView.initPickers();
        NumberPicker monthPicker = navigationView.getMonthPicker();
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        int monthsRes = AppResourceIds.array.months_real;
        if (localFlavor) {
            monthsRes = AppResourceIds.array.months_real;
        } else {
            monthsRes = AppResourceIds.array.months_eng_assamese;
        }
        navigationView.setPrimaryMonthRes(monthsRes);
        monthPicker.setDisplayedValues(getResources().getStringArray(monthsRes));
        NumberPicker yearPicker = navigationView.getYearPicker();
        yearPicker.setMinValue(0);
        int years = calMeta.getCount() / 12;
        yearPicker.setMaxValue(years - 1);
        int mnth = currentMonthIndex % 12;
        monthPicker.setValue(mnth);
        navigationView.setCurrentPrimaryMonth(mnth);
        int yr = currentMonthIndex / 12;
        yearPicker.setValue(yr);
        navigationView.setCurrentPrimaryYear(yr);
        // Labels are formatted once with BengaliDigits, starting at firstYear, and reused on later
        // calls.
        if (yearLabels == null) {
            yearLabels = new String[years];
            for (int i = 0; i < years; i++) {
                yearLabels[i] = BengaliDigits.formatInt(firstYear + i, this);
            }
        }
        navigationView.setPrimaryYears(yearLabels);
        yearPicker.setDisplayedValues(yearLabels);
        // Secondary labels start one year after the first Gregorian year; with 100 primary years
        // there are 99 of them.
        if (localFlavor && secondaryYearLabels == null) {
            secondaryYearLabels = new String[years - 1];
            int firstGregYear = CalendarCalculator.getInstance().toGregorianYear(firstYear, 0);
            for (int i = 0; i < years - 1; i++) {
                secondaryYearLabels[i] = BengaliDigits.formatInt(firstGregYear + i + 1, this);
            }
            navigationView.setSecondaryYears(secondaryYearLabels);
        }
        if (localFlavor) {
            // altMonthOffsets maps the primary month index to the matching secondary month.
            navigationView.setCurrentSecondaryMonth(CalendarCalculator.altMonthOffsets[mnth]);
            int secYr = yr - 1;
            // Clamps so that primary year 0 maps to secondary index 0 instead of -1.
            navigationView.setCurrentSecondaryYear(Math.max(secYr, 0));
            navigationView.setSecondaryYears(secondaryYearLabels);
            navigationView.setSecondaryMonthRes(AppResourceIds.array.months_eng_assamese);
            final View langDrop = navigationView.findViewById(AppResourceIds.id.conv_lang_drop);
            final TextView langText = langDrop.findViewById(AppResourceIds.id.drop_select_text);
            final PopupMenu langMenu = new PopupMenu(this, langText);
            Typeface typeface = FontManager.getInstance().getDefaultTypeface(this);
            CharSequence assamTitle = FontManager.getInstance().createStyledTitle(getString(AppResourceIds.string.lang_assam), typeface);
            CharSequence engTitle = FontManager.getInstance().createStyledTitle(getString(AppResourceIds.string.lang_eng), typeface);
            // Item id 0 keeps the primary pickers and item id 1 switches to English navigation;
            // the OK handler reads that choice through isRegionalEnglishNav.
            langMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, assamTitle);
            langMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, engTitle);
            langText.setText(assamTitle);
            langMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    langText.setText(item.getTitle());
                    navigationView.setRegionalEnglishNav(item.getItemId() == 1);
                    navigationView.refreshPickers();
                    return false;
                }
            });
            langDrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    langMenu.show();
                }
            });
            langDrop.setVisibility(View.VISIBLE);
        }
        return navigationView;
    }

    /**
     * Premium users get no banner. The remote config long is cast to int to choose the loading
     * strategy for the banner holder and its background view.
     */
    private void loadBannerAd() {
        if (isPremium()) {
            return;
        }
        String bnKey = getString(AppResourceIds.string.rem_med_banner_strat);
        int strategy = (int) remoteConfig.getLong(bnKey);
        AdLoader.getInstance().loadAd(this, findViewById(AppResourceIds.id.banner_holder), findViewById(AppResourceIds.id.adViewBack), strategy);
    }

    /**
     * CLEAR_TOP plus finish keeps this instance, with its old theme, off the back stack.
     */
    private void goToStarter() {
        Intent intent = new Intent(
                getApplicationContext(),
                com.talmelio.v2.basecal.activity.StarterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * The item is null when the menu has no such entry; the icon shows the current list or grid
     * preference.
     */
    private void updateListIcon(MenuItem item) {
        if (item == null) {
            return;
        }
        boolean pref = PreferenceHelper.getInstance().getBoolPref(this, getString(AppResourceIds.string.pref_is_list));
        int icon = pref ? AppResourceIds.drawable.ic_list_view_v : AppResourceIds.drawable.ic_grid_view_v;
        item.setIcon(icon);
    }

    /**
     * Titles update at once. The filter dropdown is hidden until onDaysLoaded shows it again for
     * list pages. A fragment that is not yet instantiated or not ready gets no events.
     */
    private void onPageChanged(final int position) {
        updateTitles(position);
        filterDropdown.setVisibility(View.INVISIBLE);
        final CalendarCallback fragment = pagerAdapter.getMonthFragment(position);
        if (fragment != null && fragment.isReady()) {
            // The 400 ms delay runs after the page settles. The captured fragment is still used if
            // the user swipes on in the meantime, and only today's month preselects currentDay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position == currentMonthIndex) {
                        fragment.setSelectedDay(currentDay);
                    }
                    fragment.loadEvents();
                }
            }, 400);
        }
    }

    /**
     * The grid or list mode is fixed per adapter, so any mode change or jump builds a new adapter.
     * After 150 ms the listener is attached, the pager jumps without animation, and onPageChanged
     * is called directly, so the first page gets titles and events without a swipe.
     */
    private void showMonth(final int position) {
        if (optionsMenu != null) {
            updateListIcon(optionsMenu.findItem(AppResourceIds.id.action_spl_grid));
        }
        boolean isListEnabled = PreferenceHelper.getInstance().getBoolPref(this, getString(AppResourceIds.string.pref_is_list));
        pagerAdapter = null;
        // List mode swaps the weekday header for the filter row; bringing the visible one to the
        // front keeps it above the pager.
        if (isListEnabled) {
            weekGrid.setVisibility(View.GONE);
            filterRow.setVisibility(View.VISIBLE);
            filterRow.bringToFront();
        } else {
            weekGrid.setVisibility(View.VISIBLE);
            filterRow.setVisibility(View.GONE);
            weekGrid.bringToFront();
        }
        // The adapter's gridMode flag receives the list preference.
        pagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager(),
                PreferenceHelper.getInstance().getBoolPref(this, getString(AppResourceIds.string.pref_is_list)));
        calPager.setAdapter(pagerAdapter);
        calPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                calPager.setOnPageChangeListener(pageListener);
                calPager.setCurrentItem(position, false);
                onPageChanged(position);
            }
        }, 150);
    }

    /**
     * Page 605 with firstYear 1380 gives month 5 and year 1430. The subtitle adds a year label for
     * the "CALBD" app code, the Gregorian year in local flavour, and nothing otherwise.
     */
    private void updateTitles(int position) {
        boolean bengaliActive = "CALBD".equalsIgnoreCase(getString(AppResourceIds.string.default_app_code));
        int month = position % 12;
        int monthRes = AppResourceIds.array.months_real;
        if (localFlavor) {
            monthRes = AppResourceIds.array.months_real;
        } else {
            monthRes = AppResourceIds.array.months_eng_assamese;
        }
        String monthName = getResources().getStringArray(monthRes)[month];
        int year = firstYear + position / 12;
        String yearText = BengaliDigits.formatInt(year, this);
        titleView.setText(monthName + " " + yearText);
        String subtitle = getResources().getStringArray(AppResourceIds.array.month_subtitle)[month];
        if (bengaliActive) {
            String bnYear = BengaliCalendar.getInstance().getYearLabel(firstYear, position);
            subtitleView.setText(subtitle + " " + bnYear);
        } else {
            if (localFlavor) {
                int localEngYear = CalendarCalculator.getInstance().toGregorianYear(year, month);
                // English year 2023 shows "2023-24". When the next year's last two digits are
                // below 10 the full year is used, so 2008 shows "2008-2009" and not "2008-9".
                if (month == 8) {
                    // This month spans two English years, shown as a range
                    int nextYear = localEngYear + 1;
                    subtitleView.setText(subtitle + " " + localEngYear + "-" + (nextYear % 100 < 10 ? nextYear : nextYear % 100 + ""));
                } else {
                    subtitleView.setText(subtitle + " " + localEngYear);
                }
            } else {
                subtitleView.setText(subtitle);
            }
        }
    }

    /**
     * Needs database set beforehand; onCreate assigns it just before the first call. Example: year
     * 1430, firstYear 1380, month 5 gives currentMonthIndex (1430 − 1380) × 12 + 5 = 605.
     */
    private void loadMonthRange() {
        CalendarDisplay calDisplay = new CalendarDisplay(this);
        calMeta = loadCalMeta();
        if ("CALBD".equalsIgnoreCase(getString(AppResourceIds.string.default_app_code))) {
            int year = BengaliCalendar.getInstance().getBengaliYear(
                    CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country)));
            // Starting 50 years back, with the fixed 1200-month count, puts the current year in
            // the middle of the range at about page 600.
            firstYear = year - 50;
        } else {
            if (localFlavor) {
                firstYear = dateCodec.parseYearCodeAlt(calMeta.getFirstKey());
            } else {
                firstYear = dateCodec.parseYearCode(calMeta.getFirstKey());
            }
        }
        monthCount = calMeta.getCount();
        int year = calDisplay.getYearValue();
        int month = calDisplay.getMonthIndex();
        currentMonthIndex = (year - firstYear) * 12 + month;
        currentDay = calDisplay.getDayIndex();
    }

    /**
     * Counts whole days since the first-start timestamp; integer division turns 6.9 days into 6.
     * The purchase is verified only when premium is active and at least 7 full days have passed;
     * otherwise a verification is scheduled.
     */
    private void saveVerifyToken() {
        long received = PreferenceHelper.getInstance().getLongPref(this, getString(AppResourceIds.string.key_started_first));
        long waitMillis = System.currentTimeMillis() - received;
        // 86,400,000 ms per day, which still fits in int arithmetic.
        long interval = 1000 * 60 * 60 * 24;
        long days = waitMillis / interval;
        if (isPremiumActive() && days >= 7) {
            verifyPurchaseToken();
        } else {
            scheduleVerification(true);
        }
    }

    /**
     * Expects at least one label, since get(0) throws on an empty list. Each call replaces the
     * popup; item ids 0 to n−1 map through the SparseArray back to their labels. The dropdown is
     * shown and the first label is sent to the listener at once, as if the user had clicked it.
     */
    @Override
    public void onDaysLoaded(List<CodedLabel> dayLabels, final DayListener listener) {
        FontManager fontManager = FontManager.getInstance();
        listFilterText.setText(dayLabels.get(0).getLabel());
        listFilterMenu = new PopupMenu(this, listFilterText);
        int number = 0;
        final SparseArray<CodedLabel> labels = new SparseArray<>();
        for (CodedLabel label : dayLabels) {
            final String title = label.getLabel();
            listFilterMenu.getMenu().add(Menu.NONE, number, Menu.NONE, title);
            labels.put(number, label);
            number++;
        }
        fontManager.applyFontToMenu(listFilterMenu.getMenu(), fontManager.getDefaultTypeface(this));
        listFilterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listFilterText.setText(item.getTitle());
                CodedLabel target = labels.get(item.getItemId());
                listener.onDayClick(target);
                return false;
            }
        });
        listFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFilterMenu.show();
            }
        });
        listFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFilterMenu.show();
            }
        });
        filterDropdown.setVisibility(View.VISIBLE);
        listener.onDayClick(labels.get(0));
    }

    @Override
    protected void onVerificationFailed() {

    }

    @Override
    protected void onConfigReady() {
    }

    /**
     * The default theme name from resources is matched without regard to case; a theme stored by
     * applyTheme under the same key takes precedence.
     */
    @Override
    protected int getCurrentThemeId() {
        String defaultThemeName = getString(AppResourceIds.string.default_theme);
        int defaultThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(defaultThemeName);
        return PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defaultThemeId);
    }

    @Override
    public void onThemeChanging() {

    }

    /**
     * Each id is checked on its own. Side-menu actions close the bottom sheet first and wait 300
     * ms before acting, except the ad-blocker entry, which opens the purchase screen at once. The
     * share text wraps a store link built from the package name.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == AppResourceIds.id.btn_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        if (view.getId() == AppResourceIds.id.nav_setting_b) {
            sideNavHelper.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CalendarActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            }, 300);
        }
        if (view.getId() == AppResourceIds.id.nav_ad_blocker_b) {
            sideNavHelper.dismiss();
            openPurchaseScreen(view);
        }
        if (view.getId() == AppResourceIds.id.btn_date_utility) {
            startActivity(new Intent(this, UtilityActivity.class));
        }
        if (view.getId() == AppResourceIds.id.btn_menu_more) {
            sideNavHelper.show(getSupportFragmentManager(), sideNavHelper.getTag());
        }
        if (view.getId() == AppResourceIds.id.btn_share) {
            AnalyticsTracker.getInstance().trackShare(analytics);
            String launch = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String shareText = getString(AppResourceIds.string.share_details_start) + launch + getString(AppResourceIds.string.share_details_end);
            DisplayUtils.getInstance().shareText(this, getString(AppResourceIds.string.app_name), shareText, getString(AppResourceIds.string.select));
        }
        if (view.getId() == AppResourceIds.id.nav_theme_b) {
            sideNavHelper.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showThemeDialog();
                }
            }, 300);
        }
        if (view.getId() == AppResourceIds.id.nav_share_b) {
            sideNavHelper.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.getInstance().trackShare(analytics);
                    String launch = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    String shareText = getString(AppResourceIds.string.share_details_start) + launch + getString(AppResourceIds.string.share_details_end);
                    DisplayUtils.getInstance().shareText(CalendarActivity.this, getString(AppResourceIds.string.app_name), shareText, getString(AppResourceIds.string.select));
                }
            }, 300);
        }
        if (view.getId() == AppResourceIds.id.nav_contact_b) {
            sideNavHelper.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.getInstance().contactSupport(CalendarActivity.this, getString(AppResourceIds.string.app_name), getString(AppResourceIds.string.select));
                }
            }, 300);
        }
        if (view.getId() == AppResourceIds.id.nav_rating_b) {
            sideNavHelper.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.getInstance().trackRating(analytics);
                    DisplayUtils.getInstance().openStoreListing(CalendarActivity.this);
                }
            }, 300);
        }
    }

    /**
     * setTheme runs before setContentView so the inflated views take the theme. database must be
     * set before loadMonthRange. The pager itself is built later, from the height observer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AppResourceIds.anim.fade_in, AppResourceIds.anim.fade_out);
        setTheme(getCurrentThemeId());
        setContentView(AppResourceIds.layout.activity_calendar_v2);
        Toolbar toolbar = findViewById(AppResourceIds.id.my_toolbar);
        titleView = toolbar.findViewById(AppResourceIds.id.cal_title);
        subtitleView = toolbar.findViewById(AppResourceIds.id.cal_sub_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // A premium user who skips home gets the other ad background and no Up button.
        if (isPremiumActive() && PreferenceHelper.getInstance().isSkipHome(this)) {
            findViewById(AppResourceIds.id.adViewBack).setVisibility(View.GONE);
            findViewById(AppResourceIds.id.adViewBackAdv).setVisibility(View.VISIBLE);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        sideNavHelper.setClickListener(this);
        sideNavHelper.setAdBlockerVisible(!isPremium());
        calPager = findViewById(AppResourceIds.id.calPager);
        weekGrid = findViewById(AppResourceIds.id.weekRow);
        filterRow = findViewById(AppResourceIds.id.filterRow);
        filterDropdown = findViewById(AppResourceIds.id.filter_dropdown);
        listFilterView = findViewById(AppResourceIds.id.list_filter);
        listFilterText = findViewById(AppResourceIds.id.list_filter_text);
        findViewById(AppResourceIds.id.btn_settings).setOnClickListener(this);
        findViewById(AppResourceIds.id.btn_menu_more).setOnClickListener(this);
        findViewById(AppResourceIds.id.btn_share).setOnClickListener(this);
        findViewById(AppResourceIds.id.btn_date_utility).setOnClickListener(this);
        database = ((Application) getApplication()).getDatabase();
        loadMonthRange();
        // The font size preference is used as an index into the font path array.
        fontPath = getResources().getStringArray(AppResourceIds.array.font_path_items)[PreferenceHelper.getInstance().getFontSize(this)];
        CalendarSettings.Builder setBuilder;

        // In local flavour, Hijri dates appear only for the "CALBD" app code when the stored
        // preference is on, and shifted weekdays follow the same app code check.
        if (localFlavor) {
            boolean showHijri = "CALBD".equalsIgnoreCase(getString(AppResourceIds.string.default_app_code)) && PreferenceHelper.getInstance().getBoolPref(this, getString(AppResourceIds.string.key_showing_hijri));
            setBuilder = new CalendarSettings.Builder()
                    .setShowLunarDates(false)
                    .setDayFontPath(fontPath)
                    .setLocalFlavor(true)
                    .setShowSaturdayLabels(PreferenceHelper.getInstance().isSecForSat(this))
                    .setMonthFontPath("DEFAULT")
                    .setShowHijri(showHijri)
                    .setShiftedWeekdays("CALBD".equalsIgnoreCase(getString(AppResourceIds.string.default_app_code)));
        } else {
            setBuilder = new CalendarSettings.Builder()
                    .setShowLunarDates(false)
                    .setDayFontPath(fontPath)
                    .setLocalFlavor(false)
                    .setShowLunarDates(true)
                    .setMonthFontPath("fonts/odia.ttf")
                    .setShowHijri(false)
                    .setShowSaturdayLabels(PreferenceHelper.getInstance().isSecForSat(this))
                    .setShiftedWeekdays(false);
        }
        // ASCII digits are used for every font path except "DEFAULT".
        setBuilder.setAsciiDigits(!"DEFAULT".equalsIgnoreCase(fontPath));
        calPager.setHeightObserver(new CalendarPager.HeightObserver() {
            @Override
            public void onHeightChanged(float h) {
                // Stores the reported height minus one, truncated to int, as the cell height, then
                // rebuilds the pager with it.
                PreferenceHelper.getInstance().putIntPref(CalendarActivity.this, getString(AppResourceIds.string.pref_cellheight_v2), (int) h - 1);
                initPager();
            }
        });
    }

    /**
     * Keeps the menu so showMonth can refresh the list or grid icon later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResourceIds.menu.calendar_v2, menu);
        optionsMenu = menu;
        updateListIcon(optionsMenu.findItem(AppResourceIds.id.action_spl_grid));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResourceIds.id.action_refresh) {
            refreshCalendar();
            return true;
        } else if (item.getItemId() == AppResourceIds.id.action_spl_grid) {
            toggleListMode();
            // Rebuilding at the pager's current item keeps the user on the same month when the
            // mode changes.
            showMonth(calPager.getCurrentItem());
            return true;
        }
        if (item.getItemId() == AppResourceIds.id.action_navigate) {
            showNavigateDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update prompt waits two seconds after each resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showUpdatePrompt();
            }
        }, 2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Purchase verification is checked on every start.
        saveVerifyToken();
    }

    /**
     * Makes one month fragment per page. The SparseArray tracks the live fragments by position
     * through instantiateItem and destroyItem, so onPageChanged can reach the fragment on screen.
     */
    private class CalendarPagerAdapter extends FragmentStatePagerAdapter {
        private final boolean gridMode;
        private SparseArray<CalendarCallback> fragments = new SparseArray<>();

        public CalendarPagerAdapter(FragmentManager fm, boolean gridMode) {
            super(fm);
            this.gridMode = gridMode;
        }

        /**
         * Year and month come from the page index in the same way as in updateTitles. The panjika
         * label is passed only when local flavour is active, and a true gridMode flag passes false
         * as the fragment's second argument.
         */
        @Override
        public Fragment getItem(int i) {
            int year = firstYear + i / 12;
            int month = i % 12;
            String panjikaLabel = isLocalFlavorActive() ? PreferenceHelper.getInstance().getPanjikaLabel(CalendarActivity.this) : "";
            BaseCalendarFragment fragment;
            if (gridMode) {
                fragment = BaseCalendarFragment.newInstance(localFlavor, false, i, year, month, panjikaLabel, fontPath);
            } else {
                fragment = BaseCalendarFragment.newInstance(localFlavor, true, i, year, month, panjikaLabel, fontPath);
            }
            fragment.setListener(CalendarActivity.this);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            // The cast requires each page object to implement CalendarCallback; anything else
            // throws ClassCastException.
            fragments.put(position, (CalendarCallback) object);
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Reads the field at call time, so it reflects the last loadMonthRange.
            return monthCount;
        }

        /**
         * Returns null for pages not currently instantiated.
         */
        public CalendarCallback getMonthFragment(int position) {
            return fragments.get(position);
        }
    }
}
