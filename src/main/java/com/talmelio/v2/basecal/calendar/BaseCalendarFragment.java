/*
 * Serves as the shared base for month-page fragments. A static factory picks the grid or list
 * subclass and stores its arguments both in fields and in a Bundle. onCreate restores them and
 * derives monthName, baseYear and the CALBD flag. createMonthModel turns monthOffset into a
 * Bengali month and builds the CalendarMonth a subclass displays; as side effects it records
 * dayOfMonth and lastDay, which launchDaily and later event loading read. loadHijriMonth fills
 * monthEvents from a stored preference string when hijri display is on, and openDay and
 * launchDaily turn a tapped day into Gregorian extras and start DailyActivity.
 */
package com.talmelio.v2.basecal.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.talmelio.basecal.R;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.BengaliCalendar;
import com.talmelio.calendar2.HijriCalendar;
import com.talmelio.calendar.panchang.Panchang;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.activity.DailyActivity;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.basecal.listener.DaysListener;
import com.talmelio.v2.basecal.model.CalendarMarker;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.v2.basecal.widget.CalendarSettings;

import java.util.Calendar;

/**
 * The interface methods, such as loadEvents and setSelectedDay, are left to subclasses; this class
 * holds the per-month state they share and the code that builds the month and opens a day.
 */
public abstract class BaseCalendarFragment extends android.support.v4.app.Fragment implements CalendarCallback, CalendarMarker {

    protected DaysListener listener;

    protected int year;
    protected int month;
    protected boolean englishMode;
    protected int monthOffset;

    /**
     * Gregorian day of month on which the displayed month starts. It is written when the month
     * model is built, and launchDaily and event loading treat it as day 1.
     */
    protected int dayOfMonth;
    /**
     * In createMonthModel this is the Gregorian date one day past the month's last day: a 31-day
     * month starting April 14 gives an endDate of May 15, so lastDay is 15.
     */
    protected int lastDay;
    protected String monthName;
    protected Panchang monthEvents;
    protected boolean useCalbdCalendar;
    protected int baseYear;
    /**
     * When this stays empty, the database path reads the plain month record key rather than a
     * per-dataSpace one.
     */
    protected String dataSpace = "";
    protected String fontPath;


    /**
     * The grid and list branches store the same bundle keys that onCreate reads back, so the keys
     * and the directly set fields must stay in step. monthOffset is counted from baseYear.
     */
    public static BaseCalendarFragment newInstance(boolean englishMode, boolean useGridCalendar, int monthOffset,
                                                   int year, int month, String dataSpace, String fontPath) {
        // The two branches differ only in the concrete class. The fields are set directly as well
        // as in the Bundle, so they hold values even before onCreate runs.
        if (useGridCalendar) {
            GridCalendarFragment f = new GridCalendarFragment();
            Bundle args = new Bundle();
            args.putInt("p", monthOffset);
            args.putInt("m", month);
            args.putInt("y", year);
            args.putBoolean("r", englishMode);
            args.putString("dataSpace", dataSpace);
            args.putString("fontPath", fontPath);
            f.monthOffset = monthOffset;
            f.year = year;
            f.month = month;
            f.englishMode = englishMode;
            f.dataSpace = dataSpace;
            f.fontPath = fontPath;
            f.setArguments(args);
            return f;
        } else {
            CalendarFragment f = new CalendarFragment();
            Bundle args = new Bundle();
            args.putInt("p", monthOffset);
            args.putInt("m", month);
            args.putInt("y", year);
            args.putBoolean("r", englishMode);
            args.putString("dataSpace", dataSpace);
            args.putString("fontPath", fontPath);
            f.monthOffset = monthOffset;
            f.year = year;
            f.month = month;
            f.englishMode = englishMode;
            f.dataSpace = dataSpace;
            f.fontPath = fontPath;
            f.setArguments(args);
            return f;

        }
    }


