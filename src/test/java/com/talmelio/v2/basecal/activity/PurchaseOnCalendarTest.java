/*
 * Drives the purchase flow end to end through CalendarActivity, the bottom sheet and the
 * EsahcrupHelper screen. InAppBillingService is set up per test through its ForTest hooks, and
 * StandIns supplies the waiting helper and a local verifier server. Each test follows the intents
 * an activity starts and builds the next activity from them. It then checks what ends up in
 * PreferenceHelper: the purchase token and the values stored under "DnRqkxLK" and "fPJEcenZ".
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.sun.net.httpserver.HttpServer;
import com.talmelio.basecal.EsahcrupHelper;
import com.talmelio.basecal.R;
import com.talmelio.basecal.StandIns;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOnCalendarTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    /**
     * Runs after every test, so an owned purchase set with ownForTest in one test does not reach
     * the next.
     */
    @After
    public void tearDown() {
        InAppBillingService.clearForTest();
    }

    @Test
    public void bottomSheetOffersTheItemWithItsPriceAndABuyLeavesTheUserUnpaid() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        calendar.findViewById(R.id.btn_menu_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is kept so the wait below can tell when a newer dialog has replaced it, rather
        // than matching the sheet itself.
        final Dialog sheet = ShadowDialog.getLatestDialog();
        View offer = sheet.findViewById(R.id.nav_ad_blocker_b);
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();
        // The purchase dialog may appear only after queued work runs, so the test waits until the
        // latest dialog is a different one and is showing.
        StandIns.await(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing());
        TextView buy = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.purchase_button);
        // The expected label joins the get_it string, " : " and InAppBillingService.PRICE, in that
        // order.
        assertEquals(app.getString(R.string.get_it) + " : " + InAppBillingService.PRICE, buy.getText().toString());

        buy.performClick();
        Intent purchase;
        // Started intents are drained in order, and any other activity the calendar started
        // earlier is skipped until the EsahcrupHelper one comes up.
        do {
            purchase = shadowOf(calendar).getNextStartedActivity();
        } while (!EsahcrupHelper.class.getName().equals(purchase.getComponent().getClassName()));
        EsahcrupHelper helper = Robolectric.buildActivity(EsahcrupHelper.class, purchase).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After a plain buy, the helper finishes and hands over to StarterActivity without marking
        // the user: "DnRqkxLK" must not be 6 and no token is stored.
        assertTrue(helper.isFinishing());
        assertEquals(StarterActivity.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(6, prefs.getIntPref(app, "DnRqkxLK"));
        assertEquals("", prefs.getStringPref(app, app.getString(R.string.key_purchase_token)));
    }

    @Test
    public void ownedPurchaseOpensTheVerifyScreenAndStaysUnpaidOfflineAndWhenTheVerifierRefuses() throws Exception {
        // Billing now reports "ad_free" as owned with "token-1", so the calendar starts the verify
        // screen by itself at launch.
        InAppBillingService.ownForTest("ad_free", "token-1");
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        final Intent[] verify = new Intent[1];
        // A one-slot array carries the match out of the lambda, which cannot assign a local. Each
        // poll takes the next started intent and keeps it only if it targets EsahcrupHelper.
        StandIns.await(() -> {
            Intent next = shadowOf(calendar).getNextStartedActivity();
            if (next != null && EsahcrupHelper.class.getName().equals(next.getComponent().getClassName())) verify[0] = next;
            return verify[0] != null;
        });
        EsahcrupHelper helper = Robolectric.buildActivity(EsahcrupHelper.class, verify[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView msg = (TextView) helper.findViewById(R.id.msg);
        assertEquals(app.getString(R.string.msg_auto_verify), msg.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        helper.findViewById(R.id.retry).performClick();
        assertEquals(app.getString(R.string.msg_no_internet), msg.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        HttpServer verifier = StandIns.startVerifier();
        try {
            helper.findViewById(R.id.retry).performClick();
            // err_v_msg holds markup, so it is passed through Html.fromHtml to compare with the
            // plain text the TextView shows.
            String refused = Html.fromHtml(app.getString(R.string.err_v_msg)).toString();
            StandIns.await(() -> refused.equals(msg.getText().toString()));
        } finally {
            // The server is stopped in finally, so a wait that fails does not leave it running
            // into later tests.
            verifier.stop(0);
        }
        // A refused verification keeps the token and sets "fPJEcenZ" to 555, but still leaves
        // "DnRqkxLK" not equal to 6.
        assertEquals("token-1", prefs.getStringPref(app, app.getString(R.string.key_purchase_token)));
        assertEquals(555, prefs.getIntPref(app, "fPJEcenZ"));
        assertNotEquals(6, prefs.getIntPref(app, "DnRqkxLK"));
    }

    /**
     * Seeds the stored state read as premium, with a first start daysSinceFirstStart days back,
     * then launches the calendar. The long literal keeps the product from overflowing int: 25 days
     * gives 2,160,000,000 ms, which is above Integer.MAX_VALUE of 2,147,483,647.
     */
    private void startAsPremium(int daysSinceFirstStart) {
        prefs.putIntPref(app, "DnRqkxLK", 6);
        prefs.putIntPref(app, "fPJEcenZ", 666);
        prefs.putStringPref(app, app.getString(R.string.key_purchase_token), "token-1");
        prefs.putStringPref(app, app.getString(R.string.key_sku), "ad_free");
        prefs.putLongPref(app, app.getString(R.string.key_started_first), System.currentTimeMillis() - daysSinceFirstStart * 86400000L);
        Robolectric.buildActivity(CalendarActivity.class).setup();
    }

    @Test
    public void premiumIsReverifiedOnTheServerOnlyAfterSevenDays() throws Exception {
        HttpServer verifier = StandIns.startVerifier();
        try {
            startAsPremium(6);
            // With 6 days, only the local step runs: "DnRqkxLK" moves from 6 to 12 and "fPJEcenZ"
            // stays at the seeded 666.
            StandIns.await(() -> prefs.getIntPref(app, "DnRqkxLK") == 12);
            assertEquals(666, prefs.getIntPref(app, "fPJEcenZ"));

            // The second start reseeds "DnRqkxLK" to 6. At 7 days the server check sets "fPJEcenZ"
            // to -404, and "DnRqkxLK" is still expected to reach 12.
            startAsPremium(7);
            StandIns.await(() -> prefs.getIntPref(app, "fPJEcenZ") == -404);
            assertEquals(12, prefs.getIntPref(app, "DnRqkxLK"));
        } finally {
            verifier.stop(0);
        }
    }
}
