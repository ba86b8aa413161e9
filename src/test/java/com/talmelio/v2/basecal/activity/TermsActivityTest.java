/*
 * Covers the TermsActivity gate the calendar opens with request 348: first-start terms, a forced
 * panjika choice, cancelling, and the daily warning when the panjikas differ. Before each test,
 * panjikasDifferToday rewrites this month's Surya table in the app's CalendarDatabase to match
 * Drik except that "s" is one higher. After each test, restore writes the saved fields back.
 * gateOf asserts the single gate, and Frames advances time for the card switch and the countdown.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.help.database.CalendarDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Calendar;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();
    /**
     * Index 1 of pref_panjika_list_values is the value stored for Drik.
     */
    private final String drik = app.getResources().getStringArray(AppResourceIds.array.pref_panjika_list_values)[1];

    private final Calendar today = CalendarUtils.getIndiaCalendar();
    /**
     * surya is the object getJson returned and is changed in place. saved is a separate copy, made
     * by reparsing its JSON text, that restore() copies back.
     */
    private JSONObject surya;
    private JSONObject saved;

    /** Makes this month's Surya table start a day after the Drik one, so today's dates differ. */
    @Before
    public void panjikasDifferToday() throws Exception {
        int month = today.get(Calendar.MONTH);
        // The Calendar month is zero-based, so month > 3 means the fifth month onward. From then
        // on the year has 593 subtracted instead of 594, which moves the key's year up by one.
        String key = DateCodec.getInstance().encodeCodeAlt(today.get(Calendar.YEAR) - (month > 3 ? 593 : 594), CalendarCalculator.monthOffsets[month]);
        CalendarDatabase db = ((com.talmelio.basecal.Application) app).getDatabase();
        surya = db.getJson(key, "month_ss");
        saved = new JSONObject(surya.toString());
        JSONObject drikMonth = db.getJson(key, "month_dk");
        // Every Drik field overwrites the Surya one first, so "s", one day later, is the only
        // difference.
        copy(drikMonth, surya);
        surya.put("s", drikMonth.getInt("s") + 1);
    }

    @After
    public void restore() throws Exception {
        copy(saved, surya);
    }

    /**
     * Puts each key of from into to, replacing equal keys. Keys found only in to are left as they
     * are.
     */
    private static void copy(JSONObject from, JSONObject to) throws Exception {
        for (Iterator<String> k = from.keys(); k.hasNext(); ) {
            String name = k.next();
            to.put(name, from.get(name));
        }
    }

    /** The one gate the calendar opens (request 348). */
    private IntentForResult gateOf(CalendarActivity calendar) {
        IntentForResult gate = shadowOf(calendar).getNextStartedActivityForResult();
        assertEquals(TermsActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(348, gate.requestCode);
        // A second request must not have been started, so the calendar opens the gate only once.
        assertNull(shadowOf(calendar).getNextStartedActivityForResult());
        return gate;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstStartShowsTheTermsThenForcesAPanjikaChoice() {
        // With the panjika warning off, the gate covers only the terms card and the panjika
        // choice.
        prefs.setPanjikaWarn(app, false);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        IntentForResult gate = gateOf(calendar);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, gate.intent).setup().get();
        assertTrue(shown(terms, AppResourceIds.id.card_tc));
        assertFalse(shown(terms, AppResourceIds.id.card_f_pnj));

        terms.findViewById(AppResourceIds.id.btn_tc).performClick();
        // Switching cards needs frames and time to pass, so the panjika card is checked only after
        // Frames.show.
        Frames.show(terms);
        assertTrue(prefs.isTermsAgreed(app));
        assertTrue(shown(terms, AppResourceIds.id.card_f_pnj));
        assertFalse(terms.isFinishing());

        // Choosing Drik stores its label and finishes with RESULT_OK. Once the calendar receives
        // that result, it stays open.
        terms.findViewById(AppResourceIds.id.btn_drik).performClick();
        assertEquals(app.getString(AppResourceIds.string.panji_space_drik), prefs.getPanjikaLabel(app));
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        shadowOf(calendar).receiveResult(gate.intent, Activity.RESULT_OK, null);
        assertFalse(calendar.isFinishing());
    }

    @Test
    public void cancellingTheTermsClosesTheApp() {
        ActivityController<StarterActivity> starter = Robolectric.buildActivity(StarterActivity.class).setup();
        // The starter opens the calendar for a result, and the calendar is built from that intent.
        Intent opened = shadowOf(starter.get()).getNextStartedActivityForResult().intent;
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, opened).setup().get();
        IntentForResult gate = gateOf(calendar);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, gate.intent).setup().get();
        terms.findViewById(AppResourceIds.id.btn_cancel).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        // RESULT_CANCELED from the gate must finish the calendar too.
        shadowOf(calendar).receiveResult(gate.intent, Activity.RESULT_CANCELED, null);
        assertTrue(calendar.isFinishing());
        // back on the starter, which leaves rather than show an empty screen
        starter.pause().stop().restart();
        assertTrue(starter.get().isFinishing());
    }

    @Test
    public void warnsOnceADayWhenThePanjikasDifferWithACountdown() {
        // Terms agreed and Drik chosen, so only the warning card shows, because today's dates
        // differ by the rewritten table.
        prefs.setTermsAgreed(app, true);
        prefs.setPanjikaKey(app, drik);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, gateOf(calendar).intent).setup().get();
        assertTrue(shown(terms, AppResourceIds.id.card_pnj_warn));
        assertTrue(((TextView) terms.findViewById(AppResourceIds.id.today_pnj_date)).getText().toString()
                .contains(app.getString(AppResourceIds.string.panji_drik)));
        TextView continueButton = (TextView) terms.findViewById(AppResourceIds.id.btn_continue);
        View toSurya = terms.findViewById(AppResourceIds.id.btn_to_surya);
        assertTrue(shown(terms, AppResourceIds.id.btn_to_surya_p));
        // Both buttons start disabled while the countdown runs, and the label carries a "(০৫)"
        // suffix.
        assertFalse(continueButton.isEnabled() || toSurya.isEnabled());
        assertEquals(app.getString(AppResourceIds.string.continue_as_it_is) + " (০৫)", continueButton.getText().toString());
        // Seven seconds outlast the countdown. Afterwards both buttons are enabled, the suffix is
        // gone, and today's day of year is stored under "panjiwarnshowdate.one".
        Frames.idle(7);
        assertTrue(continueButton.isEnabled() && toSurya.isEnabled());
        assertEquals(app.getString(AppResourceIds.string.continue_as_it_is), continueButton.getText().toString());
        assertEquals(today.get(Calendar.DAY_OF_YEAR), prefs.getIntPrefOr(app, "panjiwarnshowdate.one", -1));

        continueButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // shown today already: the next start goes straight to the calendar
        CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }
}