    /**
     * offset is a 1-based position counted from the month's first day. The date is rebuilt from
     * year, month and the dayOfMonth field, then moved offset - 1 days, so dayOfMonth 14 with
     * offset 3 puts the 16th in the extras. Calendar.add carries the result into the next month or
     * year when needed.
     */
    private void launchDaily(int offset, String secondaryMonth, String secondaryYear) {
        int gregorianYear = CalendarCalculator.getInstance().toGregorianYear(year, month);
        int gregorianMonth = CalendarCalculator.altMonthOffsets[month];
        int gregorianDate = dayOfMonth;
        Calendar c = Calendar.getInstance();
        c.set(gregorianYear, gregorianMonth, gregorianDate);
        c.add(Calendar.DATE, offset - 1);
        Intent intent = new Intent(getContext(), DailyActivity.class);
        intent.putExtra("EXTRA_ENG_DATE", c.get(Calendar.DATE));
        intent.putExtra("EXTRA_ENG_MONTH", c.get(Calendar.MONTH));
        intent.putExtra("EXTRA_ENG_YEAR", c.get(Calendar.YEAR));
        intent.putExtra("EXTRA_SECONDARY_DATE", secondaryMonth);
        intent.putExtra("EXTRA_OBDO", secondaryYear);
        intent.putExtra("com.talmelio.basecal.v2.date.startmode", 666);
        startActivity(intent);

    }

    /**
     * Returns without launching when getContext() is null. In englishMode outside CALBD, dayOfMonth is used
     * as an offset and month and year are ignored.
     */
    public void openDay(int dayOfMonth, int month, int year, String secondaryMonth,
                        String secondaryYear) {
        if (getContext() == null) {
            return;
        }
        Intent intent;
        if (englishMode) {

            if (!"CALBD".equalsIgnoreCase(getContext().getString(R.string.default_app_code))) {
                launchDaily(dayOfMonth, secondaryMonth, secondaryYear);
                return;
            }
            intent = new Intent(getContext(), DailyActivity.class);
            // For CALBD, year, month and day are read as a Bengali date and converted to Gregorian
            // before they go into the ENG extras.
            Calendar c = BengaliCalendar.getInstance().toGregorianDate(year, month, dayOfMonth);
            intent.putExtra("EXTRA_ENG_DATE", c.get(Calendar.DATE));
            intent.putExtra("EXTRA_ENG_MONTH", c.get(Calendar.MONTH));
            intent.putExtra("EXTRA_ENG_YEAR", c.get(Calendar.YEAR));

        } else {
            // Outside englishMode the arguments are already Gregorian and are put into the extras
            // unchanged.
            intent = new Intent(getContext(), DailyActivity.class);
            intent.putExtra("EXTRA_ENG_DATE", dayOfMonth);
            intent.putExtra("EXTRA_ENG_MONTH", month);
            intent.putExtra("EXTRA_ENG_YEAR", year);

        }

        intent.putExtra("EXTRA_SECONDARY_DATE", secondaryMonth);
        intent.putExtra("EXTRA_OBDO", secondaryYear);
        intent.putExtra("com.talmelio.basecal.v2.date.startmode", 666);
        startActivity(intent);
    }


    public void setListener(DaysListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle values override the fields newInstance set; when getArguments() is null those fields are
        // kept.
        monthOffset = getArguments() != null ? getArguments().getInt("p")
                : monthOffset;
        month = getArguments() != null ? getArguments().getInt("m") : month;
        year = getArguments() != null ? getArguments().getInt("y") : year;
        englishMode = getArguments() != null ? getArguments().getBoolean("r") : englishMode;
        dataSpace = getArguments() != null ? getArguments().getString("dataSpace") : dataSpace;
        fontPath = getArguments() != null ? getArguments().getString("fontPath") : fontPath;

        // month indexes second_month_text directly, so it must lie within that array's range. The
        // entry is a '-'-separated string that is later split into week names.
        monthName = getResources().getStringArray(
                R.array.second_month_text)[month];

        // baseYear must be set before any month is built, because createMonthModel and
        // loadHijriMonth pass it with monthOffset to getYearAfterMonths. It lies 50 Bengali years
        // before the year of the region's current date.
        baseYear = BengaliCalendar.getInstance().getBengaliYear(CalendarUtils.getCalendarForRegion(getString(R.string.default_country))) - 50;

        // Read once here; the grid subclass uses it to choose the Bengali month model over the
        // database one.
        useCalbdCalendar = "CALBD".equalsIgnoreCase(getString(R.string.default_app_code));


    }


