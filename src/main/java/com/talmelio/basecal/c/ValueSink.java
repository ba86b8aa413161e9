package com.talmelio.basecal.c;

/**
 * Told which city was chosen, or given a message to show instead.
 */
public interface ValueSink {
	public abstract void onCitySelected(int cityIndex);
	public abstract void onMessage(String message);
}
