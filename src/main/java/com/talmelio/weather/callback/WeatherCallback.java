/*
 * Receives a fetched result of type T, or an exception plus an integer error type.
 */
package com.talmelio.weather.callback;

public interface WeatherCallback<T> {
	public void onSuccess(T response);
	public void onError(Exception e, int errorType);
}
