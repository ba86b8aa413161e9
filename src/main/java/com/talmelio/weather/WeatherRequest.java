/*
 * Volley GET request for current weather: builds the query URL from the coordinates and options,
 * decodes a 200 reply into WeatherData with Gson and caches it for a fixed time.
 */
package com.talmelio.weather;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talmelio.calendarcommonhelper.model.WeatherData;

import java.util.Locale;

public class WeatherRequest extends Request<WeatherData> {
	
	private Response.Listener<WeatherData> listener;

	/**
	 * The URL has the same form as in ForecastRequest but with the /weather path; lat and lon are
	 * rounded to two places with a dot, e.g. 90.4125 becomes 90.41.
	 */
	public WeatherRequest(String host, float lat, float lon, String countryCode, String lang, 
			Response.Listener<WeatherData> listener, Response.ErrorListener errorListener) {
		// 0 is the GET method
		super(0, host + "/weather?lat="+ String.format(Locale.ENGLISH,"%.2f",lat) 
				+ "&lon="+ String.format(Locale.ENGLISH,"%.2f",lon)+
				"&id="+countryCode+
				"&lang="+lang, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<WeatherData> parseNetworkResponse(NetworkResponse response) {
		// Only status 200 is parsed; every other status becomes a generic error.
		if(response.statusCode == 200) {
			try {
				WeatherData weather = new Gson().fromJson(new String(response.data, "UTF-8"),
						WeatherData.class);
				com.android.volley.Cache.Entry cacheEntry = com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response);
				if (cacheEntry == null) {
					cacheEntry = new com.android.volley.Cache.Entry();
				}
				// With no etag and the raw body stored, a cache hit re-parses the same JSON.
				cacheEntry.etag = null;
				cacheEntry.data = response.data;
				// keep the response cached for 10 minutes
				cacheEntry.softTtl = (System.currentTimeMillis() + 1000 * 60 * 10);
				// 1000 * 60 * 10 is 600,000 ms; ttl gets the same time as softTtl.
				cacheEntry.ttl = cacheEntry.softTtl;
				cacheEntry.responseHeaders = response.headers;
				return Response.success(weather, cacheEntry);
			} catch (Exception e) {
				// A bad encoding or JSON that Gson cannot read becomes a parsing error rather than
				// an exception.
				return Response.error(new VolleyError("Error during parsing"));
			}
		}
		return Response.error(new VolleyError("Error"));
	}

	@Override
	protected void deliverResponse(WeatherData response) {
		// Passes the parsed data to the listener given to the constructor.
		listener.onResponse(response);
	}
}
