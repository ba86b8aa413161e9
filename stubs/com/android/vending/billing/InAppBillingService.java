// Stand-in for the Play Store's billing service (the store side of IInAppBillingService), held by
// the app itself and bound through the app's own bind intent. It answers as an unpaid store: the
// items asked for are listed with a price, a buy never completes, nothing is owned. Only a test's
// own call to ownForTest makes it report a purchase. Bundle and JSON key names are the app's own
// string resources, read by name.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends Service {
    public static final String PRICE = "₹ 99.00";
    private static final ArrayList<String> ownedSkus = new ArrayList<>();
    private static final ArrayList<String> ownedTokens = new ArrayList<>();

    /** For tests only: the store reports the item as owned, with this purchase token. */
    public static void ownForTest(String sku, String token) {
        ownedSkus.add(sku);
        ownedTokens.add(token);
    }

    public static void clearForTest() {
        ownedSkus.clear();
        ownedTokens.clear();
    }

    private String key(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    private Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(key("response_code"), responseCode);
        return bundle;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String sku : skusBundle.getStringArrayList(key("talmelio_items"))) {
                    // Every requested SKU is listed, with the same fixed price and the SKU as
                    // title and description. The Play Store lists only products set up for the
                    // app.
                    details.add(new JSONObject().put(key("do_not_fuck_my_code"), sku).put(key("weprice"), PRICE)
                            .put(key("wetitle"), sku).put(key("wedescribe"), sku).toString());
                }
            } catch (JSONException e) {
                return answer(6);
            }
            Bundle bundle = answer(0);
            bundle.putStringArrayList(key("detailer"), details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // No buy intent: billing is unavailable here, so a buy never completes.
            return answer(3);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // type and continuationToken are ignored, and all owned items come in one page. The
            // store pages long lists with a continuation token and signs each purchase; here every
            // signature is an empty string.
            ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
            try {
                for (int i = 0; i < ownedSkus.size(); i++) {
                    data.add(new JSONObject().put(key("do_not_fuck_my_code"), ownedSkus.get(i))
                            .put(key("fuck_your_own_app"), ownedTokens.get(i)).put(key("why_doing_this"), "").toString());
                    signatures.add("");
                }
            } catch (JSONException e) {
                return answer(6);
            }
            Bundle bundle = answer(0);
            bundle.putStringArrayList(key("talmelio_sell_items"), new ArrayList<>(ownedSkus));
            bundle.putStringArrayList(key("talmelio_d_lst"), data);
            bundle.putStringArrayList(key("talmelio_in_sig_list"), signatures);
            return bundle;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
