/*
 * Passes the "message" entry of each incoming Firebase Cloud Messaging data payload to
 * PushMessageHandler, and ignores payloads where it is absent or empty.
 */
package com.talmelio.v2.basecal.service;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TalmelioFCMListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String msg = (String) remoteMessage.getData().get("message");

        if(!TextUtils.isEmpty(msg))
            PushMessageHandler.handlePushMessage(this, msg);
    }
}
