/*
 * Base activity for the calendar screens that ties together in-app billing checks, remote
 * configuration, a theme picker and opening links in custom tabs. onCreate gates entry behind
 * TermsActivity under request 348 (a cancelled result finishes the activity), reads feature flags
 * from resources, activates cached remote config and binds the billing service, whose connection
 * fills billingService. Purchase state lives in two integer preferences, "fPJEcenZ" and
 * "DnRqkxLK". checkPurchases and the Volley callbacks in verifyPurchaseToken write them, and
 * isPremium, openPurchaseScreen and scheduleVerification read them. Every onPostResume fetches
 * remote config, stores it through applyRemoteConfig and then calls the subclass hook
 * onConfigReady. Subclasses also supply theme application and the verification-failed hook.
 */
package com.talmelio.v2.basecal.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talmelio.basecal.EsahcrupHelper;
import com.talmelio.basecal.R;
import com.talmelio.basecal.browser.CustomTabPackages;
import com.talmelio.basecal.c.ResultListener;
import com.talmelio.basecal.c.TextListener;
import com.talmelio.basecal.d.PurchaseValidationRequest;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.HijriCalendar;
import com.talmelio.calendar.panchang.Triplet;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.calendarcommonhelper.billing.PurchaseItem;
import com.talmelio.network.NetworkUtils;
import com.talmelio.network.RequestHelper;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public abstract class BaseCalendarActivity extends AppCompatActivity implements TextListener, ResultListener {

    /**
     * Read from R.bool.calendar_local_flavor in onCreate; isLocalFlavorActive also requires the
     * app code not to be "CALBD".
     */
    protected boolean localFlavor = false;
    protected static boolean updatePromptShown;
    /**
     * Filled once by the static initializer near the end of the class, so it is set before any
     * instance exists.
     */
    public static TimeZone indiaTimeZone;
    /**
     * Created lazily by showThemeDialog and reused on later opens; dismissed in onDestroy.
     */
    protected ThemePickerDialog themeDialog;
    protected DateCodec dateCodec;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; checkPurchases and
     * findAdFreeItem call it inside try blocks, so a null service ends in their catch paths and
     * yields -404 or null.
     */
    IInAppBillingService billingService;
    protected FirebaseAnalytics analytics;
    /**
     * Written by applyRemoteConfig and refreshSharePersonal from the same remote key;
     * refreshSharePersonal also applies its even-second condition.
     */
    protected boolean sharePersonalEnabled;
    protected FirebaseRemoteConfig remoteConfig;
    /**
     * Cached by inflateThemePicker so the picker layout is inflated only once per activity
     * instance.
     */
    private View themePickerView;
    /**
     * Created on the thread that constructs the activity, so the delayed verification and
     * config-fetch runnables run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Set from R.bool.feature_shakabda in onCreate.
     */
    protected boolean shakabdaEnabled = false;

    /**
     * Asks the bound billing service (API version 3) for owned items and maps the result to 777 or
     * -404 using the stored "fPJEcenZ" state. Both callers run it in doInBackground because the
     * service call is a blocking binder call. It returns 777 only when at least one owned item
     * exists and the stored state is -404, 555 or 666.
     */
    protected int checkPurchases() {
        int state = 0;
        try {
            // The null continuation token requests the first page of owned items; later pages are
            // not requested.
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), getString(R.string.mu_subs), null);
            int response = ownedItems.getInt(getString(R.string.response_code));

            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList(getString(R.string.talmelio_sell_items));
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(getString(R.string.talmelio_d_lst));
                ArrayList<String> signatureList = ownedItems.getStringArrayList(getString(R.string.talmelio_in_sig_list));
                String continuationToken = ownedItems.getString(getString(R.string.talmelio_cont));
                // Every iteration reads the same preference and all three matching branches
                // return, so the first item settles the outcome. For example, a stored -404 is
                // rewritten to 555 and 777 is returned, while any other unmatched value lets the
                // loop run out and fall through to -404.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    state = PreferenceHelper.getInstance().getIntPref(this, "fPJEcenZ");
                    // Promoting -404 to 555 means the next call takes the 555 branch.
                    // openPurchaseScreen and scheduleVerification treat 777 together with a stored
                    // 555 as the case that opens verification.
                    if (state == -404) {
                        PreferenceHelper.getInstance().putIntPref(this, "fPJEcenZ", 555);
                        return 777;
                    }
                    if(state == 555) {
                        return 777;
                    }
                    // Only this branch writes 6 to "DnRqkxLK", which isPremium tests, and reports
                    // the premium user property as TRUE to Analytics.
                    if (state == 666) {
                        PreferenceHelper.getInstance().putIntPref(this, "DnRqkxLK", 6);
                        analytics.setUserProperty(getString(R.string.prop_user_prem),"TRUE");
                        return 777;
                    }
                }
                // Only an empty owned list resets "DnRqkxLK" to 12 and reports FALSE. A non-empty
                // list whose state matched no branch leaves both preferences unchanged.
                if (purchaseDataList.size() == 0) {
                    PreferenceHelper.getInstance().putIntPref(this, "DnRqkxLK", 12);
                    analytics.setUserProperty(getString(R.string.prop_user_prem),"FALSE");
                }
            }
        }catch (Exception ignored){}
        return -404;
    }

    /**
     * True only when "DnRqkxLK" holds 6. That value is written by the 666 branch of checkPurchases
     * or by a "0" or "1" reply in verifyPurchaseToken; any other stored value reads as false.
     */
    public boolean isPremiumActive(){
        int state = PreferenceHelper.getInstance().getIntPref(this, "DnRqkxLK");
        return state == 6;
    }

    /**
     * Performs the same test as isPremiumActive on the same preference.
     */
    public boolean isPremium(){
        int state = PreferenceHelper.getInstance().getIntPref(this, "DnRqkxLK");
        return state == 6;
    }

    /**
     * Looks up the SKU named by the remote config key and returns its store details as a
     * PurchaseItem. It returns null when offline, when the store reports a non-zero response, when
     * no listed SKU matches, or on any exception. The store call blocks, so it is only called from
     * doInBackground.
     */
    public PurchaseItem findAdFreeItem(){
        boolean isNetworkAccessible = NetworkUtils.isNetworkAvailable(this);
        if(isNetworkAccessible) {
            String adFreeKey = remoteConfig.getString(getString(R.string.in_app_ad_free_key));
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(adFreeKey);
            PurchaseItem item;
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList(getString(R.string.talmelio_items), skuList);
            try {
                Bundle skuDetails = billingService.getSkuDetails(3,
                        getPackageName(), getString(R.string.mu_subs), querySkus);

                int response = skuDetails.getInt(getString(R.string.response_code));
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList(getString(R.string.detailer));

                    // Each entry is a JSON string. A missing field throws and aborts the whole
                    // lookup with null, even if a later entry would have matched. SKUs are
                    // compared case-insensitively and the first match wins.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString(getString(R.string.do_not_fuck_my_code));
                        String price = object.getString(getString(R.string.weprice));
                        String title = object.getString(getString(R.string.wetitle));
                        String description = object.getString(getString(R.string.wedescribe));
                        if(adFreeKey.equalsIgnoreCase(sku)) {
                            item = new PurchaseItem();
                            item.setPrice(price);
                            item.setTitle(title);
                            item.setDescription(description);
                            item.setSku(sku);
                            return item;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * The exception is swallowed because onResult and onDestroy can both unbind, and unbindService
     * throws IllegalArgumentException for a connection that is not bound, for example when in-app
     * purchase is disabled and bindService never ran.
     */
    private void unbindBilling(){
        try {
            unbindService(billingConnection);
        }catch (Exception ignored){}
    }

    /**
     * Starts EsahcrupHelper with the verify action under request code 2424; onActivityResult in
     * this class does nothing for 2424.
     */
    public void openVerifyHelper() {
        Intent intent = new Intent(BaseCalendarActivity.this, EsahcrupHelper.class);
        intent.setAction(getString(R.string.action_esahcrup_verify));
        startActivityForResult(intent, 2424);
    }

    /**
     * Clears the user-cancel-verify flag first so later scheduled checks may prompt again. It then
     * builds the dialog with hidden buttons and runs the purchase check and the item lookup off
     * the main thread. The result either skips the dialog and opens verification, or shows the
     * dialog with the price or an error.
     */
    public void openPurchaseScreen(View view) {
        PreferenceHelper.getInstance().putBooleanPref(this, getString(R.string.key_user_cancel_verify), false);
        TextView detailTextView;
        ProgressBar pickerProgress;
        final BaseCalendarActivity activity = this;
        //load Purchase Dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(BaseCalendarActivity.this);
        final View pickerView = LayoutInflater.from(BaseCalendarActivity.this).inflate(R.layout.dialog_purchase, null);
        detailTextView = (TextView) pickerView.findViewById(R.id.price_details);
        pickerProgress = (ProgressBar) pickerView.findViewById(R.id.store_load);
        final AppCompatButton purchButt = (AppCompatButton) pickerView.findViewById(R.id.purchase_button);
        final AppCompatButton closeButt = (AppCompatButton) pickerView.findViewById(R.id.purchase_cancel_button);
        // Both buttons stay invisible until onPostExecute knows whether an item loaded, so buy
        // cannot be pressed before a SKU exists.
        purchButt.setVisibility(View.INVISIBLE);
        closeButt.setVisibility(View.INVISIBLE);
        purchButt.setText(R.string.get_it);
        closeButt.setText(R.string.cancel_asm);
        builder.setView(pickerView);
        builder.setTitle(R.string.talmelio);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        closeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                    }
                }, 200);
            }
        });
        // The status field carries the checkPurchases result from doInBackground to onPostExecute,
        // which runs on the main thread.
        new AsyncTask<Integer, Integer, PurchaseItem>() {

            private int status = -404;

            @Override
            protected PurchaseItem doInBackground(Integer... params) {
                // The state is read before checkPurchases can change it. If the stored state is
                // -404, checkPurchases writes 555 and returns 777, but this copy still holds -404,
                // so the item lookup proceeds. onPostExecute then rereads 555 and opens
                // verification without showing the dialog.
                int state = PreferenceHelper.getInstance().getIntPref(BaseCalendarActivity.this, "fPJEcenZ");
                status = checkPurchases();
                if (status == 777) {
                    if (state == 555) return null;
                }
                PurchaseItem item = findAdFreeItem();
                if (item != null) {
                    return item;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final PurchaseItem item) {
                // No UI work is done once the activity is finishing, since showing the dialog then
                // would attach it to a closing window.
                if (isFinishing()) return;
                int state = PreferenceHelper.getInstance().getIntPref(BaseCalendarActivity.this, "fPJEcenZ");
                // A 777 result with a stored 555 goes straight to the verify helper, and the
                // purchase dialog is never shown.
                if (status == 777) {
                    if (state == 555) {
                        openVerifyHelper();
                        return;
                    }
                }
                dialog.show();
                Bundle bundle = new Bundle();
                analytics.logEvent(getString(R.string.click_esahcrup),bundle);
                if (item != null) {
                    String price = item.getPrice();
                    purchButt.setText(getString(R.string.get_it) + " : " + price);
                    dialog.setTitle(item.getTitle());
                    detailTextView.setText(item.getDescription());
                    // The click passes the SKU to onResult through the ResultListener interface,
                    // which by default unbinds billing and starts EsahcrupHelper with the SKU.
                    purchButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsTracker.getInstance().logEventWithValue(FirebaseAnalytics.getInstance(BaseCalendarActivity.this),
                                    "PURCHASE_CLICK",
                                    "");
                            dialog.dismiss();
                            ((ResultListener) activity).onResult(item.getSku());
                        }
                    });
                    pickerProgress.setVisibility(View.GONE);
                    purchButt.setVisibility(View.VISIBLE);
                    detailTextView.setVisibility(View.VISIBLE);

                } else {
                    // Without an item, the buy button is removed and the cancel button is
                    // relabelled, so the dialog only shows the price-load error.
                    AnalyticsTracker.getInstance().logEventWithValue(FirebaseAnalytics.getInstance(BaseCalendarActivity.this),
                            "ERR_LOAD_PURCHASE_ITEM",
                            "");
                    detailTextView.setText(R.string.err_price_load);
                    pickerProgress.setVisibility(View.GONE);
                    detailTextView.setVisibility(View.VISIBLE);
                    purchButt.setVisibility(View.GONE);
                    closeButt.setText(R.string.close_asm);
                }
                closeButt.setVisibility(View.VISIBLE);
            }
        }.execute(Integer.MAX_VALUE);
    }

    /**
     * Called by scheduleVerification when a scheduled check does not lead to the verify screen.
     */
    protected abstract void onVerificationFailed();

    /**
     * Called after every remote config fetch attempt, successful or not, once applyRemoteConfig
     * has stored the current values.
     */
    protected abstract void onConfigReady();

    /**
     * Called by the theme picker after it hides itself, 500 ms before applyTheme.
     */
    public abstract void onThemeChanging();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The terms screen opens under request 348 when terms are not agreed, or when the panji
        // feature is on and the isPanjikaNo preference is set. A cancelled result finishes this
        // activity in onActivityResult.
        if(!PreferenceHelper.getInstance().isTermsAgreed(this) || (getResources().getBoolean(R.bool.feature_panji_set) && PreferenceHelper.getInstance().isPanjikaNo(this))) {
            startActivityForResult(new Intent(getApplicationContext(), TermsActivity.class), 348);
        } else if(getResources().getBoolean(R.bool.feature_panji_warning)){
            boolean toShow = PreferenceHelper.getInstance().isPanjikaWarnOn(this);
            if(toShow && CalendarCalculator.getInstance().isDateChanged(this)) {
                boolean warningShown = false;
                Calendar today = CalendarUtils.getIndiaCalendar();
                int daysShown = PreferenceHelper.getInstance().getIntPrefOr(this,"panjiwarnshowdate.one",-1);
                if(today.get(Calendar.DAY_OF_YEAR) == daysShown) {
                    warningShown = true;
                }
                if(!warningShown) {
                    startActivityForResult(new Intent(getApplicationContext(), TermsActivity.class), 348);
                }
            }
        }
        dateCodec = DateCodec.getInstance();
        localFlavor = getResources().getBoolean(R.bool.calendar_local_flavor);
        analytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are loaded from XML so getString and getBoolean return usable values before any
        // fetch has completed.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettings(remoteConfigSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Activation applies values fetched in an earlier session; a failure is ignored so startup
        // continues with the defaults.
        try {
            remoteConfig.activateFetched();
        }catch (Exception ignored){}
        // Binding is asynchronous: billingService stays null until onServiceConnected, so a check
        // made before then lands in the catch path of checkPurchases and returns -404.
        if(getResources().getBoolean(R.bool.in_app_purchase_enabled)) {
            Intent billIntent = new Intent(getString(R.string.bind_call));
            billIntent.setPackage(getString(R.string.vend));
            bindService(billIntent, billingConnection, BIND_AUTO_CREATE);
        }

        shakabdaEnabled = getResources().getBoolean(R.bool.feature_shakabda);
        // At this point only defaults or previously activated values are available; the fresh
        // fetch starts from onPostResume.
        refreshSharePersonal();
    }

    /**
     * Falls back to the theme named by R.string.default_theme when the stored id is 0. For
     * example, a first launch with nothing stored and a stored 0 both resolve to the default
     * theme.
     */
    protected int getCurrentThemeId() {
        String defTheme = getString(R.string.default_theme);
        int defaultThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(defTheme);
        int theme = PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defaultThemeId);
        if(theme==0) {
            theme = defaultThemeId;
        }
        return theme;
    }

    protected ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels all notifications this app has posted, every time the activity resumes.
        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        Log.w("MainActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("MainActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        // The theme dialog is dismissed so its window does not outlive the activity, and billing
        // is unbound to release the service connection.
        super.onDestroy();
        if(themeDialog!=null) {
            themeDialog.dismiss();
        }
        unbindBilling();
    }

    /**
     * The same dialog instance is reused across opens, but the open event is logged on every call.
     */
    protected void showThemeDialog() {
        if(themeDialog==null) {
            themeDialog = new ThemePickerDialog(this);
        }
        AnalyticsTracker.getInstance().logThemeOpen(analytics);
        themeDialog.show();
    }

    /**
     * Billing is unbound before EsahcrupHelper is started with the SKU extra and the
     * R.string.action_esahcrup action under request 2424.
     */
    @Override
    public void onResult(String sku) {
        unbindBilling();
        Intent intent = new Intent(BaseCalendarActivity.this, EsahcrupHelper.class);
        intent.putExtra(getString(R.string.extra_id_drop), sku);
        intent.setAction(getString(R.string.action_esahcrup));
        startActivityForResult(intent, 2424);
    }

    /**
     * Produces "day month year" with BengaliDigits. Days 1 to 9 get a leading formatted 0, so day
     * 7 becomes formatInt(0) followed by formatInt(7). The second value is used directly as an
     * index into R.array.hijri_months and must lie within that array.
     */
    protected String formatHijriDate(Triplet hd){
        return (hd.getFirst()<= 9 ? BengaliDigits.formatInt(0,this) : "")
                + BengaliDigits.formatInt(hd.getFirst(),this) + " " + getResources().getStringArray(R.array.hijri_months)[hd.getSecond()] + " " + BengaliDigits.formatInt(hd.getThird(),this);

    }

    /**
     * Copies remote values into preferences so other components can read them. The verify URL
     * written here comes from a string resource, not from remote config. saveVerifyToken runs only
     * when the app code is "CALBD".
     */
    private void applyRemoteConfig() {
        PreferenceHelper.getInstance().putStringPref(this, getString(R.string.pref_key_verify_url), getString(R.string.purchase_verifier));
        boolean textMovable = remoteConfig.getBoolean(getString(R.string.remote_cell_text_movable));
        PreferenceHelper.getInstance().putBooleanPref(this,getString(R.string.pref_cell_text_move),textMovable);
        sharePersonalEnabled = remoteConfig.getBoolean(getString(R.string.remote_share_personal));
        if("CALBD".equalsIgnoreCase(getString(R.string.default_app_code))) saveVerifyToken();
    }

    // Stores the remote config value published under today's date key, if any
    private void saveVerifyToken() {
        // An empty remote value is not written, so a value saved earlier under the same key is
        // kept.
        String medKey = HijriCalendar.getInstance().getYearKey(CalendarUtils.getIndiaCalendar());
        String medicine = remoteConfig.getString(medKey);
        if(!TextUtils.isEmpty(medicine)) {
            PreferenceHelper.getInstance().putStringPref(this , medKey, medicine);
        }
    }

    @Override
    public void onOpenLink(String input) {
        // Links reported through TextListener open in a themed custom tab.
        launchCustomTab(input);
    }

    @Override
    public void onLinkShown(String freeText) {
    }

    protected void scheduleVerification(final boolean schedule){
        // The AsyncTask is created per call because an AsyncTask instance can execute only once.
        // When schedule is false, the check still runs for its preference writes and nothing else
        // happens.
        final AsyncTask<Integer,Void,Void> verificationBackTask = new AsyncTask<Integer, Void, Void>() {

            int purchaseResult;

            @Override
            protected Void doInBackground(Integer... params) {
                purchaseResult = checkPurchases();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if(schedule) {
                    int state = PreferenceHelper.getInstance().getIntPref(BaseCalendarActivity.this, "fPJEcenZ");
                    // Verification opens only when the user has not cancelled it, the network is
                    // up, the check returned 777 and the stored state is 555. For example, a
                    // stored -404 with an owned item becomes 555 and 777, and verification opens
                    // if online; every other combination calls onVerificationFailed.
                    boolean unVerifiedPremium = !PreferenceHelper.getInstance()
                            .getBoolPref(BaseCalendarActivity.this, getString(R.string.key_user_cancel_verify))
                            && NetworkUtils.isNetworkAvailable(BaseCalendarActivity.this) && purchaseResult == 777 && state == 555;
                    if(unVerifiedPremium) {
                        openVerifyHelper();
                    } else {
                        onVerificationFailed();
                    }
                }
            }
        };
        // The task starts 500 ms after the call, on the main thread, as AsyncTask.execute
        // requires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                verificationBackTask.execute(Integer.MAX_VALUE);
            }
        }, 500);
    }

    protected void verifyPurchaseToken() {
        // Sends the stored purchase token and SKU to the purchase_verifier URL through
        // RequestHelper's queue and updates both state preferences from the reply. Offline,
        // nothing is sent or changed; with no token, both preferences are reset to -404 and 12
        // immediately.
        new AsyncTask<String, Integer, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                if (!NetworkUtils.isNetworkAvailable(BaseCalendarActivity.this)) {
                    return null;
                }
                String token = PreferenceHelper.getInstance().getStringPref(BaseCalendarActivity.this,
                        getString(R.string.key_purchase_token));
                String key = PreferenceHelper.getInstance().getStringPref(BaseCalendarActivity.this,
                        getString(R.string.key_sku));
                if (!TextUtils.isEmpty(token)) {
                    PurchaseValidationRequest purchaseValidationRequest = new PurchaseValidationRequest(getString(R.string.purchase_verifier), token, getPackageName(), key, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            // A reply of "0" or "1" sets 666 and 6, and "6" resets to -404 and 12.
                            // Any other reply leaves both preferences unchanged.
                            if ("0".equals(result) || "1".equals(result)) {
                                PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "fPJEcenZ", 666);
                                PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "DnRqkxLK", 6);
                            }
                            if ("6".equals(result)) {
                                PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "fPJEcenZ", -404);
                                PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "DnRqkxLK", 12);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Only an HTTP 204 error response resets the state. Timeouts and
                                // other errors leave the state as it was.
                                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 204) {
                                    PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "fPJEcenZ", -404);
                                    PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "DnRqkxLK", 12);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    });
                    // A 5 second timeout with zero retries and a backoff multiplier of 1, so a
                    // slow server produces a single error callback and no resend.
                    purchaseValidationRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1));
                    RequestHelper.getInstance(getBaseContext()).addToRequestQueue(purchaseValidationRequest);
                } else {
                    PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "fPJEcenZ", -404);
                    PreferenceHelper.getInstance().putIntPref(BaseCalendarActivity.this, "DnRqkxLK", 12);
                }
                return null;
            }
        }.execute("");
    }

    /**
     * The toolbar colours come from the current theme. The package is set only when
     * CustomTabPackages returns one; otherwise the system chooses the handler for the URL.
     */
    private void launchCustomTab(String url) {
        String packageName = CustomTabPackages.getPackage(this);
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp));
        intentBuilder.setToolbarColor(ThemeColors.getInstance().getPrimaryColor(this,getCurrentThemeId()));
        intentBuilder.setSecondaryToolbarColor(ThemeColors.getInstance().getDarkColor(this,getCurrentThemeId()));
        intentBuilder.setStartAnimations(this, R.anim.fade_in, R.anim.fade_out);
        intentBuilder.setExitAnimations(this, R.anim.fade_in, R.anim.fade_out);
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        if(packageName!=null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        customTabsIntent.launchUrl(this,Uri.parse(url));
    }

    protected boolean isLocalFlavorActive() {
        // The local flavor counts only when enabled in resources and the app code is not "CALBD",
        // compared case-sensitively here unlike in applyRemoteConfig.
        return localFlavor && !"CALBD".equals(getString(R.string.default_app_code));
    }

    /**
     * The remote flag is combined with whether the current clock second is even. With the flag
     * true, a call at second 42 yields true and one at second 43 yields false. If reading the flag
     * throws, the previous field value is kept and returned.
     */
    protected boolean refreshSharePersonal() {
        try {
            sharePersonalEnabled = remoteConfig.getBoolean(getString(R.string.remote_share_personal));
            Calendar now = Calendar.getInstance();
            int second = now.get(Calendar.SECOND);
            boolean evenSecond = (second % 2) == 0;
            sharePersonalEnabled = sharePersonalEnabled && evenSecond;
        } catch (Exception ignored) {}
        return sharePersonalEnabled;
    }

    public abstract void applyTheme(int theme);

    public void modifyTheme(View view) {

    }

    protected void fetchRemoteConfig() {
        // The activity-scoped listener is dropped when the activity stops. applyRemoteConfig and
        // onConfigReady run even when the fetch fails, using defaults or earlier values.
        this.remoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                applyRemoteConfig();
                onConfigReady();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled terms screen (348) is handled, by closing the activity; other request
        // codes, including 2424, get no handling here.
        if(348 == requestCode && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The fetch is posted 5 ms later so it runs after resume completes. Because it runs on
        // every resume, onConfigReady fires repeatedly over the activity's life.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRemoteConfig();
            }
        }, 5);
    }


    /**
     * setClickListener and setAdBlockerVisible must be called before the sheet is set up, since
     * setupDialog reads both once. The ad blocker item is only ever made visible here, never
     * hidden.
     */
    public static class BottomMenuDialog extends BottomSheetDialogFragment {

        private View.OnClickListener clickListener;
        private boolean adBlockerVisible;
        private View menuView;

        @Override
        public void setupDialog(Dialog dialog, int style) {
            View contentView = View.inflate(getContext(), R.layout.bottom_menu, null);
            if(clickListener != null) {
                contentView.findViewById(R.id.nav_ad_blocker_b).setOnClickListener(clickListener);
                contentView.findViewById(R.id.nav_contact_b).setOnClickListener(clickListener);
                contentView.findViewById(R.id.nav_rating_b).setOnClickListener(clickListener);
                contentView.findViewById(R.id.nav_theme_b).setOnClickListener(clickListener);
                contentView.findViewById(R.id.nav_setting_b).setOnClickListener(clickListener);
                contentView.findViewById(R.id.nav_share_b).setOnClickListener(clickListener);
            }
            if(adBlockerVisible) {
                contentView.findViewById(R.id.nav_ad_blocker_b).setVisibility(View.VISIBLE);
            }
            dialog.setContentView(contentView);
            menuView = contentView;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setAdBlockerVisible(boolean adBlockerVisible) {
            this.adBlockerVisible = adBlockerVisible;
        }
    }

    static {
        // Runs once when the class loads, before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The later check wins, so Asia/Calcutta is used over Asia/Kolkata when both IDs exist,
        // and the fixed GMT+5:30 offset is used when neither does.
        List<String> lst = Arrays.asList(TimeZone.getAvailableIDs());
        indiaTimeZone = TimeZone.getTimeZone("GMT+5:30");//Pick a default if not in list
        if (lst.contains("Asia/Kolkata")) {
            indiaTimeZone = TimeZone.getTimeZone("Asia/Kolkata");
        }
        if (lst.contains("Asia/Calcutta")) {
            indiaTimeZone = TimeZone.getTimeZone("Asia/Calcutta");
        }

    }

    /**
     * Returns the cached view on later calls, so a listener passed then is ignored and the first
     * caller's listeners stay attached. On first inflation every swatch is reset to the plain
     * circle icon before highlightTheme marks one.
     */
    private View inflateThemePicker(View.OnClickListener clickListener) {
        if(this.themePickerView!=null) return this.themePickerView;

        View themeView = LayoutInflater.from(BaseCalendarActivity.this).inflate(R.layout.color_picker, null);

        ((AppCompatImageView)themeView.findViewById(R.id.th_blue)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_blue)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_blue_grey)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_purple)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_indi)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_green)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_orange)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_red)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_brown)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_teal)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_grey)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_cyan)).setImageResource(R.drawable.ic_plain_circle_v);
        ((AppCompatImageView)themeView.findViewById(R.id.th_pink)).setImageResource(R.drawable.ic_plain_circle_v);

        themeView.findViewById(R.id.th_blue).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_blue_grey).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_purple).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_indi).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_green).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_orange).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_red).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_brown).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_teal).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_grey).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_cyan).setOnClickListener(clickListener);
        themeView.findViewById(R.id.th_pink).setOnClickListener(clickListener);

        this.themePickerView = themeView;

        return themeView;
    }

    /**
     * Inner (non-static) class, so it calls the enclosing activity's getCurrentThemeId,
     * onThemeChanging, applyTheme and inflateThemePicker.
     */
    public class ThemePickerDialog extends AlertDialog implements View.OnClickListener {

        private View themeView = null;
        private int selectedViewId = 0;
        private Context context;

        public ThemePickerDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Maps a theme style to its swatch, defaulting to the purple swatch for any unknown style.
         * The chosen swatch gets the selected icon and loses its click listener, so picking the
         * current theme again does nothing. selectedViewId records it for onClick.
         */
        private void highlightTheme(int theme) {
            int selTh = R.id.th_purple;
            if(theme == R.style.AppTheme_NoActionBar_Blue) {
                selTh = R.id.th_blue;
            }
            if(theme == R.style.AppTheme_NoActionBar_BlueGrey) {
                selTh = R.id.th_blue_grey;
            }
            if(theme == R.style.AppTheme_NoActionBar_Purple) {
                selTh = R.id.th_purple;
            }
            if(theme == R.style.AppTheme_NoActionBar_Indigo) {
                selTh = R.id.th_indi;
            }
            if(theme == R.style.AppTheme_NoActionBar_Green) {
                selTh = R.id.th_green;
            }
            if(theme == R.style.AppTheme_NoActionBar_Orange) {
                selTh = R.id.th_orange;
            }
            if(theme == R.style.AppTheme_NoActionBar_Red) {
                selTh = R.id.th_red;
            }
            if(theme == R.style.AppTheme_NoActionBar_Brown) {
                selTh = R.id.th_brown;
            }
            if(theme == R.style.AppTheme_NoActionBar_Teal) {
                selTh = R.id.th_teal;
            }
            if(theme == R.style.AppTheme_NoActionBar_Grey) {
                selTh = R.id.th_grey;
            }
            if(theme == R.style.AppTheme_NoActionBar_Cyan) {
                selTh = R.id.th_cyan;
            }
            if(theme == R.style.AppTheme_NoActionBar_Pink) {
                selTh = R.id.th_pink;
            }

            if(themeView!=null) {
                ((ImageView)themeView.findViewById(selTh)).setImageResource(R.drawable.ic_plain_circle_selected_v);
                themeView.findViewById(selTh).setOnClickListener(null);
            }
            selectedViewId = selTh;
        }

        @Override
        public void onClick(View view) {
            // An unrecognised view id falls back to AppTheme_NoActionBar. The icons update at
            // once. Hiding and onThemeChanging follow after 500 ms, and applyTheme after another
            // 500 ms, about one second after the click.
            int theme = R.style.AppTheme_NoActionBar;
            theme = view.getId()==R.id.th_blue?R.style.AppTheme_NoActionBar_Blue:theme;
            theme = view.getId()==R.id.th_blue_grey?R.style.AppTheme_NoActionBar_BlueGrey:theme;
            theme = view.getId()==R.id.th_purple?R.style.AppTheme_NoActionBar_Purple:theme;
            theme = view.getId()==R.id.th_indi?R.style.AppTheme_NoActionBar_Indigo:theme;
            theme = view.getId()==R.id.th_green?R.style.AppTheme_NoActionBar_Green:theme;
            theme = view.getId()==R.id.th_orange?R.style.AppTheme_NoActionBar_Orange:theme;
            theme = view.getId()==R.id.th_red?R.style.AppTheme_NoActionBar_Red:theme;
            theme = view.getId()==R.id.th_brown?R.style.AppTheme_NoActionBar_Brown:theme;
            theme = view.getId()==R.id.th_teal?R.style.AppTheme_NoActionBar_Teal:theme;
            theme = view.getId()==R.id.th_grey?R.style.AppTheme_NoActionBar_Grey:theme;
            theme = view.getId()==R.id.th_cyan?R.style.AppTheme_NoActionBar_Cyan:theme;
            theme = view.getId()==R.id.th_pink?R.style.AppTheme_NoActionBar_Pink:theme;
            ((ImageView)themeView.findViewById(selectedViewId)).setImageResource(R.drawable.ic_plain_circle_v);
            ((ImageView)view).setImageResource(R.drawable.ic_plain_circle_selected_v);
            final int themeResId = theme;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                    onThemeChanging();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyTheme(themeResId);
                        }
                    }, 500);
                }
            }, 500);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // themeView is set before highlightTheme because highlightTheme only changes icons
            // when themeView is non-null.
            View view = inflateThemePicker(this);
            setContentView(view);

            setTitle(getString(R.string.change_theme));

            themeView = view;
            highlightTheme(getCurrentThemeId());
        }
    }

}
