/*
 * Builds one month's page: a CalendarMonth is made from the calendar database and handed to a
 * CalendarAdapter in a RecyclerView when the view is created. loadEvents then picks one of two
 * background loaders, which turn database day entries into per-position event lists and day lists.
 * On the main thread updateCells passes them to the adapter, builds the legend and reports both to
 * the listener. createCalendarData must run before loading, because it sets dayOfMonth and
 * lastDay, which bound the search window of loadHijriEvents. Once eventsByKey is filled, later
 * loads only report again. A tap on a cell opens that day after a short delay.
 */
package com.talmelio.v2.basecal.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.Application;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.basecal.model.CodedLabel;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.v2.basecal.widget.SpecialEventCell;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CellData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CalendarFragment extends BaseCalendarFragment implements View.OnClickListener {


    /**
     * Created with the fragment; used only to post the delayed day opening from onClick.
     */
    private Handler handler = new Handler();

    /**
     * Null means events were never loaded; once set, loadEvents skips the database and only
     * reports to the listener again.
     */
    private Map<String, JSONObject> eventsByKey = null;

    private RecyclerView calendarList;
    private RecyclerView.LayoutManager layoutManager;
    private CalendarAdapter adapter;

    /**
     * Event lists keyed by adapter position; each background load replaces it with a new array
     * before filling it.
     */
    private SparseArray<List<CellData>> specialDays = new SparseArray<>();
    private List<Integer> bibahDays = new ArrayList<>(0);
    private List<Integer> bibahExtraDays = new ArrayList<>(0);
    private List<Integer> annoDays = new ArrayList<>(0);
    /**
     * Legend codes 1, 2, 4 and 8 here match the flags the adapter sets on cells; the list stays
     * empty until updateCells runs, which keeps notifyCalendarCallback silent until then.
     */
    private List<CodedLabel> legendItems = new ArrayList<>(0);
    private CalendarDatabase calendarDatabase;

    /**
     * Returns null when there is no database, no month object, or an unreadable field, and
     * buildAdapter then builds no adapter.
     */
    private CalendarMonth createCalendarData() {
        if (calendarDatabase == null) return null;
        String code;
        if (englishMode) code = DateCodec.getInstance().encodeCodeAlt(year, month);
        else code = DateCodec.getInstance().encodeYearMonth(year, month);
        String monthCnfKey;
        // The month config key gets the data space as a suffix when one is set, for example
        // "month_x" instead of "month".
        if (!TextUtils.isEmpty(dataSpace)) {
            monthCnfKey = "month" + "_" + dataSpace;
        } else {
            monthCnfKey = "month";
        }
        JSONObject monthObj = calendarDatabase.getJson(code, monthCnfKey);
        if (monthObj == null) return null;

        CalendarMonth calendarData = new CalendarMonth();
        // In the local flavor the weekday offset and month lengths come from the month JSON; a
        // missing "i" or offset throws, and null is returned.
        if (getContext().getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor)) {
            try {
                calendarData.setFirstWeekday((byte) monthObj.getInt("i"));
                calendarData.setDaysInMonth(CalendarCalculator.readPOffset(monthObj));
                calendarData.setPrevMonthDays(CalendarCalculator.readQOffset(monthObj));
            } catch (Exception e) {
                return null;
            }
        } else {
            // Otherwise the values come from java.util.Calendar with a 0-based month: February
            // 2024 starts on a Thursday, so DAY_OF_WEEK 5 gives 4, the length is 29, and one day
            // back is 31 January, giving 31 for the previous month.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, 1);

            calendarData.setFirstWeekday((byte) (cal.get(Calendar.DAY_OF_WEEK) - 1));
            calendarData.setDaysInMonth((byte) cal.getActualMaximum(Calendar.DATE));
            cal.add(Calendar.DATE, -1);
            calendarData.setPrevMonthDays((byte) cal.get(Calendar.DATE));
        }
        byte startDay;
        try {
            startDay = CalendarCalculator.readSOffset(monthObj);
            calendarData.setStartDay(startDay);
            // dayOfMonth keeps the raw startDay before the englishMode shift. Event loading uses it as
            // the first day of the search window.
            dayOfMonth = startDay;

            // The adapter adds firstWeekday back to startDay, so in englishMode a cell's secondary
            // day is the raw startDay plus its position; otherwise the offset is counted twice.
            if (englishMode) {
                calendarData.setStartDay((byte) (startDay -
                        calendarData.getFirstWeekday()));
            }
            byte end = CalendarCalculator.readTOffset(monthObj);
            calendarData.setStartIndex(end);
            // With 30 days, end 31 and startDay 15, lastDay is 30 - 16 = 14, the last day searched
            // in the second Gregorian month.
            lastDay = calendarData.getDaysInMonth() - (end - dayOfMonth);
        } catch (Exception e) {
            return null;
        }
        return calendarData;
    }


    private void loadHijriEvents() {
        // Runs the load off the main thread and reports through updateCells; when events are
        // already loaded, it only reports the existing legend again.
        if (eventsByKey == null) {
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String[] params) {
                    if (useCalbdCalendar) loadHijriMonth();
                    specialDays = new SparseArray<>();
                    // The page month is mapped to a Gregorian year and a starting month; the
                    // search then covers that month from dayOfMonth and the next month up to
                    // lastDay.
                    int gYear = CalendarCalculator.getInstance().toGregorianYear(year, month);
                    int gregMonthStart = CalendarCalculator.altMonthOffsets[month];
                    // gregorian year of each searched month, keyed by the month's char code
                    SparseArray<Integer> monthMap = new SparseArray<>();
                    String[] searchKeys = new String[2];
                    String[] monthKeys = new String[2];
                    DateCodec dateCodec = DateCodec.getInstance();
                    searchKeys[0] = dateCodec.pattern20(gYear, gregMonthStart);
                    monthKeys[0] = dateCodec.monthCodePattern(gregMonthStart);
                    long startDay = dateCodec.toDayKey(gYear, gregMonthStart, dayOfMonth);
                    // Entries name their month by a char code, so each code is mapped to the year
                    // it was searched under.
                    monthMap.put(dateCodec.toCharCode(gregMonthStart), gYear);
                    long wrapOffset;
                    boolean isWrapping;
                    // December wraps into January of the next year. wrapOffset is the day count
                    // from startDay to 31 December, and gYear stays incremented for the January
                    // keys below.
                    if (gregMonthStart == 11) {
                        wrapOffset = dateCodec.toDayKey(gYear, 11, 31) - startDay;
                        gYear++;
                        isWrapping = true;
                    } else {
                        isWrapping = false;
                        wrapOffset = 0L;
                    }
                    // Wraps December (11) to January (0).
                    int gMonth = (gregMonthStart + 1) % 12;
                    monthMap.put(dateCodec.toCharCode(gMonth), gYear);
                    searchKeys[1] = dateCodec.pattern20(gYear, gMonth);
                    monthKeys[1] = dateCodec.monthCodePattern(gMonth);
                    long endDay = dateCodec.toDayKey(gYear, gMonth, lastDay);
                    String month22Code;
                    if (englishMode) {
                        month22Code = dateCodec.code22Alt(year, month);
                    } else {
                        month22Code = dateCodec.code22(year, month);
                    }

                    // One query returns the day entries of both months plus the month-wide "22"
                    // entry, keyed by their string keys.
                    eventsByKey = calendarDatabase.getDayObjects(dataSpace,
                            searchKeys,
                            monthKeys,
                            month22Code);
                    for (Map.Entry<String, JSONObject> ev : eventsByKey.entrySet()) {

                        String dayKey = ev.getKey();
                        // The "22" entry carries no events, only the lists of marked days for
                        // bibah, extra marriage and annoprason.
                        if (dayKey.startsWith("22")) {
                            JSONObject obj = ev.getValue();
                            bibahDays = calendarDatabase.jsonArrayToList(obj, "bbh");
                            bibahExtraDays = calendarDatabase.jsonArrayToList(obj, "bbhex");
                            annoDays = calendarDatabase.jsonArrayToList(obj, "anno");
                            continue;
                        }
                        long dayNum;
                        int gday;
                        int eventYear = gYear;
                        // For "20" keys the month char sits at index 5 and the day follows it;
                        // days outside the start/end window are dropped.
                        if (dayKey.startsWith("20")) {
                            int monthCode = dateCodec.charCodeAt(dayKey, 5);
                            eventYear = monthMap.get(monthCode);
                            gday = dateCodec.parseTrailingNumber(dayKey, 5);
                            // month char codes start at 'A' (65)
                            dayNum = dateCodec.toDayKey(eventYear, monthCode - 65, gday);
                            if (dayNum < startDay || dayNum > endDay) {
                                continue;
                            }
                        } else if (dayKey.startsWith("21")) {
                            // For "21" keys the month char sits at index 2 and the day number
                            // starts at index 3.
                            int monthCode = dateCodec.charCode(dayKey.toCharArray()[2]);
                            eventYear = monthMap.get(monthCode);
                            gday = Integer.valueOf(dayKey.substring(3));
                            dayNum = dateCodec.toDayKey(eventYear, monthCode - 65, gday);
                            if (dayNum < startDay || dayNum > endDay) {
                                continue;
                            }
                        } else {
                            // Any other key gets day number 0, and its position is computed from
                            // that value.
                            gday = 0;
                            dayNum = 0L;
                        }

                        // Positions count from the window start, so the first searched day lands
                        // in row 0.
                        int dayStart = (int) (dayNum - startDay);
                        // In a December window, a difference above 300 is replaced by wrapOffset +
                        // gday: starting on 16 December, wrapOffset is 15, so 1 January lands at
                        // 16 and 3 January at 18.
                        if (isWrapping && dayStart > 300) {
                            dayStart = (int) (wrapOffset + gday);
                        }
                        List<String> codesMap = calendarDatabase
                                .jsonArrayToList(ev.getValue(), "m");
                        if (codesMap != null && codesMap.size() > 0) {
                            List<CellData> cellDatas = new ArrayList<>();
                            for (String val : codesMap) {
                                CellData cell = calendarDatabase.getCell(val);
                                // An entry with getY() above 0 is kept only when the year of its
                                // day is at least that value.
                                if (cell != null && (cell.getY() <= 0 || eventYear >= cell.getY())) {
                                    cellDatas.add(cell);
                                }
                            }
                            // Several entries can hit one position, so their lists are merged
                            // instead of replaced.
                            if (cellDatas.size() > 0) {
                                if (specialDays.get(dayStart) != null) {
                                    specialDays.get(dayStart).addAll(cellDatas);
                                } else {
                                    specialDays.put(dayStart, cellDatas);
                                }
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void val) {
                    updateCells();
                }
            }.execute("");
        } else
            notifyCalendarCallback();
    }

    /**
     * Fetches the given month's events from the database
     */
    private void loadGregorianEvents() {
        // Searches only the page's own month; the position is the day number minus one, so no
        // window or wrapping is needed.
        if (eventsByKey == null) {
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String[] params) {
                    specialDays = new SparseArray<>();
                    DateCodec dateCodec = DateCodec.getInstance();
                    String searchKeyEng = dateCodec.pattern20(year, month);
                    String searchKeyMonth = dateCodec.monthCodePattern(month);
                    String month22Code;
                    if (englishMode) month22Code = dateCodec.code22Alt(year, month);
                    else month22Code = dateCodec.code22(year, month);
                    eventsByKey = calendarDatabase.getDayObjects(searchKeyEng,
                            searchKeyMonth, month22Code,
                            dataSpace);

                    for (Map.Entry<String, JSONObject> ev : eventsByKey.entrySet()) {
                        String dayKey = ev.getKey();
                        // Only the bibah list is read in this path, so the extra-marriage and
                        // annoprason lists keep the values they already had.
                        if (dayKey.startsWith("22")) {
                            JSONObject obj = ev.getValue();
                            bibahDays = calendarDatabase.jsonArrayToList(obj, "bbh");
                        } else {
                            int day;
                            if (dayKey.startsWith("20")) {
                                // "20" keys carry the day from index 6 on; every other key is
                                // parsed from index 3, and a non-numeric tail throws
                                // NumberFormatException.
                                day = Integer.valueOf(dayKey.substring(6));
                            } else {
                                day = Integer.valueOf(dayKey.substring(3));
                            }
                            List<String> codesMap = calendarDatabase
                                    .jsonArrayToList(ev.getValue(), "m");
                            if (codesMap == null || codesMap.size() <= 0)
                                continue;
                            List<CellData> cellDatas = new ArrayList<>();
                            for (String val : codesMap) {
                                CellData cell = calendarDatabase.getCell(val);
                                if (cell == null) continue;
                                // Entries with a positive minimum year are skipped for earlier
                                // page years, for example a minimum of 2020 on a 2019 page.
                                if (cell.getY() > 0 && year < cell.getY()) {
                                    continue;
                                }
                                cellDatas.add(cell);
                            }
                            if (cellDatas.size() > 0) {
                                if (specialDays.get(day - 1) != null) {
                                    specialDays.get(day - 1).addAll(cellDatas);
                                } else {
                                    specialDays.put(day - 1, cellDatas);
                                }
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void val) {
                    updateCells();
                }
            }.execute("");
        } else
            notifyCalendarCallback();
    }

    /**
     * Can run after the fragment was removed, since it follows a background task; isAdded guards
     * the getString calls.
     */
    private void updateCells() {
        // Nothing is shown when no adapter was built, for a month missing from the database.
        if (isAdded() && adapter != null) {
            if (useCalbdCalendar)
                adapter.setHijri(monthEvents);
            // The legend is rebuilt from scratch each time: code 1 always, then 2, 4 and 8 only
            // when their data is present.
            legendItems.clear();
            legendItems.add(new CodedLabel(getString(AppResourceIds.string.all_days), (byte) 1));
            if (specialDays.size() > 0)
                legendItems.add(new CodedLabel(getString(AppResourceIds.string.title_special_day),
                        (byte) 2));
            if (!bibahDays.isEmpty() || !bibahExtraDays.isEmpty())
                legendItems.add(new CodedLabel(getString(AppResourceIds.string.bibah), (byte) 4));
            if (annoDays.size() > 0)
                legendItems.add(new CodedLabel(getString(AppResourceIds.string.title_annoprason), (byte) 8));
            // The extra-marriage list fills the adapter's marriageDays slot.
            adapter.setEvents(specialDays, bibahDays, bibahExtraDays, annoDays);
            notifyCalendarCallback();
        }
    }

    private void notifyCalendarCallback() {
        if (listener != null) {
            // An empty legend means updateCells has not run yet, so nothing is reported before the
            // first load finishes.
            if (legendItems.size() != 0)
                listener.onDaysLoaded(legendItems, adapter);
        }
    }

    private void buildAdapter() {
        CalendarMonth monthModel;
        boolean hijri;
        // When the default app code is "CALBD" the model comes from createMonthModel and hijri
        // data is attached; otherwise createCalendarData is used.
        if ("CALBD".equalsIgnoreCase(getContext().getString(AppResourceIds.string.default_app_code))) {
            monthModel = this.createMonthModel();
            hijri = true;
        } else {
            monthModel = this.createCalendarData();
            hijri = false;
        }
        if (monthModel == null) return;
        // The month title is split on "-"; the adapter shows the first part for the page's own
        // days and the second part for days past startIndex.
        String[] weekNames = monthName.split("-");
        String calendarKey;
        if (englishMode) calendarKey = DateCodec.getInstance().encodeCodeAlt(year, month);
        else calendarKey = DateCodec.getInstance().encodeYearMonth(year, month);
        monthModel.setName(calendarKey);
        monthModel.setWeekNames(weekNames);
        monthModel.setYear(year);
        monthModel.setMonth(month);

        // englishMode becomes the adapter's showHijri flag, and this fragment handles cell clicks.
        adapter = new CalendarAdapter(getContext(), monthModel, fontPath, englishMode, this);
        if (hijri) adapter.setHijri(monthEvents);
        calendarList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        ViewGroup view = (ViewGroup) inflater.inflate(AppResourceIds.layout.calendar_fragment_v2, container, false);
        calendarList = (RecyclerView) view.findViewById(AppResourceIds.id.cal_list);
        calendarList.setVisibility(View.VISIBLE);
        calendarList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        calendarList.setLayoutManager(layoutManager);


        // The database must be set before buildAdapter, because createCalendarData returns null
        // without it.
        calendarDatabase = ((Application) getActivity()
                .getApplication()).getDatabase();

        buildAdapter();
        return view;
    }

    @Override
    public void loadEvents() {
        if (englishMode) {
            loadHijriEvents();
        } else
            loadGregorianEvents();
    }

    @Override
    public boolean isReady() {
        // The page counts as ready only while it is visible.
        return isVisible();
    }

    @Override
    public void setSelectedDay(int day) {
        // No adapter exists when buildAdapter found no month data.
        if (adapter != null) adapter.setToday(day);
    }

    @Override
    public void onDetach() {
        // After the normal detach, the support Fragment's private mChildFragmentManager field is
        // set to null; if the field is not found or cannot be set, a RuntimeException is thrown.
        super.onDetach();
        // clears the support fragment's field mChildFragmentManager through reflection
        try {
            Field childFragmentManager = android.support.v4.app.Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Only day cells react; the day's page opens 300 ms later with the cell's day and labels,
        // plus the fragment's month and year.
        if (view instanceof SpecialEventCell) {
            final SpecialEventCell cell = (SpecialEventCell) view;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openDay(cell.getDay(), month, year,
                            cell.getSecondaryMonthText(), cell.getSecondaryYear());
                }
            }, 300);
        }
    }
}
