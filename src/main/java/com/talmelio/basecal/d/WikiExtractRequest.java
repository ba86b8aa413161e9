package com.talmelio.basecal.d;

import com.a.b.j;
import com.a.b.m;
import com.a.b.o;
import com.a.b.t;
import com.google.b.e;
import com.google.b.l;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class WikiExtractRequest extends m {
	private o.b<String> listener;
	private String userAgent;

	public WikiExtractRequest(int method, String url, String userAgent, o.a_2 errorListener,
			o.b<String> listener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.userAgent = userAgent;
	}

	/**
	 * Reads the keys "query", "pages" and "extract" in turn. If any step throws, the caller
	 * catches it and returns the error result.
	 */
	private String parseExtract(String jsonString) {
		return new e().a(jsonString, l.class).c("query").b("pages").a(0).k().a("extract").b();
	}

	@Override
	protected o<String> a(j response) {
		int i = response.a;
		// Any code other than 200, and any parse failure, falls through to the empty error result
		// at the end.
		if (i == 200) {
			try {
				String jsonString = new String(response.b,
						Charset.forName("utf-8"));

				String extract = parseExtract(jsonString);
				// Initialize the cache entry to return:
				com.a.b.b.a_2 cacheEntry = com.a.b.a.e.a(response);

				// A fresh entry replaces a null one, so the fields below can always be set.
				if (cacheEntry == null) {
					cacheEntry = new com.a.b.b.a_2();
				}
				// 24 days
                final long cacheExpired = 24 * 24 * 60 * 60 * 1000L;
				long now = System.currentTimeMillis();
				long ttl = now + cacheExpired;
				cacheEntry.b = null;
				cacheEntry.a = response.b;

				cacheEntry.f = ttl;
				// Both fields get the same absolute time, now plus 24 days.
				cacheEntry.e = cacheEntry.f;
				cacheEntry.g = response.c;
				return o.a(extract, cacheEntry);
			} catch (Exception ignored) {
			}
		}
		
		return o.a(new t());
	}

	@Override
	protected void a(Object response) {
		deliverResult((String) response);
	}

	protected void deliverResult(String result) {
		this.listener.a(result);
	}

	@Override
	public Map<String, String> i() {
		Map<String, String> headerParams = new HashMap<>(1);
		headerParams.put("Api-User-Agent", userAgent);
		return headerParams;
	}
}
