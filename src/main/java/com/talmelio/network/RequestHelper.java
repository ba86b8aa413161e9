/*
 * Keeps one request queue for the whole process, created on the first getInstance call from the
 * application context.
 */
package com.talmelio.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, with Volley's disk cache, so the cache entries that requests set
 * are kept between calls.
 */
public class RequestHelper {

	private static RequestHelper instance;

	private final RequestQueue requestQueue;

	private RequestHelper(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * synchronized stops two threads from each building a queue. The context passed after the
	 * first call is not used.
	 */
	public static synchronized RequestHelper getInstance(Context context) {
		if (instance == null) {
			instance = new RequestHelper(context);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}
}
