package com.talmelio.v2.basecal.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.b.l;
import com.google.b.n;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

/**
 * Dispatches on the message's "type": 0 stores update info, 1 notifies a tithi, 2 runs the daily
 * event check. Other types are ignored.
 */
public class PushMessageHandler {

    public static void handlePushMessage(Context ctx, String message) {
        l e = new n().a(message).k();
        int type = e.a("type").e();
        l msgBean = e.c("msg");
        switch (type) {
            case 0: {
                int vc = msgBean.a("versionCode").e();
                boolean force = msgBean.a("updRequired").f();
                String msg = msgBean.a("updateText").b();
                // A versionCode of 0 leaves the stored update info unchanged.
                if (vc != 0) {
                    PreferenceHelper.getInstance().putIntPref(ctx, ctx.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION), vc);
                    PreferenceHelper.getInstance().putBooleanPref(ctx, ctx.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_FORCE_UPD), force);
                    PreferenceHelper.getInstance().putStringPref(ctx, ctx.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_UPD_MSG), msg);
                }
                break;
            }
            case 1: {
                boolean tithiNotiEnabled = true;
                // As in TithiService.enqueueCheck, only CALBD lets the user turn tithi
                // notifications off.
                if ("CALBD".equalsIgnoreCase(ctx.getString(AppResourceIds.string.default_app_code))) {
                    tithiNotiEnabled = PreferenceHelper.getInstance().isPrefEnabled(ctx, AppResourceIds.string.pref_noti_tithi_key);
                }
                if (tithiNotiEnabled) {
                    String key = msgBean.a("key").b();
                    // Messages whose key is empty or not exactly 16 characters are ignored.
                    if (!TextUtils.isEmpty(key) && key.length() == 16) {
                        int tIndex = msgBean.a("index").e();
                        int oldPnj = msgBean.a("pnj").e();
                        BaseCalNotifier.getInstance().onTithiChanged(ctx, tIndex, oldPnj);
                    }
                }
                break;
            }
            case 2: {
                // Repeated type 2 messages on the same day post nothing more, because of the day
                // key check.
                BaseCalNotifier.getInstance().checkEventNotification(ctx);
                break;
            }
        }
    }
}
