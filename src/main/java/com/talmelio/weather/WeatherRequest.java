package com.talmelio.weather;

import com.a.b.j;
import com.a.b.m;
import com.a.b.o;
import com.a.b.t;
import com.google.b.e;
import com.talmelio.calendarcommonhelper.model.WeatherData;

import java.util.Locale;

/**
 * Parses the current-weather body into WeatherData and attaches a cache entry set 10 minutes
 * ahead.
 */
public class WeatherRequest extends m<WeatherData> {
	
	private o.b<WeatherData> listener;

	/**
	 * Coordinates are rounded to two decimals under Locale.ENGLISH so the separator is always a
	 * dot: 22.5726 becomes "22.57".
	 */
	public WeatherRequest(float lat, float lon, String countryCode, String lang, 
			o.b<WeatherData> listener, o.a_2 errorListener) {
		// 0 is the GET method
		super(0, "http://api.weather-service.example/weather?lat="+ String.format(Locale.ENGLISH,"%.2f",lat) 
				+ "&lon="+ String.format(Locale.ENGLISH,"%.2f",lon)+
				"&id="+countryCode+
				"&lang="+lang, errorListener);
		this.listener = listener;
	}

	@Override
	protected o<WeatherData> a(j response) {
		// Only status 200 is parsed; every other code returns the "Error" result.
		if(response.a == 200) {
			// Any exception from decoding or parsing ends in the "Error during parsing" result
			// instead of propagating.
			try {
				WeatherData weather = new e().a(new String(response.b, "UTF-8"),
						WeatherData.class);
				com.a.b.b.a_2 cacheEntry = com.a.b.a.e.a(response);
				// A fresh entry is made when none comes from the response, so the assignments
				// below always have a target.
				if (cacheEntry == null) {
					cacheEntry = new com.a.b.b.a_2();
				}
				cacheEntry.b = null;
				cacheEntry.a = response.b;
				// keep the response cached for 10 minutes
				cacheEntry.f = (System.currentTimeMillis() + 1000 * 60 * 10);
				// 1000 * 60 * 10 is 600,000 ms; field e gets the same time as f.
				cacheEntry.e = cacheEntry.f;
				cacheEntry.g = response.c;
				return o.a(weather, cacheEntry);
			} catch (Exception e) {
				return o.a(new t("Error during parsing"));
			}
		}
		return o.a(new t("Error"));
	}

	@Override
	protected void a(WeatherData response) {
		listener.a(response);
	}
}
