/*
 * Shows one month as a grid and then fills its cells with stored day entries. onCreateView takes
 * the database from the Application and calls populateGrid. populateGrid builds the CalendarMonth
 * either from the Bengali calendar (CALBD) or from a month JSON record, then installs a
 * MonthGridAdapter and a click handler that opens the day. loadEvents later starts an AsyncTask
 * that groups CellData by day number into cellMap. applyCells then passes that map, and in CALBD
 * the hijri month, to the adapter on the main thread. Event loading depends on dayOfMonth, lastDay
 * and db being set during view creation, and dayMonthObjects acts as a load-once cache.
 */
package com.talmelio.v2.basecal.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talmelio.basecal.Application;
import com.talmelio.basecal.R;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.v2.basecal.widget.DayCell;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CellData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GridCalendarFragment extends BaseCalendarFragment {
    private GridView gridView;

    private MonthGridAdapter adapter;
    private Handler handler = new Handler();
    private CalendarDatabase db;
    /**
     * Maps a day number to the CellData shown on that day. Each background load replaces it with a
     * fresh map, and applyCells hands it to the adapter.
     */
    private SparseArray<List<CellData>> cellMap = new SparseArray<>();
    /**
     * Raw day entries from the database. It is null until the first load; after that, loadEvents
     * only redraws the grid and does not query again.
     */
    private Map<String, JSONObject> dayMonthObjects = null;

    private void populateGrid() {

        CalendarMonth monthModel;


        // CALBD months come from calendar arithmetic. Other builds need a stored month record and
        // get null when it is absent.
        if (useCalbdCalendar) {
            monthModel = createMonthModel();
        } else {

            monthModel = buildMonthFromDb();

        }
        // A null model leaves the fragment without an adapter, and applyCells and setSelectedDay
        // check for that.
        if (monthModel != null) {

            String[] mnlist = monthName.split("-");

            String name = englishMode ? DateCodec.getInstance().encodeCodeAlt(year, month) : DateCodec.getInstance().encodeYearMonth(year, month);

            // Name, week names, year and month are overwritten here even for the Bengali model.
            // The adapter therefore sees the fragment's year and month, not the Bengali indices
            // that createMonthModel set.
            monthModel.setName(name);

            monthModel.setWeekNames(mnlist);
            monthModel.setYear(year);
            monthModel.setMonth(month);

            adapter = new MonthGridAdapter(getContext(), monthModel, this, fontPath);


            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Disabled cells are not opened. The adapter marks the selection before the
                    // day screen is launched with the cell's own day and secondary texts.
                    if (view != null && view.isEnabled()) {
                        adapter.onCellClick(position);
                        DayCell cell = (DayCell) view;
                        openDay(cell.getDay(), month, year, cell.getSecondaryMonth(), cell.getSecondaryYear());
                    }
                }
            });


        }

    }


    /**
     * Returns null when db is not set, when no record exists under the encoded month name, or when
     * any field fails to read.
     */
    private CalendarMonth buildMonthFromDb() {
        if (db == null) {
            return null;
        }

        CalendarMonth cal = null;

        String name = englishMode ? DateCodec.getInstance().encodeCodeAlt(year, month) : DateCodec.getInstance().encodeYearMonth(year, month);
        // Each dataSpace has its own record key; an empty or null dataSpace uses the plain "month"
        // key.
        String key = !TextUtils.isEmpty(dataSpace) ? "month_" + dataSpace : "month";
        JSONObject monthJson = db.getJson(name, key);
        if (monthJson == null) {
            return null;
        }
        cal = new CalendarMonth();


        // The local-flavor resource decides whether the grid layout numbers come from the record
        // or from java.util.Calendar.
        if (getContext().getResources().getBoolean(R.bool.calendar_local_flavor)) {
            try {
                cal.setFirstWeekday((byte) monthJson.getInt("i"));
                cal.setDaysInMonth(CalendarCalculator.readPOffset(monthJson));
                cal.setPrevMonthDays(CalendarCalculator.readQOffset(monthJson));

            } catch (Exception e) {
                return null;
            }


        } else {
            // Column 0 is Sunday. In February 2024 the 1st is a Thursday, DAY_OF_WEEK 5, so
            // firstWeekday is 4 and daysInMonth is 29, and stepping back one day gives
            // prevMonthDays 31.
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DATE, 1);
            cal.setFirstWeekday((byte) (date.get(Calendar.DAY_OF_WEEK) - 1));
            cal.setDaysInMonth((byte) date.getActualMaximum(Calendar.DATE));
            date.add(Calendar.DATE, (-1));
            cal.setPrevMonthDays((byte) date.get(Calendar.DATE));

        }

        try {
            byte startDay = CalendarCalculator.readSOffset(monthJson);
            dayOfMonth = startDay;
            // In englishMode the start day is moved back by the first column to give the date in
            // the grid's first cell, the same shift createMonthModel makes.
            cal.setStartDay(englishMode ? (byte) (startDay - cal.getFirstWeekday()) : startDay);
            byte startIndex = CalendarCalculator.readTOffset(monthJson);
            cal.setStartIndex(startIndex);
            // With 30 days, startIndex 31 and a start day of 15, lastDay is 30 - 16 = 14.
            // loadHijriCells uses this value as the upper bound in the second Gregorian month.
            lastDay = cal.getDaysInMonth() - (startIndex - dayOfMonth);
            return cal;

        } catch (Exception e) {
            return null;
        }


    }


    /**
     * Collects entries for the two Gregorian months the displayed month spans, from dayOfMonth in
     * the first to lastDay in the second. Each entry is keyed by its position counted from the
     * start day.
     */
    private void loadHijriCells() {

        if (dayMonthObjects == null) {
            new AsyncTask<String, Void, Void>() {

                @Override
                protected Void doInBackground(String... arg0) {
                    // In CALBD the hijri month is rebuilt off the main thread so that applyCells
                    // can pass monthEvents to the adapter.
                    if (useCalbdCalendar) {
                        loadHijriMonth();
                    }
                    cellMap = new SparseArray<>();

                    int currentYear = CalendarCalculator.getInstance().toGregorianYear(year, month);
                    int currentMonth = CalendarCalculator.altMonthOffsets[month];

                    long startJD;
                    long endJD;


                    // Maps each month's character code to the year its day keys belong to, so each
                    // decoded key is dated in the right year.
                    SparseArray<Integer> yearByMonthCode = new SparseArray<>();
                    long endGap = 0;
                    int extraMonth;
                    String[] searchKeys = new String[2];
                    String[] monthKeys = new String[2];

                    boolean mixed = false;


                    //key generator
                    DateCodec codec = DateCodec.getInstance();

                    final String primaryPrefix = codec.pattern20(currentYear, currentMonth);
                    final String primaryMonth = codec.monthCodePattern(currentMonth);
                    startJD = codec.toDayKey(currentYear, currentMonth, dayOfMonth);
                    yearByMonthCode.put(codec.toCharCode(currentMonth), currentYear);
                    // December is the only month whose following month falls in the next year.
                    // endGap keeps the distance from the start day to December 31, and the year
                    // advances before the January code is stored.
                    if (currentMonth == 11) {
                        mixed = true;
                        endJD = codec.toDayKey(currentYear, 11, 31);
                        endGap = (endJD - startJD);
                        currentYear++;

                    }

                    extraMonth = (currentMonth + 1) % 12;
                    yearByMonthCode.put(codec.toCharCode(extraMonth), currentYear);
                    searchKeys[0] = primaryPrefix;
                    monthKeys[0] = primaryMonth;
                    searchKeys[1] = codec.pattern20(currentYear, extraMonth);
                    monthKeys[1] = codec.monthCodePattern(extraMonth);

                    String dayKey;

                    // The window ends at lastDay of the following month; entries outside startJD
                    // to endJD are skipped.
                    endJD = codec.toDayKey(currentYear, extraMonth, lastDay);

                    long jd;
                    int keyCode;
                    int extraYear = currentYear;
                    int extraMonthCode;
                    int index;

                    // Assigning the result here also marks the load as done for later loadEvents
                    // calls.
                    dayMonthObjects = db.getDayObjects(dataSpace, searchKeys, monthKeys);


                    for (Map.Entry<String, JSONObject> entry : dayMonthObjects.entrySet()) {
                        dayKey = entry.getKey();

                        // Keys starting with "22" are never placed on a day.
                        if (dayKey.startsWith("22")) {
                            continue;
                        }

                        jd = 0;
                        index = 0;

                        // "20" keys carry the month code at index 5 with the day number after it;
                        // "21" keys carry the month code at index 2 and the day from index 3.
                        if (dayKey.startsWith("20")) {
                            extraMonthCode = codec.charCodeAt(dayKey, 5);

                            // Codes for months other than the two searched are skipped.
                            if (yearByMonthCode.indexOfKey(extraMonthCode) < 0) {
                                continue;
                            }


                            extraYear = yearByMonthCode.get(extraMonthCode);
                            //month codes start at 'A'
                            extraMonth = extraMonthCode - 65;
                            index = codec.parseTrailingNumber(dayKey, 5);
                            jd = codec.toDayKey(extraYear, extraMonth, index);

                            if (!(jd >= startJD && jd <= endJD)) {
                                continue;
                            }


                        } else if (dayKey.startsWith("21")) {

                            extraMonthCode = codec.charCode(dayKey.toCharArray()[2]);


                            if (yearByMonthCode.indexOfKey(extraMonthCode) < 0) {
                                continue;
                            }


                            extraYear = yearByMonthCode.get(extraMonthCode);
                            extraMonth = extraMonthCode - 65;
                            index = Integer.valueOf(dayKey.substring(3));
                            jd = codec.toDayKey(extraYear, extraMonth, index);
                            if (!(jd >= startJD && jd <= endJD)) {
                                continue;
                            }
                        }

                        // The start day gets keyCode 1, and later days count up from there.
                        keyCode = (int) (jd - startJD) + 1;

                        // When the window crosses into January and the difference from startJD
                        // exceeds 300, the position is recomputed from endGap. With endGap 16
                        // (December 15 to 31), January 3 becomes 16 + 3 + 1 = 20, the same as
                        // counting the days one by one.
                        if (mixed && keyCode > 300) {
                            keyCode = ((int) (endGap + index)) + 1;
                        }

                        // The "m" array lists cell codes; each is resolved through db.getCell, and
                        // codes that return null are dropped.
                        List<String> codes = db.jsonArrayToList(entry.getValue(), "m");
                        if (codes != null && codes.size() > 0) {
                            List<CellData> existing = null;
                            Iterator<String> itr = codes.iterator();
                            String code;

                            List<CellData> cells = new ArrayList<>();
                            while (itr.hasNext()) {
                                code = itr.next();

                                CellData cell = db.getCell(code);

                                if (cell != null) {
                                    // Cells with a positive getY appear only from that year on,
                                    // counted in the year of their own day; cells with Y <= 0
                                    // always appear.
                                    if (cell.getY() <= 0
                                            || extraYear >= cell.getY()) {
                                        cells.add(cell);
                                    }
                                }

                            }


                            if (cells.size() > 0) {
                                // Several keys can land on the same day, so their cells are
                                // appended to one list rather than replacing it.
                                if ((existing = cellMap.get(keyCode)) != null) {
                                    existing.addAll(cells);
                                } else {
                                    cellMap.put(keyCode, cells);
                                }

                            }
                        }


                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {

                    // onPostExecute runs on the main thread, where the adapter and its views may
                    // be touched.
                    applyCells();

                }

            }.execute("");
        } else {

            // Once the entries are loaded they are not fetched again; the grid is only redrawn.
            gridView.invalidateViews();

        }

    }

    /**
     * Loads a single month's entries, each keyed directly by the day number in its key; this path
     * is used outside englishMode, where year and month are already Gregorian.
     */
    private void loadGregorianCells() {
        if (dayMonthObjects == null) {
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    cellMap = new SparseArray<>();

                    String keyPrefix = DateCodec.getInstance().pattern20(year, month);
                    String keyMonth = DateCodec.getInstance().monthCodePattern(month);

                    dayMonthObjects = db.getDayObjects(keyPrefix, keyMonth, dataSpace);

                    int keyCode;
                    for (Map.Entry<String, JSONObject> entry : dayMonthObjects.entrySet()) {
                        String dayKey = entry.getKey();

                        if (dayKey.startsWith("22")) {
                            continue;
                        }

                        // "20" keys hold the day from index 6 and all others from index 3;
                        // Integer.valueOf needs that remainder to be digits only.
                        keyCode = dayKey.startsWith("20") ? Integer.valueOf(dayKey.substring(6)) : Integer.valueOf(dayKey.substring(3));


                        List<String> codes = db.jsonArrayToList(entry.getValue(), "m");
                        if (codes != null && codes.size() > 0) {
                            List<CellData> existing = null;
                            Iterator<String> itr = codes.iterator();
                            String code;

                            List<CellData> cells = new ArrayList<>();
                            while (itr.hasNext()) {
                                code = itr.next();

                                CellData cell = db.getCell(code);

                                if (cell != null) {
                                    // Unlike the two-month load, the year filter here compares
                                    // against the fragment's own year.
                                    if (cell.getY() <= 0
                                            || year >= cell.getY()) {
                                        cells.add(cell);
                                    }
                                }

                            }


                            if (cells.size() > 0) {
                                if ((existing = cellMap.get(keyCode)) != null) {
                                    existing.addAll(cells);
                                } else {
                                    cellMap.put(keyCode, cells);
                                }

                            }
                        }

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void r) {
                    applyCells();
                }
            }.execute("");
        } else {
            gridView.invalidateViews();
        }

    }


    private void applyCells() {
        // Results are dropped when isAdded() is false, when getActivity() is null or finishing, or
        // when no adapter was built for a month missing from the database.
        if (isAdded() && getActivity() != null
                && !getActivity().isFinishing() && adapter != null) {
            // setHijriCalendar has to come first because setCellData reads the hijri month while
            // it fills the cells.
            if (useCalbdCalendar) {
                adapter.setHijriCalendar(monthEvents);
            }

            adapter.setCellData(cellMap);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {


        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.calendar_fragment_v2, container,
                false);

        gridView = (GridView) v.findViewById(R.id.cal_grid);
        gridView.setVisibility(View.VISIBLE);

        // db must be set before populateGrid, because buildMonthFromDb returns null without it and
        // the background loads read it later.
        Application application = ((Application) getActivity().getApplication());
        db = application.getDatabase();


        //populate the GridView
        populateGrid();


        return v;
    }

    @Override
    public void loadEvents() {
        // englishMode selects the two-month window keyed from the start day; otherwise day keys
        // map straight to day numbers.
        if (englishMode) {
            loadHijriCells();
        } else {
            loadGregorianCells();
        }

    }

    @Override
    public boolean isReady() {
        return isVisible();
    }

    @Override
    public void setSelectedDay(int day) {
        // No adapter exists when populateGrid found no month data.
        if (adapter != null) adapter.markToday(day);

    }




    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears mChildFragmentManager by reflection after super.onDetach(). If that field name is
            // absent or not accessible, a RuntimeException is thrown.
            Field childFragmentManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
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


}
