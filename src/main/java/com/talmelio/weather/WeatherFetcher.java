package com.talmelio.weather;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talmelio.basecal.R;
import com.talmelio.calendarcommonhelper.model.ForecastWrapper;
import com.talmelio.calendarcommonhelper.model.WeatherData;
import com.talmelio.network.RequestHelper;
import com.talmelio.weather.callback.WeatherCallback;

public class WeatherFetcher {

	/**
	 * Created eagerly at class load; every caller shares this one instance, which keeps no state
	 * of its own.
	 */
	private static WeatherFetcher instance = new WeatherFetcher(); 

	public static WeatherFetcher getInstance() {
		return instance;
	}

	/**
	 * Requests the current weather; the result or the error goes to the callback.
	 */
	public void fetchWeather(final Context context, float lat, float lon, String countryCode,
			String lang, final WeatherCallback callback) {
		// callback is a raw type, so onSuccess gets WeatherData here and ForecastWrapper in
		// fetchForecast; the caller must know which one it asked for.
		RequestHelper.getInstance(context).addToRequestQueue(new WeatherRequest(context.getString(R.string.weather_api), lat, lon, countryCode, lang, new Response.Listener<WeatherData>() {
			@Override
			public void onResponse(WeatherData response) {
				callback.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors that are instances of NetworkError are replaced by a fixed message with code 6; all
				// others pass through unchanged with code 18.
				if(error instanceof NetworkError)
					callback.onError(new Exception("Coluld not connect to the Internet."), 6);
				else
					callback.onError(error, 18);

			}
		}));
	}
	
	/**
	 * Requests the forecast; the result or the error goes to the callback.
	 */
	public void fetchForecast(final Context context, float lat, float lon, String countryCode,
			String lang, final WeatherCallback callback) {
		// Same error mapping as fetchWeather: code 6 with the fixed message, otherwise the
		// original error with 18.
		RequestHelper.getInstance(context).addToRequestQueue(new ForecastRequest(context.getString(R.string.weather_api), lat, lon, countryCode, lang, new Response.Listener<ForecastWrapper>() {
			@Override
			public void onResponse(ForecastWrapper response) {
				callback.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error instanceof NetworkError)
					callback.onError(new Exception("Coluld not connect to the Internet."), 6);
				else
					callback.onError(error, 18);

			}
		}));
	}
}
