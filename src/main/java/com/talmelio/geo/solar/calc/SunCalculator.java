/*
 * Computes sunrise and sunset for one place and time zone. getTime takes the civil date from the
 * given calendar and finds the event in minutes after UT midnight with eventMinutes. It refines
 * that once from the first estimate, then moves the result by a day when it lands on another civil
 * date. The static calculate builds a calculator in the date's own zone for one-off calls.
 */
package com.talmelio.geo.solar.calc;

import com.talmelio.geo.Coordinates;
import com.talmelio.geo.solar.TimeKind;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset for a place, by the standard sunrise equation with NOAA's solar position
 * (zenith 90°50': refraction plus the sun's upper limb), good to about a minute.
 */
public class SunCalculator {

	/**
	 * In degrees: 90 plus 50 arc minutes, where 50/60 = 0.8333.
	 */
	private static final double ZENITH = 90.8333;

	private final double latitude;
	private final double longitude;
	private final TimeZone zone;

	/**
	 * Latitude and longitude in decimal degrees, north and east positive. Results are returned in
	 * zone.
	 */
	public SunCalculator(Coordinates location, TimeZone zone) {
		this.latitude = location.getLatitude().doubleValue();
		this.longitude = location.getLongitude().doubleValue();
		this.zone = zone;
	}

	/**
	 * Sunrise and sunset, in that order, on the civil date of <tt>date</tt> in its own zone, both
	 * in that zone.
	 */
	public static Calendar[] calculate(Calendar date, double latitude, double longitude) {
		SunCalculator calculator = new SunCalculator(new Coordinates(latitude, longitude), date.getTimeZone());
		return new Calendar[] { calculator.getTime(TimeKind.SUNRISE, date), calculator.getTime(TimeKind.SUNSET, date) };
	}

	/**
	 * Returns a new calendar, in the zone given to the constructor, set to the instant of the
	 * event on the civil date (year, month, day) that <tt>date</tt> shows in its own zone.
	 * <tt>date</tt> is not changed. Where the sun does not cross the horizon that day, the
	 * nearest time it comes to it (noon or midnight) is given.
	 */
	public Calendar getTime(TimeKind kind, Calendar date) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, so utc holds midnight UT of the civil date.
		utc.clear();
		utc.set(year, month, day);
		// minutes after 0h UT: first from the sun at noon, then from the sun at that time
		double minutes = eventMinutes(kind, utc.getTimeInMillis(), 720);
		// The second pass takes the sun's position at the first estimate rather than at noon,
		// which moves the time by seconds to minutes.
		minutes = eventMinutes(kind, utc.getTimeInMillis(), minutes);

		Calendar result = Calendar.getInstance(zone);
		// minutes can be negative or above 1440 far from Greenwich; adding them as milliseconds
		// still gives the right instant on the previous or next UT day.
		result.setTimeInMillis(utc.getTimeInMillis() + Math.round(minutes * 60000));
		// the UT date and the civil date can differ by a day
		Calendar local = Calendar.getInstance(date.getTimeZone());
		local.setTimeInMillis(result.getTimeInMillis());
		// When the event reads as the next civil day in date's zone, shift is 1 and one day
		// (86400000 ms) is taken off. At -1, a day is added.
		int shift = compareDate(local, year, month, day);
		result.setTimeInMillis(result.getTimeInMillis() - shift * 86400000L);
		return result;
	}

	/**
	 * The NOAA solar equations: the sun's declination and the equation of time at the given
	 * minute of the UT day, then the hour angle at the zenith.
	 */
	private double eventMinutes(TimeKind kind, long utcMidnight, double minutes) {
		// t is in Julian centuries since J2000.0: the Unix epoch is Julian day 2440587.5, J2000.0
		// is 2451545, and a century has 36525 days.
		double t = (utcMidnight / 86400000.0 + 2440587.5 + minutes / 1440 - 2451545) / 36525;
		// l0 is the sun's mean longitude, m its mean anomaly and e the orbit's eccentricity, all
		// as polynomials in t.
		double l0 = (280.46646 + t * (36000.76983 + t * 0.0003032)) % 360;
		double m = 357.52911 + t * (35999.05029 - 0.0001537 * t);
		double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
		double center = sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
				+ sin(2 * m) * (0.019993 - 0.000101 * t) + sin(3 * m) * 0.000289;
		double omega = 125.04 - 1934.136 * t;
		// The apparent longitude: the true longitude with the aberration and nutation terms
		// applied.
		double lambda = l0 + center - 0.00569 - 0.00478 * sin(omega);
		double obliquity = 23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60
				+ 0.00256 * cos(omega);
		double declination = Math.toDegrees(Math.asin(sin(obliquity) * sin(lambda)));
		double y = Math.pow(Math.tan(Math.toRadians(obliquity / 2)), 2);
		// In minutes, at 4 minutes of time per degree.
		double equationOfTime = 4 * Math.toDegrees(y * sin(2 * l0) - 2 * e * sin(m)
				+ 4 * e * y * sin(m) * cos(2 * l0) - 0.5 * y * y * sin(4 * l0) - 1.25 * e * e * sin(2 * m));
		// Cosine of the hour angle at which the sun's centre reaches ZENITH at this latitude and
		// declination.
		double cosH = cos(ZENITH) / (cos(latitude) * cos(declination))
				- Math.tan(Math.toRadians(latitude)) * Math.tan(Math.toRadians(declination));
		// cosH above 1 (the sun stays down) clamps to 0 degrees, putting both events at solar
		// noon. Below -1 it clamps to 180 degrees, putting them 12 hours from noon.
		double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
		// Solar noon in minutes after 0h UT: 720 at Greenwich, 4 minutes earlier per degree east,
		// so 60 minutes earlier at 15 degrees east.
		double noon = 720 - 4 * longitude - equationOfTime;
		// Each degree of hour angle is 4 minutes before or after noon.
		return kind == TimeKind.SUNRISE ? noon - 4 * hourAngle : noon + 4 * hourAngle;
	}

	private static int compareDate(Calendar c, int year, int month, int day) {
		// Packs the date as year*10000 + month*100 + day so one integer comparison orders dates.
		// The month is 0 to 11 and the day at most 31, so the fields never overlap.
		int a = c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
		int b = year * 10000 + month * 100 + day;
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	/**
	 * These degree-based helpers let the formulas above keep their angles in degrees.
	 */
	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}
}
