/*
 * Receives Firebase messaging token refreshes and only forwards each new token to the superclass
 * handler.
 */
package com.talmelio.gcmhelper;

import com.google.firebase.messaging.FirebaseMessagingService;

public class GCMTokenRefreshListenerService extends FirebaseMessagingService {
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
	}
}
