package com.talmelio.basecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.sun.net.httpserver.HttpServer;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.stubs.PurchaseVerifierServer;
import com.talmelio.v2.basecal.activity.StarterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EsahcrupHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIns.bindStore();
    }

    @After
    public void tearDown() {
        InAppBillingService.clearForTest();
    }

    private EsahcrupHelper start(int action) {
        Intent intent = new Intent(app, EsahcrupHelper.class).setAction(app.getString(action))
                .putExtra(app.getString(R.string.extra_id_drop), "ad_free");
        ActivityController<EsahcrupHelper> controller = Robolectric.buildActivity(EsahcrupHelper.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private int premium() {
        return PreferenceHelper.getInstance().getIntPref(app, "DnRqkxLK");
    }

    @Test
    public void buyNeverCompletesAndUserStaysUnpaid() {
        EsahcrupHelper helper = start(R.string.action_esahcrup);
        assertTrue(helper.isFinishing());
        assertEquals(StarterActivity.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(6, premium());
        assertEquals("", PreferenceHelper.getInstance().getStringPref(app, app.getString(R.string.key_purchase_token)));
    }

    @Test
    public void ownedPurchaseStaysUnpaidOfflineAndWhenTheVerifierRefuses() throws Exception {
        InAppBillingService.ownForTest("ad_free", "token-1");
        EsahcrupHelper helper = start(R.string.action_esahcrup_verify);
        TextView msg = (TextView) helper.findViewById(R.id.msg);
        assertEquals(app.getString(R.string.msg_auto_verify), msg.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        helper.findViewById(R.id.retry).performClick();
        assertEquals(app.getString(R.string.msg_no_internet), msg.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        HttpServer verifier = PurchaseVerifierServer.start(8933);
        try {
            helper.findViewById(R.id.retry).performClick();
            String refused = Html.fromHtml(app.getString(R.string.err_v_msg)).toString();
            StandIns.await(() -> refused.equals(msg.getText().toString()));
        } finally {
            verifier.stop(0);
        }
        assertEquals("token-1", PreferenceHelper.getInstance().getStringPref(app, app.getString(R.string.key_purchase_token)));
        assertEquals(555, PreferenceHelper.getInstance().getIntPref(app, "fPJEcenZ"));
        assertNotEquals(6, premium());
    }
}
