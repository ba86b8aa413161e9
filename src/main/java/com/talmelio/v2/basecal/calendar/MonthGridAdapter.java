/*
 * Backs a 42-position month grid with DayCell views that are each created once per position and
 * then reused from dayCells for the adapter's lifetime. getView builds each cell from the
 * CalendarMonth and records the grid position of every day of the current month in dayPositions.
 * It also sets the cell's subtitle, theme, text size, height and a secondary-year line.
 * setCellData and markToday find cells through dayPositions, so they reach only cells that getView
 * has already made, and onCellClick moves the selected highlight.
 */
package com.talmelio.v2.basecal.calendar;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.talmelio.basecal.R;
import com.talmelio.calendar.panchang.Panchang;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.model.CalendarMarker;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.v2.basecal.widget.DayCell;
import com.talmelio.v2.help.database.model.CellData;

import java.util.List;

public class MonthGridAdapter extends BaseAdapter implements DayCell.OnCellClickListener {

    private DayCell[] dayCells = new DayCell[42];
    private CalendarMonth monthModel;
    private Context context;
    private final String[] monthSubtitles;
    private final CalendarMarker listener;
    private int selectedPosition = -1;
    /**
     * Read from preferences; the default of -1 equals LayoutParams.MATCH_PARENT.
     */
    private final int cellHeight;

    private SparseArray<Integer> dayPositions = new SparseArray<>();

    private String fontPath;

    public MonthGridAdapter(Context context, CalendarMonth month,
                            CalendarMarker markListener, String fontPath) {
        this.context = context;
        this.monthModel = month;
        this.fontPath = fontPath;
        listener = markListener;
        cellHeight = PreferenceHelper.getInstance().getIntPrefOr(
                this.context,
                this.context.getString(R.string.pref_cellheight_v2), -1);
        // The entry for the model's month is split on '-': the first part labels cells not flagged
        // as next month, and the second labels next-month cells.
        monthSubtitles = context.getResources()
                .getStringArray(R.array.month_subtitle)[monthModel.getMonth()]
                .split("-");

    }

    private void highlightSelected() {
        // The runnable reads selectedPosition when it runs 300 ms later, so after quick successive
        // clicks every pending runnable highlights the latest position.
        dayCells[selectedPosition].postDelayed(new Runnable() {
            @Override
            public void run() {
                dayCells[selectedPosition].setSelected(true);
                dayCells[selectedPosition].invalidate();

            }
        }, 300);

    }

    @Override
    public void onCellClick(int pos) {
        int oldPos;
        if (selectedPosition == -1) {
            selectedPosition = pos;
            highlightSelected();
            return;
        }
        oldPos = selectedPosition;
        selectedPosition = pos;
        highlightSelected();
        // The old cell is cleared at once, while the new one is highlighted after the delay;
        // clicking the same cell clears it and sets it again 300 ms later.
        dayCells[oldPos].setSelected(false);
        dayCells[oldPos].invalidate();

    }

    private int shakabdaYear(boolean isNextMonth) {
        // For 2024, months 0 to 2 give 1945, month 3 gives 1946 only for next-month cells, and
        // month 4 onward gives 1946.
        int year = monthModel.getYear() - 79;
        if ((monthModel.getMonth() >= 3 && isNextMonth) || monthModel.getMonth() >= 4) {
            return ++year;
        }
        return year;
    }

    private int sanYear(boolean isNextMonth) {
        // For 2024, months 0 to 7 give 1431, month 8 gives 1432 only for next-month cells, and
        // month 9 onward gives 1432.
        int year = monthModel.getYear() - 593;
        if ((monthModel.getMonth() >= 8 && isNextMonth) || monthModel.getMonth() >= 9) {
            return ++year;
        }
        return year;
    }


    //sets hijri dates and all CellData for the month grid
    public void setCellData(
            SparseArray<List<CellData>> cellDataMap) {
        int i;


        if (hijriCalendar != null && (hijriCalendar.getDays() != null)) {
            for (i = 0; i < 42; i++) {
                if (dayCells[i] != null && dayCells[i].isEnabled()) {
                    // Enabled cells index the hijri days by day number minus one, so the array
                    // must hold at least as many entries as the highest day shown.
                    dayCells[i].setHijriDate(hijriCalendar.getDays()[dayCells[i].getDay() - 1]);

                }
            }

        }

        //set cell data
        for (i = 0; i < cellDataMap.size(); i++) {
            int key = cellDataMap.keyAt(i);
            // Keys with no recorded position, or whose cell has not been created yet, are skipped.
            Integer cellIndex = dayPositions.get(key);
            if (cellIndex != null && dayCells[cellIndex] != null) {
                dayCells[cellIndex].setSpecials(cellDataMap.get(key));
            }

        }

    }

    private Panchang hijriCalendar;

    public void setHijriCalendar(Panchang hijriCalendar) {
        this.hijriCalendar = hijriCalendar;
    }

    public void markToday(int todayDate) {
        Integer pos = dayPositions.get(todayDate);
        if (pos != null) {
            dayCells[pos].setToday(true);
        }
    }

    @Override
    public int getCount() {
        return 42;
    }

    @Override
    public Object getItem(int i) {
        return dayCells[i];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        if (view == null || dayCells[index] == null) {
            // Positions from firstWeekday up to firstWeekday + daysInMonth - 1 belong to the
            // month: with firstWeekday 4 and 29 days, that is positions 4 to 32.
            boolean isCurrentMonth = (index >= monthModel.getFirstWeekday() && index < (monthModel
                    .getFirstWeekday() + monthModel.getDaysInMonth()));
            // A cell that is already built is returned as it is, whether or not a recycled view
            // was passed in.
            if (dayCells[index] != null) {
                return dayCells[index];
            }
            DayCell dayCell = new DayCell(context, monthModel, index, isCurrentMonth, fontPath);
            if (isCurrentMonth) {
                dayPositions.put(dayCell.getDay(), index);
            }
            dayCell.setSubtitleMonth(dayCell.isNextMonth() ? monthSubtitles[1] : monthSubtitles[0]);

            dayCell.setDefaultFontColor(PreferenceHelper.getInstance().isBlueTheme(context));
            dayCell.setFontFactor(PreferenceHelper.getInstance().getTextSizeIndex(context));

            dayCells[index] = dayCell;

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight);

            dayCells[index].setLayoutParams(layoutParams);

            //setup secondary year
            int shakabda = shakabdaYear(dayCell.isNextMonth());
            int san = sanYear(dayCell.isNextMonth());

            String secondaryYear = context.getString(R.string.shakabda) + " " +
                    BengaliDigits.formatInt(shakabda, context) + ","
                    + context.getString(R.string.san) + " "
                    + BengaliDigits.formatInt(san, context) + " "
                    + context.getString(R.string.saal);

            dayCells[index].setSecondaryYear(secondaryYear);

        }

        return dayCells[index];
    }
}
