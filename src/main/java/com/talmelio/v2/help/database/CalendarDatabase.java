/*
 * Serves calendar data read from a single SQLite database whose rows hold JSON text, returning it
 * as org.json objects, Gson models or id lists. Callers first obtain the shared instance through
 * getInstance, which keeps it only once a readable database opens. Lookups by id pass through an
 * LRU of parsed JSON, loadHolidays keeps its first result for every later call, and getCell
 * answers only after loadCells has filled the cell map. Day lookups combine rows from an
 * obj_store_day table, optionally suffixed by an event or service name, with rows from
 * obj_store_static.
 */
package com.talmelio.v2.help.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.talmelio.calendarcommonhelper.AppResources;
import com.talmelio.calendarcommonhelper.database.DatabaseHelper;
import com.talmelio.calendar.panchang.Muhurta;
import com.talmelio.v2.help.database.cache.SparseTables;
import com.talmelio.v2.help.format.DateLabeler;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.v2.help.database.model.CellData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDatabase extends DatabaseHelper {

    /**
     * Set only by getInstance after the readable database opened; while it stays null, each
     * getInstance call tries to build a new helper again.
     */
    private static CalendarDatabase instance;
    /**
     * Filled by the first loadHolidays call and then returned unchanged, whatever labeler or date
     * later calls pass.
     */
    private SparseTables cachedHolidays;
    /**
     * Holds at most 30 parsed rows, keyed by id followed by event, so id "12" with event "month"
     * is stored under "12month". A null event adds the text "null" to the key.
     */
    private LruCache<String, JSONObject> objectCache = new LruCache<>(30);
    /**
     * Filled only by loadCells, keyed by obj_store_data ids that start with 'D'; entries are never
     * removed.
     */
    private Map<String, CellData> cells = new HashMap<>();
    private Gson gson = new Gson();

    /**
     * Takes the database name and schema version from app resources before calling initialize() on
     * the parent helper.
     */
    private CalendarDatabase(final Context context) {
        super(context, context.getString(AppResources.StringIds.dbname),
                null, context.getResources().getInteger(AppResources.IntegerIds.db_version));
        initialize();
    }

    /**
     * Only the context given on the first successful call is used; later contexts are ignored once
     * instance is set.
     */
    public static CalendarDatabase getInstance(final Context context) {
        if (null == instance) {
            CalendarDatabase database = new CalendarDatabase(context);
            if (database.getReadableDatabase() == null) return null;
            instance = database;
        }
        return instance;
    }

    /**
     * Returns the data column of the first matching row parsed as JSON. It returns null when no
     * row matches, when the text is not valid JSON, or when the query itself throws; that last
     * case is reported to Crashlytics. The cursor is closed before parsing, so a parse failure
     * leaves nothing open.
     */
    private JSONObject queryJson(final String id, final String event) {
        try {
            SQLiteDatabase dbase = getReadableDatabase();
            // An empty or null event reads obj_store; event "month" reads obj_store_month.
            String query = "SELECT data FROM obj_store" + (TextUtils.isEmpty(event) ? "" : "_" + event)
                    + " WHERE _id=?";
            Cursor cursor = dbase.rawQuery(query, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                String val = cursor.getString(0);
                cursor.close();
                try {
                    return new JSONObject(val);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    public SparseTables loadHolidays(DateLabeler labeler, Calendar today) {
        // Later calls skip the query entirely, so the passed-holiday count stays tied to the date
        // of the first call.
        if (cachedHolidays != null) return cachedHolidays;

        // A date filter is added only when today falls in 2018 or 2019; in any other year every
        // holiday row is read.
        String date = "";
        if (today.get(Calendar.YEAR) == 2018) {
            date = "WHERE hl.hdate >= '2018-01-01'";
        } else if (today.get(Calendar.YEAR) == 2019) {
            date = "WHERE hl.hdate >= '2019-01-01'";
        }

        String sql = "SELECT hl._id,hl.hdate,hl.data_id,ods.data " +
                "FROM holidays hl JOIN obj_store_data ods ON ods._id=hl.data_id " + date + " ORDER by hl.hdate;";

        SQLiteDatabase dbase = getReadableDatabase();
        SparseArray<String> hols = new SparseArray<>();
        SparseArray<String> dates = new SparseArray<>();
        Cursor cursor = dbase.rawQuery(sql, null);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Counts rows dated on or before today. Because rows come in date order, this is also the
        // index of the first upcoming holiday.
        int passedHolidays = 0;

        int year = today.get(Calendar.YEAR);
        int yDay = today.get(Calendar.DAY_OF_YEAR);

        SparseIntArray specialHols = new SparseIntArray();
        // Shared index for the three sparse arrays, so entry i in each one describes the same
        // holiday. It advances only after all three puts succeed, so a failing row is skipped and
        // any partial entry it left is overwritten by the next row.
        int index = 0;
        while (cursor.moveToNext()) {
            try {
                String hDate = cursor.getString(1);
                Date date1 = sdf.parse(hDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date1);

                int holidayYear = cal.get(Calendar.YEAR);
                int holidayDay = cal.get(Calendar.DAY_OF_YEAR);
                // A holiday counts as passed when its date is not later than today's.
                if (holidayYear < year || (holidayYear == year && holidayDay <= yDay)) passedHolidays++;

                String key = cursor.getString(2);
                String value = cursor.getString(3);
                hols.put(index, key);
                // Reads the number after "hc": by string splitting instead of JSON parsing. For
                // {"a":1,"hc":3} the text after the key is "3}", the comma split keeps "3}", and
                // removing '}' leaves 3; for {"hc":2,"b":1} the comma split gives 2. A row without
                // the key gets 0, and a non-numeric value throws, so that row is skipped.
                int chinaHol = value.contains("\"hc\":") ? Integer.valueOf(
                        value.split("\"hc\":")[1].split(",")[0].replace("}", "")) : 0;
                dates.put(index, labeler.format(cal));
                specialHols.put(index, chinaHol);
                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        SparseTables tables = new SparseTables();
        tables.setHolidays(hols);
        tables.setDates(dates);
        tables.setSpecialHolidays(specialHols);
        tables.setPassedHolidays(passedHolidays);
        cachedHolidays = tables;
        return tables;
    }

    // first id starting with '0' in the month table and the number of such ids
    public CalMeta loadMeta(String ext){
        // An empty or null ext reads obj_store_month; ext "x" reads obj_store_month_x.
        String hash=( TextUtils.isEmpty(ext) ? "" : "_" + ext ) ;
        SQLiteDatabase dbase = getReadableDatabase();
        String query = "SELECT * FROM obj_store_month" + hash+ " WHERE _id LIKE'0%' ORDER BY _id ASC LIMIT 1";
        Cursor cursor = dbase.rawQuery(query, null);
        // Column 0 of the lowest matching row becomes the start day; it is null when no id begins
        // with '0'.
        String startDay = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        query = "SELECT COUNT(*) FROM obj_store_month"  + hash+ " WHERE _id LIKE '0%'";
        cursor = dbase.rawQuery(query, null);
        // Yields 0 when there are no matching rows.
        int numOfDays = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        
        return new  CalMeta(startDay, numOfDays);
    }

    /**
     * Goes through the getJson cache, then serialises the JSON back to text so Gson can map it
     * onto cls. It returns null when no row exists.
     */
    public <T> T getObject(String id, String tableSuffix, Class<T> cls) {
        JSONObject json = getJson(id, tableSuffix);
        if (json != null) {
            return gson.fromJson(json.toString(), cls);
        }
        return null;
    }

    public List<Muhurta> getEventTimes(int year, int dayOfYear) {
        List<Muhurta> times = new ArrayList<>();
        // Pattern is year, then dayOfYear padded to three digits, then a wildcard: year 2024 with
        // dayOfYear 5 gives "2024005%".
        String id = year + String.format(Locale.ENGLISH, "%03d", dayOfYear) + "%";
        SQLiteDatabase dbase = getReadableDatabase();
        // LIKE with the trailing '%' matches every id that begins with the year and day prefix, so
        // a single day can yield several rows.
        String query = "SELECT * FROM obj_tx  WHERE _id LIKE '" + id + "'";
        Cursor cursor = dbase.rawQuery(query, null);
        // Any failure, such as a value of exactly two characters where tp[2] is out of range, ends
        // the loop silently. The entries already added are still returned.
        try {
            while (cursor.moveToNext()) {
                String value = cursor.getString(1);
                Muhurta muhurta = new Muhurta();
                // first char holds the index offset by 201, the next two the duration parts offset by 200
                char[] tp = value.toCharArray();
                int type = tp[0];
                // A one-character value marks a special entry that has an index but no duration.
                if (tp.length == 1) {
                    muhurta.setSpecial(true);
                    muhurta.setIndex(type - 201);
                } else {
                    muhurta.setIndex(type - 201);
                    // For character codes 202, 201 and 230, the index is 1, minutes is 60 * 1 =
                    // 60, degrees is 30, and the duration is (60 + 30) * 24 = 2160.
                    int minutes = 60 * (tp[1] - 200);
                    int degrees = tp[2] - 200;
                    muhurta.setDuration((minutes + degrees) * 24);
                }
                times.add(muhurta);
            }
        } catch (Exception e) {
        }
        cursor.close();
        return times;
    }

    /**
     * Collects the "m" arrays from up to two day rows and up to two static rows. Day rows come
     * first, and duplicates are kept. It then drops every id found in ignore, which must not be
     * null because Arrays.asList needs an array.
     */
    public List<String> getDayIds(String firstDb, String secondDb, String yearlyDb,
                                  String lunarToDb, String[] ignore, String service) {
        List<String> ignoreArray = Arrays.asList(ignore);
        List<String> ids = new ArrayList<>();
        SQLiteDatabase dbase = getReadableDatabase();
        String query = "SELECT _id,data FROM obj_store_day" + (TextUtils.isEmpty(service) ? "" : "_" + service)
                + " WHERE _id=? OR _id=?";
        Cursor cursor = dbase.rawQuery(query, new String[]{String.valueOf(firstDb), String.valueOf(secondDb)});
        while (cursor.moveToNext()) {
            try {
                JSONObject js = new JSONObject(cursor.getString(1));
                // A row without an "m" array adds nothing, since jsonArrayToList then returns an
                // empty list.
                ids.addAll(jsonArrayToList(js, "m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        query = "SELECT _id,data FROM obj_store_static WHERE _id=? OR _id=?";
        cursor = dbase.rawQuery(query, new String[]{String.valueOf(yearlyDb), String.valueOf(lunarToDb)});
        while (cursor.moveToNext()) {
            try {
                JSONObject js = new JSONObject(cursor.getString(1));
                ids.addAll(jsonArrayToList(js, "m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // The ignore filter runs only when something was found; an empty result is returned as it
        // is.
        if (ids.size() > 0) {
            List<String> idsToLoad = new ArrayList<>();
            for (String id : ids) {
                if (!ignoreArray.contains(id)) idsToLoad.add(id);
            }
            return idsToLoad;
        }
        return ids;
    }

    /**
     * Same flow as the four-id overload, but with one day id and one static id.
     */
    public List<String> getDayIds(String dayDb, String yearlyDb, String[] ignore, String event) {
        List<String> ignoreArray = Arrays.asList(ignore);
        List<String> ids = new ArrayList<>();
        SQLiteDatabase dbase = getReadableDatabase();
        String query = "SELECT _id,data FROM obj_store_day" + (TextUtils.isEmpty(event) ? "" : "_" + event)
                + " WHERE _id=?";
        Cursor cursor = dbase.rawQuery(query, new String[]{String.valueOf(dayDb)});
        while (cursor.moveToNext()) {
            try {
                JSONObject js = new JSONObject(cursor.getString(1));
                ids.addAll(jsonArrayToList(js, "m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        query = "SELECT _id,data FROM obj_store_static WHERE _id=?";
        cursor = dbase.rawQuery(query, new String[]{String.valueOf(yearlyDb)});
        while (cursor.moveToNext()) {
            try {
                JSONObject js = new JSONObject(cursor.getString(1));
                ids.addAll(jsonArrayToList(js, "m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        if (ids.size() > 0) {
            List<String> idsToLoad = new ArrayList<>();
            for (String id : ids) {
                if (!ignoreArray.contains(id)) idsToLoad.add(id);
            }
            return idsToLoad;
        }
        return ids;
    }

    /**
     * Elements are added as whatever JSONArray holds and cast to T without a runtime check. A
     * missing key or a non-array value yields an empty list, and a failure partway through keeps
     * the elements read so far.
     */
    public <T> List<T> jsonArrayToList(JSONObject object, String name) {
        List<T> ids = new ArrayList<>();
        try {
            JSONArray array = object.getJSONArray(name);
            for (int i = 0; i < array.length(); i++) {
                ids.add((T) array.get(i));
            }
        } catch (Exception e) {
        }
        return ids;
    }

    public Map<String, JSONObject> getDayObjects(String current, String yearly, String event) {
        // Passing a null exactId selects the query with only the two LIKE patterns.
        return getDayObjects(current, yearly, (String) null, event);
    }

    /**
     * The map is keyed by _id. Static rows are put after day rows, so a static row with the same
     * _id replaces the day row.
     */
    public Map<String, JSONObject> getDayObjects(String current, String yearly, String exactId, String event) {
        String service = (TextUtils.isEmpty(event) ? "" : "_" + event);
        SQLiteDatabase dbase = getReadableDatabase();
        // current and yearly are LIKE patterns, while exactId is matched exactly.
        String query = TextUtils.isEmpty(exactId) ?
                "SELECT _id,data FROM obj_store_day" + service + " WHERE _id LIKE ? OR _id LIKE ?" :
                "SELECT _id,data FROM obj_store_day" + service + " WHERE _id LIKE ? OR _id LIKE ? OR _id =?";
        // The argument count matches the two or three placeholders chosen above.
        String[] args = TextUtils.isEmpty(exactId) ?
                new String[]{String.valueOf(current), String.valueOf(yearly)} :
                new String[]{String.valueOf(current), String.valueOf(yearly), exactId};
        Cursor cursor = dbase.rawQuery(query, args);
        Map<String, JSONObject> map = new HashMap<>();
        while (cursor.moveToNext()) {
            try {
                map.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // Static rows are matched only against the yearly pattern; current and exactId apply to
        // day rows only.
        query = "SELECT _id,data FROM obj_store_static WHERE _id LIKE ?";
        cursor = dbase.rawQuery(query, new String[]{String.valueOf(yearly)});
        while (cursor.moveToNext()) {
            try {
                map.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return map;
    }

    /**
     * Each array must hold at least two patterns, and only the first two of each are used.
     */
    public Map<String, JSONObject> getDayObjects(String event, String[] first, String[] second) {
        return getDayObjects(event, first, second, null);
    }

    /**
     * Same flow as the single-pattern overload, but each table is matched against two LIKE
     * patterns.
     */
    public Map<String, JSONObject> getDayObjects(String event, String[] current, String[] yearly, String exactId) {
        String service = (TextUtils.isEmpty(event) ? "" : "_" + event);
        SQLiteDatabase dbase = getReadableDatabase();
        String query = TextUtils.isEmpty(exactId) ?
                "SELECT _id,data FROM obj_store_day" + service + " WHERE _id LIKE ? OR _id LIKE ?" :
                "SELECT _id,data FROM obj_store_day" + service + " WHERE _id LIKE ? OR _id LIKE ? OR _id =?";
        String[] args = TextUtils.isEmpty(exactId) ?
                new String[]{String.valueOf(current[0]), String.valueOf(current[1])} :
                new String[]{String.valueOf(current[0]), String.valueOf(current[1]), exactId};
        Cursor cursor = dbase.rawQuery(query, args);
        Map<String, JSONObject> map = new HashMap<>();
        while (cursor.moveToNext()) {
            try {
                map.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        query = "SELECT _id,data FROM obj_store_static WHERE _id LIKE ? OR _id LIKE ?";
        cursor = dbase.rawQuery(query, new String[]{String.valueOf(yearly[0]), String.valueOf(yearly[1])});
        while (cursor.moveToNext()) {
            try {
                map.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return map;
    }

    /**
     * A missing row is not cached, so each request for an absent id queries the database again.
     */
    public JSONObject getJson(String id, String event) {
        String key = id + event;
        JSONObject json = objectCache.get(key);
        if (json != null) return json;

        json = queryJson(id, event);
        if (json != null) {
            objectCache.put(key, json);
        }
        return json;
    }

    /**
     * Returns null for any id until loadCells has run, and for any id that loadCells did not find.
     */
    public CellData getCell(String id) {
        return cells.get(id);
    }

    /**
     * Each call reparses every matching row, replacing entries with the same key. It does not
     * clear entries whose rows no longer match.
     */
    public void loadCells() {
        SQLiteDatabase dbase = getReadableDatabase();
        String query = "SELECT * FROM obj_store_data WHERE _id LIKE 'D%'";
        Cursor cursor = dbase.rawQuery(query, null);
        while (cursor.moveToNext()) {
            String key = cursor.getString(0);
            String value = cursor.getString(1);
            CellData cell = gson.fromJson(value, CellData.class);
            // Gson returns null for an empty value, and such rows are not stored.
            if (cell != null) {
                cells.put(key, cell);
            }
        }
        cursor.close();
    }
}
