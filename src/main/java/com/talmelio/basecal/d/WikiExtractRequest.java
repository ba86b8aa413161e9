/*
 * Fetches a JSON reply, pulls out the extract text of its first page and hands that string to the
 * listener. parseNetworkResponse parses the reply and builds a cache entry for it, and
 * deliverResponse forwards the result. getHeaders sends the given user agent in an Api-User-Agent
 * header.
 */
package com.talmelio.basecal.d;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class WikiExtractRequest extends Request<String> {
	private Response.Listener<String> listener;
	private String userAgent;

	public WikiExtractRequest(int method, String url, String userAgent, Response.ErrorListener errorListener,
			Response.Listener<String> listener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.userAgent = userAgent;
	}

	private String parseExtract(String jsonString) {
		// Walks query, then the first element of the pages array, then its extract field; a
		// missing level throws, and parseNetworkResponse turns that into an error.
		return new Gson().fromJson(jsonString, JsonObject.class).getAsJsonObject("query").getAsJsonArray("pages").get(0).getAsJsonObject().get("extract").getAsString();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Only a 200 reply is parsed; other codes, and any exception while decoding or parsing,
		// end in an empty VolleyError.
		if (response.statusCode == 200) {
			try {
				String jsonString = new String(response.data,
						Charset.forName("utf-8"));

				String extract = parseExtract(jsonString);
				// Initialize the cache entry to return:
				Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);

				if (cacheEntry == null) {
					cacheEntry = new Cache.Entry();
				}
				// 24 days
                final long cacheExpired = 24 * 24 * 60 * 60 * 1000L;
				long now = System.currentTimeMillis();
				// Both soft and hard expiry become now plus 2,073,600,000 ms, whatever the
				// response headers said.
				long ttl = now + cacheExpired;
				// With no etag the entry can't be revalidated conditionally, and the raw body is
				// kept so that a cache hit is parsed again.
				cacheEntry.etag = null;
				cacheEntry.data = response.data;

				cacheEntry.softTtl = ttl;
				cacheEntry.ttl = cacheEntry.softTtl;
				cacheEntry.responseHeaders = response.headers;
				return Response.success(extract, cacheEntry);
			} catch (Exception ignored) {
			}
		}
		
		return Response.error(new VolleyError());
	}

	@Override
	protected void deliverResponse(String response) {
		deliverResult(response);
	}

	protected void deliverResult(String result) {
		this.listener.onResponse(result);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headerParams = new HashMap<>(1);
		headerParams.put("Api-User-Agent", userAgent);
		return headerParams;
	}
}
