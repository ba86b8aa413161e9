/*
 * Chooses between the morning and the evening horizon crossing in SunCalculator.
 */
package com.talmelio.geo.solar;

/**
 * The solar event a {@link com.talmelio.geo.solar.calc.SunCalculator} computes: the upper limb of
 * the sun crossing the horizon, with refraction (zenith 90°50').
 */
public enum TimeKind {
	SUNRISE, SUNSET
}
