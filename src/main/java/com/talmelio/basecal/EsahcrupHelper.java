/*
 * Runs an in-app purchase or a re-verification through the Play billing service and a remote
 * verifier, then returns to StarterActivity. onResume binds the billing service, and once it
 * connects, handleIntent picks a path by intent action. On the purchase path, the buy screen's
 * result arrives in onActivityResult. On the verify path, the screen waits for a tap and then
 * queries owned items on a background task. Both paths save the token, payload, sku and order id
 * and call verifyPurchase, whose Volley callbacks switch the shared progress, retry, cancel and
 * message views and write a status preference. Every exit goes through goToStarter.
 */
package com.talmelio.basecal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talmelio.basecal.d.PurchaseValidationRequest;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.calendarcommonhelper.util.StringEncoder;
import com.talmelio.network.NetworkUtils;
import com.talmelio.network.RequestHelper;
import com.talmelio.v2.basecal.activity.StarterActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EsahcrupHelper extends Activity {
    /**
     * Stores the billing proxy when bound and only then posts handleIntent to the UI thread, so
     * the billing calls start after billingService is set. A disconnect clears the field, which
     * makes the next onResume bind again.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleIntent();
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * Starts empty and is regenerated for each purchase in startPurchaseFlow before being handed
     * to the buy intent.
     */
    protected String developerPayload = "";
    /**
     * Null until the service connects and again after a disconnect. onResume and onDestroy test it
     * to decide whether to bind or unbind.
     */
    IInAppBillingService billingService;
    private View progressView;
    private Button retryButton;
    private Button cancelButton;
    private TextView messageView;
    /**
     * Product id taken from the purchase intent.
     */
    private String extraId;

    /**
     * The action is compared, ignoring case, with the action_esahcrup and action_esahcrup_verify
     * string resources. Any other action, or a null one, finishes the activity at once.
     */
    private void handleIntent() {
        if (getString(R.string.action_esahcrup).equalsIgnoreCase(getIntent().getAction())) {
            String orderId = getIntent().getStringExtra(getString(R.string.extra_id_drop));
            if (TextUtils.isEmpty(orderId)) {
                finish();
            }
            extraId = orderId;
            startPurchaseFlow(extraId);

        } else if (getString(R.string.action_esahcrup_verify).equalsIgnoreCase(getIntent().getAction())) {
            showAutoVerify();

        } else {
            finish();
        }
    }

    /**
     * The payload is the Firebase instance id, a dash and the current time in milliseconds, then
     * encoded; for example, id "abc" at 12345 ms gives "abc-12345" before encoding. The buy intent
     * comes from billing API version 3 and is launched with request code 624, which
     * onActivityResult matches. Without a pending intent the user goes to StarterActivity. Any
     * thrown exception is only printed, which leaves the screen as it is.
     */
    private void startPurchaseFlow(String orderId) {
        try {
            messageView.setText("");
            String data = FirebaseInstanceId.getInstance().getId();
            developerPayload = StringEncoder.getInstance().encode(data + "-" + System.currentTimeMillis());

            Bundle answer = billingService.getBuyIntent(
                    3,
                    getPackageName(),
                    orderId,
                    getString(R.string.appin),
                    developerPayload);
            PendingIntent pending = answer.getParcelable(getString(R.string.bunty));
            if (pending == null) {
                goToStarter();
                return;
            }
            Intent send = new Intent();
            startIntentSenderForResult(pending.getIntentSender(), 624, send, 0, 0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the token, package name and sku to the purchase_verifier URL. Success stores two int
     * preferences, sets RESULT_OK, shows a thank-you and goes to StarterActivity after 750 ms. A
     * rejected verification or a network error shows the error with retry and cancel, and stores
     * 555 in the same preference that success sets to 666.
     */
    private void verifyPurchase(final String purchaseToken, final String sku) {
        messageView.setText(R.string.verify_text);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VerifyResult result = parseVerifyResponse(response);
                if (result.success) {
                    PreferenceHelper.getInstance().putIntPref(EsahcrupHelper.this, "fPJEcenZ", 666);
                    PreferenceHelper.getInstance().putIntPref(EsahcrupHelper.this, "DnRqkxLK", 6);
                    AnalyticsTracker.getInstance().logEventWithValue(FirebaseAnalytics.getInstance(EsahcrupHelper.this), getString(R.string.rec_success), "");

                    progressView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    Intent result123 = new Intent();
                    setResult(RESULT_OK, result123);
                    messageView.setText("Thank You!");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToStarter();
                        }
                    }, 750);
                } else {
                    messageView.setText(Html.fromHtml(getString(R.string.err_v_msg)));
                    progressView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    PreferenceHelper.getInstance().putIntPref(EsahcrupHelper.this, "fPJEcenZ", 555);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageView.setText(Html.fromHtml(getString(R.string.err_v_msg)));
                progressView.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                PreferenceHelper.getInstance().putIntPref(EsahcrupHelper.this, "fPJEcenZ", 555);
            }
        };

        PurchaseValidationRequest request = new PurchaseValidationRequest(getString(R.string.purchase_verifier), purchaseToken, getPackageName(), sku, responseListener, errorListener);
        // Uses a 5000 ms timeout, zero retries and a backoff multiplier of 1, so each call makes
        // one attempt and any further tries come only from the retry button.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        RequestHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Only a body of exactly "0" or "1" counts as success. "2", an empty body, a JSON body or "1"
     * with surrounding whitespace all fail.
     */
    private VerifyResult parseVerifyResponse(String response) {
        if ("0".equals(response) || "1".equals(response)) {
            return new VerifyResult(true, getString(R.string.thank_msg));
        }
        return new VerifyResult(false, getString(R.string.vfail_msg));
    }

    /**
     * First screen of the verify path. No request is made until the user taps the button, which is
     * relabelled btn_verify and wired to retryVerify.
     */
    private void showAutoVerify() {
        messageView.setText(R.string.msg_auto_verify);
        progressView.setVisibility(View.GONE);
        retryButton.setText(R.string.btn_verify);
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        PreferenceHelper.getInstance().putIntPref(this, "fPJEcenZ", 555);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryVerify();
            }
        });
    }

    /**
     * Keeps the retry button pointing here so later taps rerun this check. When offline, it shows
     * msg_no_internet and leaves both buttons up. When online, it hides the buttons, shows
     * progress and starts QueryPurchasesTask, and the button is relabelled retry for the next
     * failure.
     */
    private void retryVerify() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryVerify();
            }
        });

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            progressView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            retryButton.setText(R.string.retry);
            messageView.setText(R.string.verify_text);
            new QueryPurchasesTask().execute(Integer.MAX_VALUE);

        } else {
            messageView.setText(R.string.msg_no_internet);
            retryButton.setText(R.string.retry);
            progressView.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance().putIntPref(this, "fPJEcenZ", 555);
        }
    }

    /**
     * The action and target package come from the bind_call and vend resources. BIND_AUTO_CREATE
     * starts the service if needed, and the result arrives in serviceConnection.
     */
    private void bindBillingService() {
        String bindCallName = getString(R.string.bind_call);
        Intent intent = new Intent(bindCallName);
        intent.setPackage(getString(R.string.vend));
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * finish runs first. NEW_TASK with CLEAR_TASK removes the task's existing activities, so
     * StarterActivity becomes the root and back does not lead here again.
     */
    private void goToStarter() {
        finish();
        Intent intent = new Intent(getApplicationContext(), StarterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Takes a View to fit the click-handler signature. It records the user-cancel flag before
     * leaving with RESULT_CANCELED.
     */
    public void cancelFlow(View v) {
        PreferenceHelper.getInstance().putBooleanPref(this, getString(R.string.key_user_cancel_verify), true);
        progressView.setVisibility(View.GONE);
        setResult(RESULT_CANCELED);
        goToStarter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 624 with non-null data is examined. Every other case, including a cancelled
        // buy screen, ends in the goToStarter at the bottom.
        if (requestCode == 624 && data != null) {
            // The response code defaults to -5 when the extra is absent, so only an explicit 0
            // continues.
            int abc = data.getIntExtra(getString(R.string.fuck_you_hacker), -5);
            String someData = data.getStringExtra(getString(R.string.fuck_hacker_2));
            String someData2 = data.getStringExtra(getString(R.string.love_hacker_3));
            // The signature string is stored before the response code is checked, so it is written
            // even when the purchase did not succeed.
            PreferenceHelper.getInstance().putStringPref(this, getString(R.string.key_my_data_sign), someData2);
            if (abc == 0) {
                try {
                    JSONObject jsonObject = null;
                    try {
                        // A parse failure is logged and leaves jsonObject null, which leads to
                        // goToStarter.
                        jsonObject = new JSONObject(someData);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    if (jsonObject != null) {
                        final String clientName = jsonObject.getString(getString(R.string.do_not_fuck_my_code));
                        final String purchaseToken = jsonObject.getString(getString(R.string.fuck_your_own_app));
                        final String payload = jsonObject.getString(getString(R.string.why_doing_this));
                        // The order id falls back to the payload when its key is missing. The
                        // token, payload and sku keys are required, and a missing one throws the
                        // JSONException handled below.
                        String orderId = payload;
                        try {
                            orderId = jsonObject.getString(getString(R.string.id_fucker));
                        } catch (Exception e) {
                        }

                        AnalyticsTracker.getInstance().logEventWithValue(FirebaseAnalytics.getInstance(EsahcrupHelper.this), getString(R.string.p_done_analytics), "");
                        messageView.setVisibility(View.VISIBLE);

                        PreferenceHelper.getInstance().putStringPref(this, getString(R.string.key_purchase_token), purchaseToken);
                        PreferenceHelper.getInstance().putStringPref(this, getString(R.string.key_payload), payload);
                        PreferenceHelper.getInstance().putStringPref(this, getString(R.string.key_sku), clientName);
                        PreferenceHelper.getInstance().putStringPref(this, getString(R.string.key_order_id), orderId);

                        verifyPurchase(purchaseToken, clientName);
                        progressView.setVisibility(View.VISIBLE);

                        // The retry reuses the captured token and sku, so it re-sends verification
                        // without another purchase.
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressView.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.GONE);
                                cancelButton.setVisibility(View.GONE);
                                messageView.setText(R.string.verify_text);
                                verifyPurchase(purchaseToken, clientName);
                            }
                        });
                        // Returns so that the trailing goToStarter does not close the screen while
                        // verification is in flight.
                        return;
                    } else {
                        goToStarter();
                        return;
                    }

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    // A missing required key lands here and stores 555, then execution falls
                    // through to goToStarter.
                    PreferenceHelper.getInstance().putIntPref(this, "fPJEcenZ", 555);
                }
            }
        }
        goToStarter();
    }

    @Override
    public void onBackPressed() {
        // Records the same user-cancel flag as cancelFlow and restarts StarterActivity.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        PreferenceHelper.getInstance().putBooleanPref(this, getString(R.string.key_user_cancel_verify), true);
        goToStarter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait only on versions before O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // RESULT_CANCELED is the default, so any exit without a successful verification reports a
        // cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_purchase);
        progressView = findViewById(R.id.progress);
        retryButton = (Button) findViewById(R.id.retry);
        cancelButton = (Button) findViewById(R.id.cancel);
        messageView = (TextView) findViewById(R.id.msg);
        // Lets links inside the HTML error message be tapped.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while a proxy is held. Exceptions are ignored because unbindService throws
        // when the connection is no longer registered.
        try {
            if (billingService != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here rather than in onCreate re-establishes a lost connection on the next
        // resume, and does not rebind while connected, for example after the buy screen returns.
        if (billingService == null) {
            bindBillingService();
        }
    }

    /**
     * Outcome of parseVerifyResponse. Only success is read by the response listener, and message
     * holds the thank_msg or vfail_msg text.
     */
    private static class VerifyResult {
        boolean success;
        String message;

        public VerifyResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * One owned purchase. status stays -404 until every field has been parsed, and is then set to
     * 777.
     */
    private static class PurchaseInfo {
        private String orderId = "";
        private String instanceId = "";
        private String purchaseToken = "";
        private String payload = "";
        private String sku = "";
        private String signature = "";
        private int status = -404;
    }

    /**
     * Runs getPurchases off the main thread and hands the list back on the main thread to
     * deliverPurchases.
     */
    private class QueryPurchasesTask extends AsyncTask<Integer, Void, List<PurchaseInfo>> {
        @Override
        protected List<PurchaseInfo> doInBackground(Integer... params) {
            return queryOwnedPurchases(params);
        }

        @Override
        protected void onPostExecute(List<PurchaseInfo> purchases) {
            deliverPurchases(purchases);
        }

        /**
         * Requests owned items of the mu_subs type with a null continuation token, so only the
         * first page is read. The data, signature and product lists are parallel: index i of each
         * describes the same purchase. A non-zero response code returns an empty list. Any
         * exception ends the loop and returns the entries already built; for example, bad JSON at
         * index 1 of 3 yields a list of one.
         */
        protected List<PurchaseInfo> queryOwnedPurchases(Integer... params) {
            List<PurchaseInfo> purchases = new ArrayList<PurchaseInfo>();

            try {
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), getString(R.string.mu_subs), null);
                if (ownedItems.getInt(getString(R.string.response_code)) == 0) {
                    ArrayList<String> productIds = ownedItems.getStringArrayList(getString(R.string.talmelio_sell_items));
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(getString(R.string.talmelio_d_lst));
                    ArrayList<String> signatureList = ownedItems.getStringArrayList(getString(R.string.talmelio_in_sig_list));
                    ownedItems.getString(getString(R.string.talmelio_cont));

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        PurchaseInfo info = new PurchaseInfo();
                        info.status = -404;

                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = productIds.get(i);

                        JSONObject o = new JSONObject(purchaseData);
                        String purchaseToken = o.getString(getString(R.string.fuck_your_own_app));
                        String payload = o.getString(getString(R.string.why_doing_this));
                        String orderId = payload;
                        try {
                            orderId = o.getString(getString(R.string.id_fucker));
                        } catch (Exception e) {
                        }
                        info.purchaseToken = purchaseToken;
                        info.payload = payload;
                        info.sku = sku;
                        info.signature = signature;
                        info.orderId = orderId;
                        info.instanceId = FirebaseInstanceId.getInstance().getId();

                        // Set only after every field has been filled, so entries in the list carry
                        // 777.
                        info.status = 777;
                        purchases.add(info);
                    }
                }
            } catch (Exception ex) {
            }
            return purchases;
        }

        /**
         * For each purchase, stores its fields plus its signature and starts verifyPurchase. Two
         * owned purchases therefore send two requests whose callbacks update the same views. An
         * entry still at -404 sends the user to StarterActivity and stops the loop. An empty list
         * stores nothing and starts no request, leaving the progress view shown.
         */
        protected void deliverPurchases(List<PurchaseInfo> purchases) {
            for (PurchaseInfo purchase : purchases) {
                if (purchase.status == -404) {
                    setResult(RESULT_CANCELED);
                    goToStarter();
                    break;
                }
                PreferenceHelper.getInstance().putStringPref(EsahcrupHelper.this, getString(R.string.key_purchase_token), purchase.purchaseToken);
                PreferenceHelper.getInstance().putStringPref(EsahcrupHelper.this, getString(R.string.key_payload), purchase.payload);
                PreferenceHelper.getInstance().putStringPref(EsahcrupHelper.this, getString(R.string.key_sku), purchase.sku);
                PreferenceHelper.getInstance().putStringPref(EsahcrupHelper.this, getString(R.string.key_order_id), purchase.orderId);
                PreferenceHelper.getInstance().putStringPref(EsahcrupHelper.this, getString(R.string.key_my_data_sign), purchase.signature);
                verifyPurchase(purchase.purchaseToken, purchase.sku);
            }
        }
    }
}
