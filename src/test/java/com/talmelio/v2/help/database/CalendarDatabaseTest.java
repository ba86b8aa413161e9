/*
 * Reads the shipped calendar database through the app's CalendarDatabase and checks what comes
 * back: cells, day ids for coded dates, month metadata, event times compared with the app's
 * computed panchang, holiday tables, null or empty results for missing tables and keys, closed
 * cursors, and DatabaseHelper's version handling. Day keys are built with DateCodec rather than
 * written out, so the test follows the codec's encoding. db() uses the application's instance,
 * while the holiday test starts from a new singleton so no earlier cache answers.
 */
package com.talmelio.v2.help.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar.panchang.Muhurta;
import com.talmelio.calendar.panchang.Tithi;
import com.talmelio.calendar2.PanchangFactory;
import com.talmelio.calendarcommonhelper.database.DatabaseHelper;
import com.talmelio.geo.Coordinates;
import com.talmelio.geo.solar.calc.SunCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.help.database.cache.SparseTables;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.v2.help.database.model.CellData;
import com.talmelio.v2.help.format.DateLabeler;

import dalvik.system.CloseGuard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CalendarDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DateCodec codec = DateCodec.getInstance();

    private CalendarDatabase db() {
        // The cast needs the test's application to be com.talmelio.basecal.Application.
        return ((com.talmelio.basecal.Application) app).getDatabase();
    }

    /**
     * m is zero-based: india(2025, 8, 29) is 29 September. The time is set to noon, so DAY_OF_YEAR
     * is that date in the India zone. Milliseconds keep the clock's value.
     */
    private static Calendar india(int y, int m, int d) {
        Calendar cal = CalendarUtils.getIndiaCalendar();
        cal.set(y, m, d, 12, 0, 0);
        return cal;
    }

    @Test
    public void appStartLoadsTheShippedCells() {
        CellData saptami = db().getCell("D48");
        assertEquals("দুর্গাপূজা, মহাসপ্তমী", saptami.getT());
        assertEquals(1, saptami.getHc());
        // getIdentifier gives 0 when no drawable has that name, so the cell's icon name must
        // resolve.
        assertTrue(app.getResources().getIdentifier(saptami.getI(), "drawable", app.getPackageName()) != 0);
        // ct indexes special_event_type, so it must stay below that array's length.
        assertTrue(saptami.getCt() < app.getResources().getStringArray(AppResourceIds.array.special_event_type).length);
    }

    @Test
    public void dayReadersReturnTheShippedRows() {
        // 29 September 2025, Maha Saptami, and 15 August, a yearly row
        assertEquals(Arrays.asList("D48"), db().getDayIds(codec.code20(2025, 8) + 29, codec.code26(2025, 8) + 29,
                codec.monthCode(8) + 29, codec.monthCode27(8) + 29, new String[0], "dk"));
        assertEquals(Arrays.asList("D11"), db().getDayIds(codec.code20(2027, 7) + 15, codec.monthCode(7) + 15, new String[0], "ss"));
        // The String[] lists ids to leave out: excluding D48 leaves the same day empty.
        assertTrue(db().getDayIds(codec.code20(2025, 8) + 29, codec.monthCode(8) + 29, new String[]{"D48"}, "dk").isEmpty());

        // the list view's window for Baishakh 1432: April and May 2025 plus the month's marriage row
        Map<String, JSONObject> month = db().getDayObjects("dk", new String[]{codec.pattern20(2025, 3), codec.pattern20(2025, 4)},
                new String[]{codec.monthCodePattern(3), codec.monthCodePattern(4)}, codec.code22Alt(1432, 0));
        assertTrue(month.containsKey("20C25D15") && month.containsKey("21E1") && month.containsKey("22C32A"));
    }

    @Test
    public void loadMetaGivesTheFirstMonthAndTheMonthCount() {
        CalMeta meta = db().loadMeta("ss");
        assertEquals("0C31A", meta.getFirstKey());
        assertEquals(60, meta.getCount());
    }

    @Test
    public void eventTimesAgreeWithTheAppsOwnPanchang() {
        SunCalculator sun = new SunCalculator(new Coordinates(Double.valueOf(app.getString(AppResourceIds.string.base_lattitude)),
                Double.valueOf(app.getString(AppResourceIds.string.base_longitude))), CalendarUtils.getIndiaCalendar().getTimeZone());
        Calendar saptami = india(2025, 8, 29);
        List<Muhurta> times = db().getEventTimes(2025, saptami.get(Calendar.DAY_OF_YEAR));
        // The day's tithis are built from stored times and then compared with a panchang computed
        // from sunrise and position alone.
        List<Tithi> tithis = PanchangFactory.buildTithis(times, saptami, sun);
        Tithi computed = PanchangFactory.calculatePanchangWith(saptami, sun).getStart();
        assertEquals(2, tithis.size());
        assertEquals(6, tithis.get(0).getIndex());
        long diff = PanchangFactory.toCalendar(tithis.get(0).getEnd()).getTimeInMillis()
                - PanchangFactory.toCalendar(computed.getEnd()).getTimeInMillis();
        // The stored and computed ends must agree within 120000 ms, two minutes. A 90 s difference
        // passes and a 3 min difference fails.
        assertTrue("diff " + diff, Math.abs(diff) <= 120000);

        // 18 January 2025: the tithi at sunrise lasts past the next sunrise
        times = db().getEventTimes(2025, 18);
        // When one tithi covers the whole day, a single row marked special is stored, and its
        // index must match the computed start tithi.
        assertEquals(1, times.size());
        assertTrue(times.get(0).isSpecial());
        assertEquals(PanchangFactory.calculatePanchangWith(india(2025, 0, 18), sun).getStart().getIndex(), times.get(0).getIndex());
    }

    @Test
    public void loadHolidaysReadsTheShippedRowsOnce() throws Exception {
        // the singleton outlives a Robolectric test's application; start from a new one so no earlier cache answers
        Field instance = CalendarDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field must be named exactly "instance"; renaming it makes getDeclaredField throw
        // NoSuchFieldException.
        instance.set(null, null);
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        // SimpleDateFormat uses the JVM's default zone, so dates are labelled in that zone rather
        // than India's.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DateLabeler labeler = new DateLabeler() {
            @Override
            public String format(Calendar calendar) {
                return format.format(calendar.getTime());
            }
        };
        SparseTables tables = db.loadHolidays(labeler, india(2026, 0, 1));
        assertEquals("D1", tables.getHolidays().get(0));
        assertEquals("2025-01-01", tables.getDates().get(0));
        assertEquals(2, tables.getSpecialHolidays().get(0));
        int year2025 = 0;
        for (int i = 0; i < tables.getDates().size(); i++) {
            if (tables.getDates().get(i).startsWith("2025")) year2025++;
        }
        // 2026-01-01 itself counts as passed
        assertEquals(year2025 + 1, tables.getPassedHolidays());
        assertEquals("2028-12-25", tables.getDates().get(tables.getDates().size() - 1));
        // A second call with another date returns the same object, so the passed count stays the
        // one computed for 2026-01-01.
        assertSame(tables, db.loadHolidays(labeler, india(2027, 0, 1)));
    }

    @Test
    public void missingTablesAndKeysTakeTheCodesPath() {
        // An unknown table or key gives null or an empty list here rather than an exception.
        assertNull(db().getJson("0C31A", "month_xx"));
        assertNull(db().getJson("0C99A", "month_ss"));
        assertNull(db().getObject("D999", "data", CellData.class));
        assertNull(db().getCell("D999"));
        assertTrue(db().getDayIds(codec.code20(2030, 0) + 1, codec.monthCode(0) + 2, new String[0], "dk").isEmpty());
        assertTrue(db().getEventTimes(2030, 1).isEmpty());
    }

    @Test
    public void readersCloseTheirCursors() {
        final Set<Throwable> open = new HashSet<>();
        // The current tracker is saved and put back in finally, so later tests keep the default
        // CloseGuard behaviour.
        CloseGuard.Tracker tracker = CloseGuard.getTracker();
        // Every opened resource that has a CloseGuard records its allocation site, and closing it
        // removes that site. Anything left in open was never closed.
        CloseGuard.setTracker(new CloseGuard.Tracker() {
            @Override
            public void open(Throwable allocationSite) {
                open.add(allocationSite);
            }

            @Override
            public void close(Throwable allocationSite) {
                open.remove(allocationSite);
            }
        });
        try {
            db().getJson("0C99A", "month_ss");
            db().getEventTimes(2025, 272);
            db().getDayIds(codec.code20(2025, 8) + 29, codec.code26(2025, 8) + 29, codec.monthCode(8) + 29, codec.monthCode27(8) + 29, new String[0], "dk");
            db().getDayIds(codec.code20(2027, 7) + 15, codec.monthCode(7) + 15, new String[0], "ss");
            db().getDayObjects(codec.pattern20(2025, 3), codec.monthCodePattern(3), "dk");
            db().getDayObjects("dk", new String[]{codec.pattern20(2025, 3), codec.pattern20(2025, 4)},
                    new String[]{codec.monthCodePattern(3), codec.monthCodePattern(4)});
        } finally {
            CloseGuard.setTracker(tracker);
        }
        assertEquals(0, open.size());
    }

    @Test
    public void helperGivesNullWithoutItsSqlAndRebuildsOnANewVersion() {
        // With no SQL for "none.db", the helper gives null instead of a database.
        assertNull(new DatabaseHelper(app, "none.db", null, 1).getReadableDatabase());
        DatabaseHelper v2 = new DatabaseHelper(app, app.getString(AppResourceIds.string.dbname), null, 2);
        // Asking for version 2 makes the helper rebuild the shipped database at that version. The
        // month table must again hold 60 rows.
        assertEquals(2, v2.getReadableDatabase().getVersion());
        assertEquals(60, android.database.DatabaseUtils.queryNumEntries(v2.getReadableDatabase(), "obj_store_month_dk"));
    }
}
