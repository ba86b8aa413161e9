/*
 * Converts between Gregorian and Bengali dates using fixed tables rather than astronomical
 * calculation. Each Bengali month is taken to start on a set Gregorian day, found through
 * getMonthOffset, getMonthStartDay and getMonthShift. Year numbers differ by 593 or 594, depending
 * on which side of the year boundary a day falls. getBengaliMonth and getBengaliDayOfMonth find
 * the latest month start on or before a Calendar, and toGregorianDate goes the other way.
 * getWeekday places a date in a week whose column 0 is Friday.
 */
package com.talmelio.calendar2;

import com.talmelio.calendar.CalendarUtils;

import java.util.Calendar;

public class BengaliCalendar {

    /**
     * Created eagerly at class load. There are no instance fields, so every caller of getInstance
     * shares this one object.
     */
    private static BengaliCalendar instance = new BengaliCalendar();

    private BengaliCalendar() {
    }

    public static BengaliCalendar getInstance() {
        return instance;
    }

    /**
     * Uses the Gregorian leap rule: divisible by 4, except century years not divisible by 400.
     * 2024 and 2000 are leap years, 1900 is not. getMonthDays and getDaysInMonth pass in Bengali
     * years plus 594.
     */
    public static boolean isLeapYear(int year) {
        if (year % 4 != 0) {
            return false;
        } else if (year % 400 == 0) {
            return true;
        } else {
            return year % 100 != 0;
        }
    }

