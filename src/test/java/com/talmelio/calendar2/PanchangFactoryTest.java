/*
 * JUnit checks of PanchangFactory.calculatePanchang, which turns a Calendar instant into an
 * Almanac holding tithi, nakshatra and moon rashi. Each case takes a moment two hours before or
 * after a new or full moon, so only a badly placed tithi boundary would change the answer. The
 * last case runs the static calculation from two threads at once and compares the output with
 * results computed one at a time.
 */
package com.talmelio.calendar2;

import static org.junit.Assert.assertEquals;

import com.talmelio.calendar.panchang.Almanac;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PanchangFactoryTest {

    /**
     * clear() zeroes seconds, milliseconds and every other field first, so the instant is exactly
     * the given minute in IST.
     */
    private static Almanac at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        c.clear();
        c.set(year, month, day, hour, minute);
        return PanchangFactory.calculatePanchang(c);
    }

    /** New moon 11 Jan 2024 17:27 IST: amavasya (29) before, shukla pratipada (0) after. */
    @Test
    public void tithiAroundNewMoon() {
        assertEquals(29, at(2024, Calendar.JANUARY, 11, 15, 27).getStart().getIndex());
        assertEquals(0, at(2024, Calendar.JANUARY, 11, 19, 27).getStart().getIndex());
    }

    /** Full moon 25 Jan 2024 23:24 IST: purnima (14) before, krishna pratipada (15) after, moon in Karkata, Pushya. */
    @Test
    public void tithiAroundFullMoon() {
        Almanac before = at(2024, Calendar.JANUARY, 25, 21, 24);
        assertEquals(14, before.getStart().getIndex());
        // Rashi and nakshatra indexes are 0-based, so 3 and 7 are the fourth rashi and the eighth
        // nakshatra.
        assertEquals(3, before.getMoonRashi());
        assertEquals(7, before.getNakshatra().getIndex());
        assertEquals(15, at(2024, Calendar.JANUARY, 26, 1, 24).getStart().getIndex());
    }

    /** The same instant seen from New York, west of Greenwich: 08:57 EST is 19:27 IST, after the new moon. */
    @Test
    public void aZoneWestOfGreenwichGivesTheSameTithi() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        c.clear();
        c.set(2024, Calendar.JANUARY, 11, 8, 57);
        assertEquals(0, PanchangFactory.calculatePanchang(c).getStart().getIndex());
    }

    private static String describe(Almanac a) {
        return a.getStart().getIndex() + " " + a.getStart().getEnd() + " " + a.getNakshatra().getIndex() + " " + a.getMoonRashi();
    }

    /** The shared instance keeps its work in fields: two threads at once must get what each gets alone. */
    @Test
    public void twoThreadsAtOnceGetWhatEachGetsAlone() throws Exception {
        // The expected strings are computed serially before any thread starts, so they come from
        // uncontended runs.
        String[] alone = {describe(at(2024, Calendar.JANUARY, 11, 19, 27)), describe(at(2024, Calendar.JANUARY, 25, 21, 24))};
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<String>> results = new ArrayList<>();
        // The 5000 tasks on a two-thread pool alternate between the two instants, so the two
        // computations overlap many times. An even i is the new-moon case, matching alone[0].
        for (int i = 0; i < 5000; i++) {
            final boolean newMoon = i % 2 == 0;
            results.add(pool.submit(() -> describe(newMoon ? at(2024, Calendar.JANUARY, 11, 19, 27) : at(2024, Calendar.JANUARY, 25, 21, 24))));
        }
        // get() blocks until each task ends and rethrows a task's exception wrapped in
        // ExecutionException.
        for (int i = 0; i < results.size(); i++) assertEquals(alone[i % 2], results.get(i).get());
        pool.shutdown();
    }
}
