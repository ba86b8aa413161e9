/*
 * Keeps two linked sets of scroll wheels in step: begin wheels show the BengaliCalendar day, month
 * and year, end wheels show the same date as java.util.Calendar fields, and dateresult shows
 * whichever date was written last. setMinYear, setMonthTextStyle and setThemeId must run before
 * init, which finds the wheels, builds adapters from the shared DayAdapters cache and creates one
 * scroll listener per set. When a set stops, its listener stops every wheel, clamps the day, pulls
 * the date into the minCalendar to maxCalendar range, moves the other set to match and calls
 * attachListeners again 500 ms later.
 */
package com.talmelio.v2.basecal.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.BengaliCalendar;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.widgets.ext.WheelChangeListener;
import com.talmelio.widgets.ext.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarPicker {

    private Context context;
    private View rootView;
    /**
     * The begin wheels hold BengaliCalendar values and share beginChangeListener; the end wheels
     * hold Calendar values and share endChangeListener; all six are found in init.
     */
    private WheelView beginMonthWheel, beginDayWheel, beginYearWheel,endMonthWheel,
            endDayWheel, endYearWheel;
    private AppCompatTextView dateResultView;
    private int themeId;
    /**
     * Upper bound of the selectable date, set by init to endYear April 13 at 00:00:00; a picked
     * date after it snaps both wheel sets to it.
     */
    private Calendar maxCalendar = Calendar.getInstance();
    /**
     * Lower bound, set by init to startYear April 14 at 00:00:00; a picked date before it snaps
     * both wheel sets to it.
     */
    private Calendar minCalendar = Calendar.getInstance();
    private int monthTextStyle;
    private int firstWeekday;
    /**
     * BengaliCalendar year shown at index 0 of beginYearWheel, so a year's index is year -
     * minYear.
     */
    private int minYear;
    private int maxIndex;
    private WheelChangeListener beginChangeListener, endChangeListener;
    /**
     * Created in init and read by createDayAdapter and updateEndWheels, so neither works before
     * init.
     */
    DayAdapters dayAdapters;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the delayed attachListeners
     * calls run there.
     */
    private Handler handler = new Handler();

    /**
     * Calendar year at index 0 of endYearWheel and the year of minCalendar; endYear is the last
     * entry and the year of maxCalendar.
     */
    public final int startYear;
    public final int endYear;


    public CalendarPicker(View parentView, Context context, int startYear, int endYear) {
        rootView = parentView;
        this.context = context;
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * Updates begin wheels then end wheels, so dateresult ends up in the Calendar form written by
     * updateEndWheels.
     */
    private void setCalendar(Calendar calendar, boolean animatedUpdate) {
        updateBeginWheels(calendar, animatedUpdate);
        updateEndWheels(calendar, animatedUpdate);
    }

    /**
     * Called before programmatic repositioning so that no wheel is still scrolling while its item
     * is set.
     */
    private void stopAllWheels() {
        beginMonthWheel.stopScrolling();
        beginDayWheel.stopScrolling();
        beginYearWheel.stopScrolling();
        endMonthWheel.stopScrolling();
        endDayWheel.stopScrolling();
        endYearWheel.stopScrolling();
    }

    /**
     * Maps a date to begin wheel indices: the BengaliCalendar month is used directly as a
     * zero-based index, the day becomes day-1 and the year becomes year-minYear; e.g. day 5 in
     * year minYear+3 gives day index 4 and year index 3.
     */
    private void updateBeginWheels(Calendar calendar,boolean animatedUpdate) {
        int day = BengaliCalendar.getInstance().getBengaliDayOfMonth(calendar);
        int month = BengaliCalendar.getInstance().getBengaliMonth(calendar);
        int year = BengaliCalendar.getInstance().getBengaliYear(calendar);
        beginMonthWheel.setCurrentItem(month, animatedUpdate);
        // The day adapter is swapped in before setCurrentItem so the wheel already has the right
        // number of days when day-1 is selected.
        TextWheelAdapter dayAdapter = createDayAdapter(month, year, day);
        beginDayWheel.setViewAdapter(dayAdapter);
        beginDayWheel.setCurrentItem(day-1, animatedUpdate);
        beginYearWheel.setCurrentItem(year-minYear, animatedUpdate);
        String bnMonth = context.getResources().getStringArray(
                AppResourceIds.array.months_real)[month];
        // Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7, so subtracting 1 gives a zero-based
        // index into day_name_full.
        String dayName = context.getResources().getStringArray(
                AppResourceIds.array.day_name_full)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        // Overwrites dateresult; updateEndWheels writes the same view, so whichever runs last
        // decides what the user sees.
        dateResultView.setText(BengaliDigits.formatInt(day,
                context)+" "+bnMonth+" "+dayName+" "
                        + BengaliDigits.formatInt(year, context));
    }

    /**
     * Passes the listeners created in init, so it must run after init has assigned them.
     */
    private void attachListeners() {
        beginMonthWheel.addScrollingListener(beginChangeListener);
        beginDayWheel.addScrollingListener(beginChangeListener);
        beginYearWheel.addScrollingListener(beginChangeListener);
        endMonthWheel.addScrollingListener(endChangeListener);
        endDayWheel.addScrollingListener(endChangeListener);
        endYearWheel.addScrollingListener(endChangeListener);
    }

    private void updateEndWheels(Calendar calendar,
			boolean animatedUpdate) {
        // end - emonth date and text
        endMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH), animatedUpdate);
        // forMonth picks the 28- to 31-entry adapter from the Calendar's own month length and
        // marks the current day as selected.
        TextWheelAdapter endDayAdapter = dayAdapters.forMonth(calendar);
        endDayWheel.setViewAdapter(endDayAdapter);
        endDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH)-1, animatedUpdate);
        // The end year wheel starts at startYear, so e.g. startYear 2000 and year 2024 give index
        // 24.
        endYearWheel.setCurrentItem(calendar.get(Calendar.YEAR)-startYear, animatedUpdate);
        String endMonthName = context.getResources().getStringArray(
                AppResourceIds.array.months_eng_assamese)[calendar.get(Calendar.MONTH)];

        String endDayName = context.getResources().getStringArray(
                AppResourceIds.array.day_name_full)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        dateResultView.setText(BengaliDigits.formatInt(
                calendar.get(Calendar.DAY_OF_MONTH), context)
                +" "+endMonthName+" "+endDayName+" "
                + BengaliDigits.formatInt(
                calendar.get(Calendar.YEAR), context));
    }

    /**
     * Picks one of the shared day adapters by the length BengaliCalendar reports for the
     * zero-based month passed as month+1; 28, 29 and 30 get matching adapters and any other count
     * the 31-entry one, e.g. 30 days with day 12 gives days30 with position 11.
     */
    protected TextWheelAdapter createDayAdapter(int month, int year, int day) {
        TextWheelAdapter wheelAdapter;
        switch (BengaliCalendar.getInstance().getDaysInMonth(month+1, year)) {
            case 28:
                wheelAdapter = dayAdapters.getDays28();
                break;

            case 29:
                wheelAdapter =  dayAdapters.getDays29();
                break;

            case 30:
                wheelAdapter =  dayAdapters.getDays30();
                break;

            default:
                wheelAdapter = dayAdapters.getDays31();
                break;
        }
        // The adapter is a shared DayAdapters instance that the end day wheel can also hold, so
        // this selection is stored on an object both wheels may use.
        wheelAdapter.setSelectedPosition(day-1);
        return wheelAdapter;
    }

    public void init() {
        // populate pickers
        maxCalendar.set(endYear,
                Calendar.APRIL, 13,0,0,0);
        // With the maxCalendar line above, the allowed range runs from startYear April 14 through
        // endYear April 13, both at 00:00:00.
        minCalendar.set(startYear, Calendar.APRIL, 14,0,0,0);
        // The starting date comes from CalendarUtils for the region named by the default_country
        // string, and both wheel sets open on it.
        Calendar calendar = CalendarUtils.getCalendarForRegion(context.getString(AppResourceIds.string.default_country));

        int day = BengaliCalendar.getInstance().getBengaliDayOfMonth(calendar);
        int month = BengaliCalendar.getInstance().getBengaliMonth(calendar);
        int year = BengaliCalendar.getInstance().getBengaliYear(calendar);

        // One primary color, from the theme set by setThemeId, tints the center drawable, the
        // wheel lines and the adapter text.
        int textColorProvided = ThemeColors.getInstance().getPrimaryColor(context,themeId);
        // date result view
        dateResultView = (AppCompatTextView) rootView.findViewById(AppResourceIds.id.dateresult);
        // Must exist before createDayAdapter and forMonth are used further down in init.
        dayAdapters = new DayAdapters(textColorProvided,context);

        // The same tinted drawable object is given to all six wheels.
        Drawable wheelCenterDrawable = DrawableCompat.wrap(AppCompatDrawableManager.get().getDrawable(context,
                AppResourceIds.drawable.wheel_text_back_v));
        DrawableCompat.setTint(wheelCenterDrawable, textColorProvided);

        // bangla month
        beginMonthWheel = (WheelView) rootView.findViewById(AppResourceIds.id.bnmonth);
        beginMonthWheel.setCenterDrawable(wheelCenterDrawable);
        beginMonthWheel.setLineColor(textColorProvided);
        // Only the begin month adapter uses monthTextStyle; the end month adapter gets 0.
        TextWheelAdapter beginMonthAdapter = new TextWheelAdapter(context,
                context.getResources().getStringArray(
                        AppResourceIds.array.months_real), monthTextStyle, textColorProvided);
        beginMonthWheel.setViewAdapter(beginMonthAdapter);
        beginMonthWheel.setCyclic(true);

        // english month
        endMonthWheel = (WheelView) rootView.findViewById(AppResourceIds.id.emonth);
        endMonthWheel.setCenterDrawable(wheelCenterDrawable);
        endMonthWheel.setLineColor(textColorProvided);
        TextWheelAdapter endMonthAdapter = new TextWheelAdapter(context,
                context.getResources().getStringArray(
                        AppResourceIds.array.months_eng_assamese), 0, textColorProvided);
        endMonthWheel.setViewAdapter(endMonthAdapter);
        endMonthWheel.setCyclic(true);

        // bangla year
        beginYearWheel = (WheelView) rootView.findViewById(AppResourceIds.id.bnyear);
        List<String> byears = new ArrayList<String>();
        // The begin year list runs from minYear through the BengaliCalendar year of maxCalendar
        // inclusive, matching the year - minYear index used elsewhere; if minYear is above that
        // year the list is empty.
        int bnMaxYear = BengaliCalendar.getInstance()
                .getBengaliYear(maxCalendar);
        for (int i = minYear; i <= bnMaxYear; i++) {
            byears.add(
                    BengaliDigits.formatInt(i, context));
        }
        beginYearWheel.setViewAdapter(new TextWheelAdapter(context, byears.toArray(new String[0]),textColorProvided));
        beginYearWheel.setCyclic(true);
        beginYearWheel.setCenterDrawable(wheelCenterDrawable);
        beginYearWheel.setLineColor(textColorProvided);

        // year - english
        endYearWheel = (WheelView) rootView.findViewById(AppResourceIds.id.eyear);
        List<String> years = new ArrayList<String>();
        // Inclusive range, e.g. startYear 2000 and endYear 2030 give 31 entries, with index = year
        // - startYear.
        for (int i = startYear; i <= endYear; i++) {
            years.add(
                    BengaliDigits.formatInt(i, context));
        }
        endYearWheel.setViewAdapter(new TextWheelAdapter(context, years.toArray(new String[0]),textColorProvided));
        endYearWheel.setCyclic(true);
        endYearWheel.setCenterDrawable(wheelCenterDrawable);
        endYearWheel.setLineColor(textColorProvided);

        // for date
        List<String> days = new ArrayList<String>();

        for (int i = 1; i < 32; i++) {
            days.add(
                    BengaliDigits.formatInt(i, context));
        }

        // bnday
        beginDayWheel = (WheelView) rootView.findViewById(AppResourceIds.id.bnday);

        // Both day wheels start on adapters sized for the month of the starting date fetched
        // above.
        beginDayWheel.setViewAdapter(
                createDayAdapter(month, year, day));
        beginDayWheel.setCyclic(true);
        beginDayWheel.setCenterDrawable(wheelCenterDrawable);
        beginDayWheel.setLineColor(textColorProvided);
        // day
        endDayWheel = (WheelView) rootView.findViewById(AppResourceIds.id.eday);
        TextWheelAdapter endDayAdapter = dayAdapters.forMonth(calendar);
        endDayWheel.setViewAdapter(endDayAdapter);
        endDayWheel.setCyclic(true);
        endDayWheel.setCenterDrawable(wheelCenterDrawable);
        endDayWheel.setLineColor(textColorProvided);
        // listener for the bangla wheels
        beginChangeListener = new WheelChangeListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @SuppressWarnings("static-access")
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Stops every wheel so none keeps moving while this handler repositions both sets.
                stopAllWheels();
                int selectedDay = beginDayWheel.getCurrentItem() + 1;
                int selectedMonth = beginMonthWheel.getCurrentItem();
                // Adding minYear reverses the year - minYear index used in updateBeginWheels.
                int currentYear = beginYearWheel.getCurrentItem() + minYear;

                // Clamps the day to the month length BengaliCalendar reports, e.g. day 31 in a
                // 30-day month becomes 30 and index 29.
                int actualMaximum = BengaliCalendar.getInstance()
                        .getDaysInMonth(selectedMonth + 1, currentYear);
                if (selectedDay > actualMaximum)
                    selectedDay = actualMaximum;

                // The day adapter is rebuilt because a month or year change can change the number
                // of days shown.
                TextWheelAdapter currentDayAdapter = createDayAdapter(
                        selectedMonth, currentYear, selectedDay);
                beginDayWheel.setViewAdapter(currentDayAdapter);
                beginDayWheel.setCurrentItem(selectedDay - 1);

                // The month is passed as the zero-based wheel index, the same form getBengaliMonth
                // returns in updateBeginWheels.
                Calendar currentCalendar = BengaliCalendar
                        .getInstance().toGregorianDate(currentYear, selectedMonth, selectedDay);
                // Out of range, both sets jump without animation to the nearest bound, and
                // updateBeginWheels runs last so dateresult shows the BengaliCalendar form.
                if(currentCalendar.after(maxCalendar)) {
                    updateEndWheels(maxCalendar, false);
                    updateBeginWheels(maxCalendar, false);
                } else if (currentCalendar.before(minCalendar)){
                    updateEndWheels(minCalendar, false);
                    updateBeginWheels(minCalendar, false);
                } else {
                    // In range the begin wheels already show the choice, so only the end wheels
                    // move, animated; dateresult then shows the Calendar form.
                    updateEndWheels(currentCalendar, true);
                }

                // The listeners are added again only after 500 ms, once the updates above have
                // been made.
                handler.postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                attachListeners();
                            }
                        }, 500);
            }
        };
        // listener for the english wheels
        endChangeListener = new WheelChangeListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @SuppressWarnings("static-access")
            @Override
            public void onScrollingFinished(WheelView wheel) {
                stopAllWheels();
                int selectedDay = endDayWheel.getCurrentItem() + 1;
                int selectedMonth = endMonthWheel.getCurrentItem();
                // Adding startYear reverses the year - startYear index used in updateEndWheels.
                int currentYear = endYearWheel.getCurrentItem() + startYear;

                Calendar calendar = Calendar.getInstance();
                // Day 1 keeps the chosen month when its length is read; with a larger day a
                // lenient Calendar could roll over, e.g. February 31 would land in March.
                calendar.set(currentYear, selectedMonth, 1);

                // This also marks position 0 as selected, since the calendar is on day 1;
                // setCurrentItem below picks the real day.
                TextWheelAdapter dayAdapter = dayAdapters.forMonth(calendar);
                endDayWheel.setViewAdapter(dayAdapter);
                // Clamps the day, e.g. day 31 in February 2023, which has 28 days, becomes 28 and
                // index 27.
                int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (selectedDay > actualMaximum)
                    selectedDay = actualMaximum;
                endDayWheel.setCurrentItem(selectedDay - 1);

                Calendar currentCalendar = CalendarUtils.getCalendarForRegion(context.getString(AppResourceIds.string.default_country));
                // set changes only year, month and day, so the time of day from
                // getCalendarForRegion stays in the comparison with the bounds below.
                currentCalendar.set(currentYear, selectedMonth, selectedDay);
                if(currentCalendar.after(maxCalendar)) {
                    updateEndWheels(maxCalendar, false);
                    updateBeginWheels(maxCalendar, false);
                } else if (currentCalendar.before(minCalendar)){
                    updateEndWheels(minCalendar, false);
                    updateBeginWheels(minCalendar, false);
                } else {
                    // In range only the begin wheels move, animated, and their text write makes
                    // dateresult show the BengaliCalendar form.
                    updateBeginWheels(currentCalendar, true);
                }

                handler.postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                attachListeners();
                            }
                        }, 500);
            }
        };
        // Initial layout: end wheels first, then begin wheels, so dateresult opens in the
        // BengaliCalendar form; listeners are attached directly here, with no delay.
        updateEndWheels(calendar, false);
        updateBeginWheels(calendar, false);
        attachListeners();
    }

    public void setFirstWeekday(int firstWeekday) {
        this.firstWeekday = firstWeekday;
    }

    /**
     * Moves both sets to the region's current date; it uses the wheels found by init, so it needs
     * init to have run.
     */
    public void refresh(boolean animatedUpdate) {
        stopAllWheels();
        setCalendar(
                CalendarUtils.getCalendarForRegion(context.getString(AppResourceIds.string.default_country)),
                animatedUpdate);
        attachListeners();
    }

    /**
     * Read by init to build the begin year list, so it must be set before init.
     */
    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    /**
     * Read only in init, for the begin month adapter.
     */
    public void setMonthTextStyle(int monthTextStyle) {
        this.monthTextStyle = monthTextStyle;
    }

    /**
     * Read in init to pick the primary color from ThemeColors.
     */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