    // Gregorian month in which the given (1-based) Bengali month starts
    private int getMonthShift(int monthNumber) {
        // Matches getMonthStartDay case for case. Month 1 gives 3 (April) and month 10 gives 0
        // (January), and any number outside 1–12 falls back to April.
        switch (monthNumber) {
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 7:
                return 9;
            case 8:
                return 10;
            case 9:
                return 11;
            case 10:
                return 0;
            case 11:
                return 1;
            case 12:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Java's % keeps the sign, so 14 gives 2 but -1 gives -1. It is used with getYearAfterMonths
     * to split a running month count into a month and extra years.
     */
    public int toMonthIndex(int startFrom) {
        return startFrom % 12;
    }

    public int getYearAfterMonths(int year, int months) {
        return year + months / 12;
    }

    public int toBengaliYear(int year, int gregorianMonth, int date) {
        // && binds tighter than ||, so this reads as "on or after 14 April, or any later month".
        // 14 April 2024 gives 1431, and 13 April 2024 gives 1430.
        if (gregorianMonth == Calendar.APRIL && date >= 14 || gregorianMonth > Calendar.APRIL) {
            return year - 593;
        }
        return year - 594;
    }

    /**
     * Returns a 0-based column, Friday 0 through Thursday 6, for the date in Bangladesh time.
     * yearOffset lets callers pass a Bengali year together with 593 or 594.
     */
    public int getWeekday(int date, int year, int gregorianMonth, int yearOffset) {
        //bangladesh
        Calendar cal = CalendarUtils.getCalendarForRegion("BD");
        cal.set(year + yearOffset, gregorianMonth, date);
        int day = cal.get(Calendar.DAY_OF_WEEK);

        // Sunday to Thursday (1–5) become 3–7, and Friday and Saturday (6, 7) wrap to 1 and 2.
        // Splitting the cases keeps Thursday at 7, where (5 + 2) % 7 would give 0.
        if (day < Calendar.FRIDAY) {
            day = 7 + day;
            day = day - 5;
        } else {
            day = day + 2;
            day = day % 7;
        }

        day -= 1;
        return day;
    }

    public int getBengaliYear(Calendar cbEnglish) {
        return toBengaliYear(cbEnglish.get(Calendar.YEAR), cbEnglish.get(Calendar.MONTH), cbEnglish.get(Calendar.DAY_OF_MONTH));
    }

    public boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    // Gregorian day of month on which the given (1-based) Bengali month starts
    public int getMonthStartDay(int monthNumber) {
        switch (monthNumber) {
            case 1:
                return 14;
            case 2:
            case 3:
                return 15;
            case 4:
            case 5:
            case 6:
            case 7:
                return 16;
            case 8:
            case 9:
                return 15;
            case 10:
                return 14;
            case 11:
                return 13;
            default:
                return 15;
        }
    }

    /**
     * bengaliMonth is the 0-based Bengali month and is compared against Calendar.SEPTEMBER's value
     * of 8. Month 8 starts on 15 December, so its day 18 is 1 January. (1430, 8, 17) gives 2023,
     * and (1430, 8, 18) gives 2024.
     */
    public int toGregorianYear(int bYear, int bengaliMonth, int date) {
        if (bengaliMonth == Calendar.SEPTEMBER && date >= 18 || bengaliMonth > Calendar.SEPTEMBER) {
            return bYear + 594;
        }
        return bYear + 593;
    }

    /**
     * Anchors on the day before the current Bengali month's start and counts whole days since
     * then. For 20 April 2024 the anchor is 13 April, giving 7. For 5 May the May start (the 15th)
     * has not come yet, so the anchor is 13 April and the result is 22. 5 January 2024 wraps to 14
     * December 2023, also giving 22.
     */
    public int getBengaliDayOfMonth(Calendar cbEnglish) {

        //day of this gregorian month on which a bengali month starts
        int monthStartDayGregorian = getMonthOffset(cbEnglish.get(Calendar.MONTH));

        //start of that bengali month in this gregorian month
        Calendar startOfBaishakhGregorian = (Calendar) cbEnglish.clone();
        int gregorianYear = cbEnglish.get(Calendar.YEAR);
        startOfBaishakhGregorian.set(gregorianYear, cbEnglish.get(Calendar.MONTH), monthStartDayGregorian, 0, 0, 0);

        if (isSameDay(cbEnglish, startOfBaishakhGregorian)) {
            //input day is the first day of the bengali month
            return 1;
        } else if (startOfBaishakhGregorian.after(cbEnglish)) {
            //input day falls before start of baishakhGregorian in this month

            int previousMonthGregorianMonth = cbEnglish.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.DECEMBER : cbEnglish.get(Calendar.MONTH) - 1;
            int startOfBaishakhLastMonth = getMonthOffset(previousMonthGregorianMonth);

            //start of the bengali month in the last month (gregorian) will be previousMonthGregorianMonth(may be dec)
            //for year = last year if current month is jan otherwise current year
            int lastMonthGregorianYear = cbEnglish.get(Calendar.MONTH) == Calendar.JANUARY ? gregorianYear - 1 : gregorianYear;

            // Anchoring a day before the start makes the start day count as 1. The integer
            // division then drops the input's time of day.
            startOfBaishakhGregorian.set(lastMonthGregorianYear, previousMonthGregorianMonth, startOfBaishakhLastMonth - 1, 0, 0, 0);
            startOfBaishakhGregorian.set(Calendar.MILLISECOND, 0);
        } else {
            // input day falls after the start of the bengali month in this gregorian month
            startOfBaishakhGregorian.set(gregorianYear, cbEnglish.get(Calendar.MONTH), monthStartDayGregorian - 1, 0, 0, 0);
            startOfBaishakhGregorian.set(Calendar.MILLISECOND, 0);
        }
        // days counted from the day before the bengali month starts
        long diff = (cbEnglish.getTimeInMillis() - startOfBaishakhGregorian.getTimeInMillis()) / 1000L / 60L / 60L / 24L;
        return (int) diff;
    }

    /**
     * monthIndex counts 0-based Bengali months from the start of startYear. Month 8 spans December
     * and January, so it shows both Gregorian years. (1430, 8) gives "(2023 - 2024)", and (1430,
     * 13) becomes year 1431, month 1, "(2024)".
     */
    public String getYearLabel(int startYear, int monthIndex) {
        int year = getYearAfterMonths(startYear, monthIndex);
        int month = toMonthIndex(monthIndex);
        if (month == 8) {
            return "(" + (year + 593) + " - " + (year + 594) + ")";
        }
        if (month < 8) {
            return "(" + (year + 593) + ")";
        }
        return "(" + (year + 594) + ")";
    }

    /**
     * Uses the same start-day test as getBengaliDayOfMonth, but keeps the Gregorian month in which
     * the current Bengali month began. 5 May comes before the May start, so April is used and the
     * result is 0. 20 May gives 1.
     */
    public int getBengaliMonth(Calendar cbEnglish) {
        int monthStartDayGregorian = getMonthOffset(cbEnglish.get(Calendar.MONTH));
        Calendar startOfBaishakhGregorian = (Calendar) cbEnglish.clone();
        int gregorianYear = cbEnglish.get(Calendar.YEAR);
        startOfBaishakhGregorian.set(gregorianYear, cbEnglish.get(Calendar.MONTH), monthStartDayGregorian, 0, 0, 0);

        int gregorianMonth = -1;
        if (isSameDay(cbEnglish, startOfBaishakhGregorian)) {// month changes
            gregorianMonth = cbEnglish.get(Calendar.MONTH);
        } else if (startOfBaishakhGregorian.after(cbEnglish)) {// previous month of application date
            int previousMonthGregorianMonth = cbEnglish.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.DECEMBER : cbEnglish.get(Calendar.MONTH) - 1;
            int startOfBaishakhLastMonth = getMonthOffset(previousMonthGregorianMonth);
            //start of the bengali month in the last month (gregorian) will be previousMonthGregorianMonth(may be dec)
            //for year = last year if current month is jan otherwise current year
            int lastMonthGregorianYear = cbEnglish.get(Calendar.MONTH) == Calendar.JANUARY ? gregorianYear - 1 : gregorianYear;
            startOfBaishakhGregorian.set(lastMonthGregorianYear, previousMonthGregorianMonth, startOfBaishakhLastMonth - 1, 0, 0, 0);
            startOfBaishakhGregorian.set(Calendar.MILLISECOND, 0);
            gregorianMonth = startOfBaishakhGregorian.get(Calendar.MONTH);
        } else {// current month of application date
            gregorianMonth = startOfBaishakhGregorian.get(Calendar.MONTH);
        }

        return toBengaliMonth(gregorianMonth);
    }

    /**
     * April maps to 0 and each later Gregorian month to the next index, wrapping so that January
     * is 9 and March is 11. Anything outside 0–11 returns 15.
     */
    public int toBengaliMonth(int gregorianMonth) {
        switch (gregorianMonth) {
            case 0:
                return 9;
            case 1:
                return 10;
            case 2:
                return 11;
            case 3:
                return 0;
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
            case 8:
                return 5;
            case 9:
                return 6;
            case 10:
                return 7;
            case 11:
                return 8;
            default:
                return 15;
        }
    }

    /**
     * Index 11 tests bengaliYear + 594 with isLeapYear. 1430 (2024) gives 31, and 1431 (2025)
     * gives 30. Any index outside 0–11 returns 30.
     */
    public int getMonthDays(int monthIndex, int bengaliYear) {
        switch (monthIndex) {
            case 0:
                return 30;
            case 1:
                return 31;
            case 2:
                return 31;
            case 3:
                return 31;
            case 4:
                return 31;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 30;
            case 8:
                return 30;
            case 9:
                return 30;
            case 10:
                return 30;
            case 11:
                if (isLeapYear(bengaliYear + 594))
                    return 31;
                else
                    return 30;
            default:
                return 30;
        }
    }

    /**
     * Steps back one month, turning 1 into 12. Neither 12 nor -1 (from 0) is a case in
     * getDaysInMonth, so both get the default 30.
     */
    public int getDaysInPreviousMonth(int monthIndex, int startYear) {
        int month = -1;
        if (monthIndex == 1) {
            month = 12;
        } else {
            month = monthIndex - 1;
        }
        return getDaysInMonth(month, startYear);
    }

    /**
     * bengaliMonth is 0-based and date is 1-based. Days 18 and later of month 8 go straight to
     * January, so (1430, 8, 20) gives 3 January 2024. Otherwise the start day minus one plus date
     * lets Calendar roll past month ends, so (1431, 0, 20) gives 3 May 2024.
     */
    public Calendar toGregorianDate(int bengaliYear, int bengaliMonth, int date) {
        Calendar gCalender;


        if (bengaliMonth == Calendar.SEPTEMBER && date >= 18) {
            int gregorianYear = toGregorianYear(bengaliYear, bengaliMonth, date);
            gCalender = CalendarUtils.getCalendarForRegion("BD");
            gCalender.set(gregorianYear, Calendar.JANUARY, date - 18 + 1, 0, 0, 0);
        } else {
            int monthToFind = bengaliMonth + 1;

            int startDay = getMonthStartDay(monthToFind);
            int gregorianMonth = getMonthShift(monthToFind);

            int gregorianYear = toGregorianYear(bengaliYear, bengaliMonth, date);
            gCalender = CalendarUtils.getCalendarForRegion("BD");
            gCalender.set(gregorianYear, gregorianMonth, startDay, 0, 0, 0);
            gCalender.add(Calendar.DAY_OF_MONTH, -1);
            gCalender.add(Calendar.DAY_OF_MONTH, date);
        }
        return gCalender;
    }

    // day of the given gregorian month on which a bengali month starts
    public int getMonthOffset(int monthIndex) {
        switch (monthIndex) {
            case 0:
                return 14;
            case 1:
                return 13;
            case 2:
                return 15;
            case 3:
                return 14;
            case 4:
                return 15;
            case 5:
                return 15;
            case 6:
                return 16;
            case 7:
                return 16;
            case 8:
                return 16;
            case 9:
                return 16;
            default:
                return 15;
        }
    }

    public int getDaysInMonth(int monthIndex, int startYear) {
        switch (monthIndex) {
            case 0:
                return 30;
            case 1:
                return 31;
            case 2:
                return 31;
            case 3:
                return 31;
            case 4:
                return 31;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 30;
            case 8:
                return 30;
            case 9:
                return 30;
            case 10:
                return 30;
            case 11:
                if (isLeapYear(startYear + 594)) {
                    return 31;
                } else {
                    return 30;
                }
            default:
                return 30;
        }
    }

    /**
     * monthIndex is 1-based. Each case passes the month's fixed start date to getWeekday, adding
     * 593 to startYear for April to December starts and 594 for January to March. Values outside
     * 1–12 return 0.
     */
    public int getMonthStartGregorian(int monthIndex, int startYear) {
        switch (monthIndex) {
            case 1:
                return getWeekday(14, startYear, Calendar.APRIL, 593);
            case 2:
                return getWeekday(15, startYear, Calendar.MAY, 593);
            case 3:
                return getWeekday(15, startYear, Calendar.JUNE, 593);
            case 4:
                return getWeekday(16, startYear, Calendar.JULY, 593);
            case 5:
                return getWeekday(16, startYear, Calendar.AUGUST, 593);
            case 6:
                return getWeekday(16, startYear, Calendar.SEPTEMBER, 593);
            case 7:
                return getWeekday(16, startYear, Calendar.OCTOBER, 593);
            case 8:
                return getWeekday(15, startYear, Calendar.NOVEMBER, 593);
            case 9:
                return getWeekday(15, startYear, Calendar.DECEMBER, 593);
            case 10:
                return getWeekday(14, startYear, Calendar.JANUARY, 594);
            case 11:
                return getWeekday(13, startYear, Calendar.FEBRUARY, 594);
            case 12:
                return getWeekday(15, startYear, Calendar.MARCH, 594);
            default:
                return 0;
        }
    }
}
