/*
 * Displays one month as a vertical list of day cells, one row per day of the month. Each row shows
 * the day number, a weekday line and a secondary date with month label, a Shakabda year and a San
 * year. The weekday line also carries event markers. Binding takes one of two paths, chosen by the
 * showHijri flag given to the constructor. Event data arrives later through setEvents and
 * setHijri, and each cell is marked with bit flags (2, 4, 8). The adapter also serves as each
 * cell's DayListener source, so a code picked from the legend through onDayClick reaches every
 * cell through getDayCode after a full rebind.
 */
package com.talmelio.v2.basecal.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendar.panchang.Panchang;
import com.talmelio.calendar.panchang.Triplet;
import com.talmelio.v2.basecal.listener.DayListener;
import com.talmelio.v2.basecal.model.CodedLabel;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.v2.basecal.widget.CalendarSettings;
import com.talmelio.v2.basecal.widget.SpecialEventCell;
import com.talmelio.v2.help.database.model.CellData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends RecyclerView.Adapter implements DayListener {

    /**
     * Holds the cell already typed as SpecialEventCell, so the bind methods reach its setters
     * without casting the item view.
     */
    public static class CellHolder extends RecyclerView.ViewHolder {

        public SpecialEventCell cell;

        public CellHolder(SpecialEventCell itemView) {
            super(itemView);
            cell = itemView;
        }
    }

    private Context context;
    private CalendarMonth calendarData;

    private CalendarSettings dayStyle;
    private final View.OnClickListener cellClickListener;
    private final String fontPath;
    private final int cellHeight, cellBackgroundRes;
    private String[] dayNames;
    private boolean showHijri;

    /**
     * Event lists keyed by adapter position, which is the day of the month minus one; null until
     * setEvents is called, and both bind paths then skip the specials step.
     */
    private SparseArray<List<CellData>> cellEvents;

    /**
     * These three lists hold 1-based day numbers, so the bind methods test position + 1 against
     * them; they start empty so binding works before setEvents.
     */
    private List<Integer> bibahDays = new ArrayList<>(0);
    private List<Integer> marriageDays = new ArrayList<>(0);
    private List<Integer> annoDays = new ArrayList<>(0);
    /**
     * Current legend code returned to the cells; it starts at 1, the code the fragment gives to
     * its all-days legend entry.
     */
    private byte cellMode = 1;
    private Panchang hijri;
    private String[] specialTypes;

    /**
     * -1 matches no position, so no cell is marked as today until setToday is called.
     */
    private int todayPosition = -1;

    public CalendarAdapter(Context context, CalendarMonth calendarData, String fontPath,
                           boolean showHijri, View.OnClickListener clickListener) {
        this.calendarData = calendarData;
        this.context = context;
        this.fontPath = fontPath;
        this.showHijri = showHijri;
        // -1 is used when the preference is absent, and it is passed unchanged to every cell.
        cellHeight = PreferenceHelper.getInstance().getIntPrefOr(context, context.getString(AppResourceIds.string.pref_cellheight_v2), -1);
        // Resolves the theme's selectable background to a resource id, 0 if the theme has none;
        // the TypedArray is recycled right after the single read.
        TypedArray a = context.obtainStyledAttributes(new int[]{AppResourceIds.attr.selectableItemBackground});
        cellBackgroundRes = a.getResourceId(0, 0);
        a.recycle();
        dayNames = context.getResources().getStringArray(AppResourceIds.array.day_name_full);
        cellClickListener = clickListener;
        specialTypes = context.getResources().getStringArray(AppResourceIds.array.special_event_type);
        dayStyle = new CalendarSettings.Builder().build();
    }



    /**
     * Subtracts 79 and adds one from month index 4 on, or from index 3 when next is true; for
     * 2024, month 3 gives 1945 for this month's days and 1946 for days that roll into the
     * following month.
     */
    private int shakabdaYear(boolean next) {
        int year = calendarData.getYear() - 79;
        if ((calendarData.getMonth() >= 3 && next) || calendarData.getMonth() >= 4)
            year++;
        return year;
    }

    /**
     * Same rule as shakabdaYear with 593 and thresholds 9 and 8: 2024 at month 8 gives 1431, or
     * 1432 when next is true.
     */
    private int sanYear(boolean next) {
        int year = calendarData.getYear() - 593;
        if ((calendarData.getMonth() >= 8 && next) || calendarData.getMonth() >= 9)
            year++;
        return year;
    }

    @Override
    public int getItemCount() {
        // One row per day of the month; there are no blank leading cells for the weekday offset.
        return calendarData.getDaysInMonth();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCellHolder(parent, viewType);
    }

    /**
     * Every cell shares the fragment's click listener and reads the current legend code from this
     * adapter.
     */
    public CellHolder createCellHolder(ViewGroup parent, int viewType) {
        SpecialEventCell cell = new SpecialEventCell(parent.getContext(),
                cellHeight,
                cellBackgroundRes, showHijri);
        cell.setOnClickListener(cellClickListener);
        cell.setDayCodeSource(this);
        cell.setDefaultFontColor(PreferenceHelper.getInstance().isBlueTheme(context));
        return new CellHolder(cell);
    }

    /**
     * Zero-pads single-digit days and joins day, month name and year: a triplet (7, 2, 1445)
     * becomes localized "07", the third hijri_months entry, then 1445, separated by spaces.
     */
    protected String formatHijriDate(Context context, Triplet vs) {

        return (vs.getFirst() <= 9 ? BengaliDigits.formatInt(0, context) : "")
                + "" + BengaliDigits.formatInt(vs.getFirst(), context) + " " +
                context.getResources().getStringArray(AppResourceIds.array.hijri_months)[vs.getSecond()] + " "
                + BengaliDigits.formatInt(vs.getThird(), context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((CellHolder)holder, position);
    }

    /**
     * Replaces all four event sources at once and rebinds every visible cell.
     */
    public void setEvents(SparseArray<List<CellData>> evts, List<Integer> bibahDays,
                          List<Integer> marriageDays, List<Integer> annoDays)
    {
        cellEvents = evts;
        this.bibahDays = bibahDays;
        this.marriageDays = marriageDays;
        this.annoDays = annoDays;
        notifyDataSetChanged();
    }

    /**
     * Does not rebind on its own; the fragment calls it just before setEvents, whose notify picks
     * it up.
     */
    public void setHijri(Panchang monthEvents) {
        this.hijri = monthEvents;
    }

    public void bindCell(CellHolder holder, int position) {
        if (showHijri)
            bindHijriCell(holder, position);
        else
            bindGregorianCell(holder, position);
    }

    private void bindHijriCell(CellHolder holder, int position) {
        // The secondary day counts from startDay, shifted by position and the weekday offset; once
        // it passes startIndex it wraps into the second month name: startDay 17, firstWeekday 3,
        // position 12 gives 32, and with startIndex 31 the cell shows weekNames[1] day 1 with the
        // next-year variants.
        byte day = (byte) (calendarData.getStartDay() + position + calendarData.getFirstWeekday());
        String[] months = context.getResources().getStringArray(AppResourceIds.array.month_subtitle)[calendarData.getMonth()].split("-");

        String year, month;

        if (day > calendarData.getStartIndex()) /*next month*/
        {
            day -= calendarData.getStartIndex();

            month = calendarData.getWeekNames()[1] + " " + day;
            year = context.getString(AppResourceIds.string.shakabda) + " " + BengaliDigits.formatInt(shakabdaYear(true), context) + ","
                    + context.getString(AppResourceIds.string.san) + " " + BengaliDigits.formatInt(sanYear(true), context) + " "
                    + context.getString(AppResourceIds.string.saal);
        } else/* this month */ {
            month = calendarData.getWeekNames()[0] + " " + day;
            year = context.getString(AppResourceIds.string.shakabda) + " " + BengaliDigits.formatInt(shakabdaYear(false), context) + ","
                    + context.getString(AppResourceIds.string.san) + " " + BengaliDigits.formatInt(sanYear(false), context) + " "
                    + context.getString(AppResourceIds.string.saal);
        }
        // Formatted with English digits in this path, unlike the Bengali digits used by
        // bindGregorianCell.
        holder.cell.setSecondaryDay(String.format(Locale.ENGLISH, "%02d", day));
        // Recycled holders keep flags from the day they showed before, so they are cleared before
        // this day's flags are added.
        holder.cell.resetFlags();
        holder.cell.setSecondaryMonthText(month);
        holder.cell.setSecondaryYear(year);

        /*Setting day*/
        int firstWeekday = calendarData.getFirstWeekday();
        // With shifted weekdays the start index drops by two and wraps below zero: firstWeekday 1
        // becomes 6, so position 0 maps to index 6; dayNames is indexed with this shifted value as
        // well.
        int dayName = (firstWeekday + position) % 7;
        if (dayStyle.isShiftedWeekdays()) {
            firstWeekday -= 2;
            if (firstWeekday < 0) firstWeekday = 7 + firstWeekday;
            dayName = (firstWeekday + position) % 7;
        }

        holder.cell.setDay(position + 1);
        String line2Str = dayNames[dayName];

        // Prefers a full triplet for this position and falls back to the plain day number from
        // getDays when the triplet is null.
        if (dayStyle.isShowHijri() && hijri != null)
            if (hijri.getDays() != null) {
                Triplet event = hijri.getTriplets().get(position);
                if (event != null)
                    line2Str = line2Str + " • " + formatHijriDate(context, event) + " ";
                else {
                    line2Str = line2Str + " • " +
                            BengaliDigits.formatInt(hijri.getDays()[position], context) + " ";
                }
            }

        // Bibah and extra-marriage days share flag 4 and annoprason uses 8, the same codes as the
        // fragment's legend entries.
        if (bibahDays.contains(position + 1)) {
            line2Str = line2Str + " • " + context.getString(AppResourceIds.string.bibah);
            holder.cell.addFlag((byte) 4);
        }
        if (marriageDays.contains(position + 1)) {
            line2Str = line2Str + " • " + context.getString(AppResourceIds.string.title_extra_marriage);
            holder.cell.addFlag((byte) 4);
        }
        if (annoDays.contains(position + 1)) {
            line2Str = line2Str + " • " + context.getString(AppResourceIds.string.title_annoprason);
            holder.cell.addFlag((byte) 8);
        }

        holder.cell.setSecondaryDayNumber(line2Str);

        // Index 5 marks Sunday when shifted, because the shift by two moves Sunday from 0 to 5.
        holder.cell.setSunday(dayStyle.isShiftedWeekdays() ? dayName == 5 : dayName == 0);

        holder.cell.setToday(position == todayPosition);

        // Cleared first so a recycled cell does not keep the previous day's events when this day
        // has none.
        holder.cell.setSpecials(null);
        if (cellEvents != null) {
            if (cellEvents.get(position) != null) {
                holder.cell.setSpecials(cellEvents.get(position));
                holder.cell.addFlag((byte) 2);
            }
        }
    }

    /**
     * Same layout as bindHijriCell, but digits are Bengali, the weekday index is never shifted, no
     * hijri text is added, and only bibah days are marked.
     */
    private void bindGregorianCell(CellHolder holder, int position) {
        byte day = (byte) (calendarData.getStartDay() + position + calendarData.getFirstWeekday());
        String[] months = context.getResources().getStringArray(AppResourceIds.array.month_subtitle)[calendarData.getMonth()].split("-");

        String year, month;

        if (day > calendarData.getStartIndex()) /*next month*/
        {
            day -= calendarData.getStartIndex();

            month = calendarData.getWeekNames()[1] + " " + BengaliDigits.formatInt(day, context) + " "
                    + context.getString(AppResourceIds.string.day_str);
            year = context.getString(AppResourceIds.string.shakabda) + " " + BengaliDigits.formatInt(shakabdaYear(true), context) + ","
                    + context.getString(AppResourceIds.string.san) + " " + BengaliDigits.formatInt(sanYear(true), context) + " "
                    + context.getString(AppResourceIds.string.saal);
        } else/* this month */ {
            month = calendarData.getWeekNames()[0] + " " + BengaliDigits.formatInt(day, context) + " "
                    + context.getString(AppResourceIds.string.day_str);
            year = context.getString(AppResourceIds.string.shakabda) + " " + BengaliDigits.formatInt(shakabdaYear(false), context) + ","
                    + context.getString(AppResourceIds.string.san) + " " + BengaliDigits.formatInt(sanYear(false), context) + " "
                    + context.getString(AppResourceIds.string.saal);
        }
        holder.cell.setSecondaryDay(BengaliDigits.formatIntPattern(day, "%02d", context));
        holder.cell.resetFlags();
        holder.cell.setSecondaryMonthText(month);
        holder.cell.setSecondaryYear(year);

        /*Setting day*/

        int dayName = (calendarData.getFirstWeekday() + position) % 7;

        holder.cell.setDay(position + 1);
        String line2Str = dayNames[dayName];

        if (bibahDays.contains(position + 1)) {
            line2Str = dayNames[dayName] + " • " + context.getString(AppResourceIds.string.bibah);
            holder.cell.addFlag((byte) 4);
        }

        holder.cell.setSecondaryDayNumber(line2Str);
        holder.cell.setSunday(dayName == 0);
        holder.cell.setToday(position == todayPosition);
        holder.cell.setSpecials(null);
        if (cellEvents != null) {
            if (cellEvents.get(position) != null) {
                holder.cell.setSpecials(cellEvents.get(position));
                holder.cell.addFlag((byte) 2);
            }
        }
    }

    @Override
    public void onDayClick(CodedLabel label) {
        // Stores the picked legend code and rebinds every cell, so each cell reads it again
        // through getDayCode.
        cellMode = label.getCode();
        notifyDataSetChanged();
    }

    @Override
    public byte getDayCode() {
        return cellMode;
    }

    public void setToday(int dayOfMonth) {
        // Turns the 1-based day into a position; day 1 highlights position 0.
        todayPosition = dayOfMonth - 1;
        notifyDataSetChanged();
    }
}
