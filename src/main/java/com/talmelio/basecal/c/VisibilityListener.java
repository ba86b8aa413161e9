package com.talmelio.basecal.c;

/**
 * Told when the location label or the forecast of a weather card is tapped.
 */
public interface VisibilityListener {
	public abstract void onLocationClick();
	public abstract void onForecastClick();
}
