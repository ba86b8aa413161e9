/*
 * Routes an incoming push payload to one of three actions. The payload is a JSON object with an
 * integer "type" and a "msg" object. The actions are saving the latest app version details,
 * forwarding a tithi change to BaseCalNotifier, and asking BaseCalNotifier to check today's event
 * notifications.
 */
package com.talmelio.v2.basecal.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

public class PushMessageHandler {

    public static void handlePushMessage(Context ctx, String message) {
        JsonObject e = new JsonParser().parse(message).getAsJsonObject();
        int type = e.get("type").getAsInt();
        JsonObject msgBean = e.getAsJsonObject("msg");
        // Types other than 0, 1 and 2 match no case and are ignored.
        switch (type) {
            case 0: {
                int vc = msgBean.get("versionCode").getAsInt();
                boolean force = msgBean.get("updRequired").getAsBoolean();
                String msg = msgBean.get("updateText").getAsString();
                // A versionCode of 0 leaves all three update preferences unchanged.
                if (vc != 0) {
                    PreferenceHelper.getInstance().putIntPref(ctx, ctx.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION), vc);
                    PreferenceHelper.getInstance().putBooleanPref(ctx, ctx.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_FORCE_UPD), force);
                    PreferenceHelper.getInstance().putStringPref(ctx, ctx.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_UPD_MSG), msg);
                }
                break;
            }
            case 1: {
                boolean tithiNotiEnabled = true;
                // Only the "CALBD" app code consults the user's tithi setting; every other build
                // treats tithi alerts as enabled.
                if ("CALBD".equalsIgnoreCase(ctx.getString(AppResourceIds.string.default_app_code))) {
                    tithiNotiEnabled = PreferenceHelper.getInstance().isPrefEnabled(ctx, AppResourceIds.string.pref_noti_tithi_key);
                }
                if (tithiNotiEnabled) {
                    String key = msgBean.get("key").getAsString();
                    // The message is forwarded only when its key is non-empty and exactly 16
                    // characters long; its contents are not otherwise checked here.
                    if (!TextUtils.isEmpty(key) && key.length() == 16) {
                        int tIndex = msgBean.get("index").getAsInt();
                        int oldPnj = msgBean.get("pnj").getAsInt();
                        BaseCalNotifier.getInstance().onTithiChanged(ctx, tIndex, oldPnj);
                    }
                }
                break;
            }
            case 2: {
                BaseCalNotifier.getInstance().checkEventNotification(ctx);
                break;
            }
        }
    }
}