    //builds the month model from the Bengali calendar
    protected CalendarMonth createMonthModel() {
        CalendarMonth model = new CalendarMonth();
        BengaliCalendar bengaliCalendar = BengaliCalendar.getInstance();
        String name = englishMode ? DateCodec.getInstance().encodeCodeAlt(year, month) : DateCodec.getInstance().encodeYearMonth(year, month);
        // monthOffset is split into a Bengali month index and a year relative to baseYear. The
        // next three helpers are passed bengaliMonth + 1, while toGregorianDate gets bengaliMonth
        // unchanged.
        int bengaliMonth = bengaliCalendar.toMonthIndex(monthOffset);
        int bengaliYear = bengaliCalendar.getYearAfterMonths(baseYear, monthOffset);
        int startIndex = bengaliCalendar.getMonthStartGregorian(bengaliMonth + 1, bengaliYear);
        Calendar startDate = bengaliCalendar.toGregorianDate(bengaliYear, bengaliMonth, 1);
        int daysInMonth = bengaliCalendar.getMonthDays(bengaliMonth + 1, bengaliYear);
        // The clone is taken before startDate is moved back below, so endDate counts from the real
        // first day.
        Calendar endDate = (Calendar) startDate.clone();

        model.setName(name);
        model.setPrevMonthDays((byte) bengaliCalendar.getDaysInPreviousMonth(bengaliMonth + 1, bengaliYear));
        endDate.add(Calendar.DATE, daysInMonth);
        model.setDaysInMonth((byte) daysInMonth);
        model.setMonth(bengaliMonth);
        model.setYear(bengaliYear);
        // startIndex gets the length of the Gregorian month in which the Bengali month begins,
        // read before startDate is shifted; a start on April 14 gives 30.
        model.setStartIndex((byte) startDate.getActualMaximum(Calendar.DATE));
        model.setWeekNames(monthName.split("-"));

        // Read before the shift below, this is the Gregorian date of the month's first day.
        dayOfMonth = (byte) startDate.get(Calendar.DATE);
        // Moving back by startIndex, the first day's column, gives the date shown in the grid's
        // first cell: a start on April 14 in column 3 makes the first cell April 11.
        startDate.add(Calendar.DATE, -1 * startIndex);
        model.setStartDay((byte) startDate.get(Calendar.DATE));
        model.setFirstWeekday((byte) startIndex);
        lastDay = endDate.get(Calendar.DATE);
        return model;
    }


    //load full month data
    protected void loadHijriMonth() {
        // Runs only when hijri dates are shown; otherwise monthEvents keeps its previous value.
        if (new CalendarSettings.Builder().build().isShowHijri()) {
            int bengaliYear;
            int bengaliMonth;
            BengaliCalendar bengaliCalendar = BengaliCalendar.getInstance();
            bengaliMonth = bengaliCalendar.toMonthIndex(monthOffset);
            bengaliYear = bengaliCalendar.getYearAfterMonths(baseYear, monthOffset);


            // The Gregorian start date comes from the year and month fields, while the day count
            // comes from the Bengali month derived from monthOffset.
            Calendar calendar = bengaliCalendar.toGregorianDate(year, month, 1);
            int daysInMonth = bengaliCalendar.getMonthDays(bengaliMonth + 1, bengaliYear);
            // The stored string is looked up under the year key that HijriCalendar derives from
            // that start date.
            String key = HijriCalendar.getInstance().getYearKey(calendar);
            // When getContext() is null, buildMonth receives null data.
            String data = getContext() == null ? null : PreferenceHelper.getInstance().getStringPref(getContext(), key);
            monthEvents = HijriCalendar.getInstance().buildMonth(
                    calendar, daysInMonth, data);


        }

    }
}
