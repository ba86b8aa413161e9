/*
 * Computes lunar-calendar day data for a Calendar instant: weekday, tithi, nakshatra, and the
 * moon's and sun's 30-degree sign indexes. It uses series for the moon's and sun's longitudes and
 * refines boundary times by repeated stepping. computeDay takes sunrise from a SunCalculator and
 * calls computeLunarDate at sunrise and again 28 hours after the tithi start. computeLunarDate
 * converts the date to a julian day, sets nodeLongitude, then runs the longitude methods and the
 * boundary searches. Those methods write moonLongitude, sunLongitude, elongationRate, day, month
 * and year as shared fields, so each field must be read right after the call that set it.
 */
package com.talmelio.calendar2;

import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar.panchang.Almanac;
import com.talmelio.calendar.panchang.Nakshatra;
import com.talmelio.calendar.panchang.Tithi;
import com.talmelio.geo.solar.TimeKind;
import com.talmelio.geo.solar.calc.SunCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * One shared instance. Intermediate results pass through its fields, so the order of calls within
 * one computation matters; computeLunarDate is synchronized so that computations from different
 * threads take turns instead of interleaving.
 */
public class LunarCalendar {

	/**
	 * Multiplying degrees by this factor (pi / 180) gives radians.
	 */
	private static final double DEG_IN_RADIANS = 0.017453292519943295;
	/**
	 * Used in computeMoonLongitude to turn arguments measured in whole revolutions into radians.
	 */
	private static final double TWO_PI = 6.283185307179586;

	/**
	 * One periodic term: the amplitude times the sine of an integer combination of four angles. In
	 * computeMoonLongitude the multipliers, in field order, are paired with moonAnomaly,
	 * sunAnomaly, latitudeArgument and elongationRadians. The constructor takes the amplitude
	 * first.
	 */
	private class LatitudeTerm {
		double amplitude;
		int multElongation;
		int multSunAnomaly;
		int multMoonAnomaly;
		int multLatitude;

		public LatitudeTerm(double amplitude, int multElongation,
				int multSunAnomaly, int multMoonAnomaly, int multLatitude) {
			super();
			this.amplitude = amplitude;
			this.multElongation = multElongation;
			this.multSunAnomaly = multSunAnomaly;
			this.multMoonAnomaly = multMoonAnomaly;
			this.multLatitude = multLatitude;
		}

	}

	/**
	 * Same shape as LatitudeTerm, but the constructor takes the amplitude last. When
	 * computeMoonLongitude sums these, it also scales a term by the eccentricity factor when
	 * multSunAnomaly is nonzero, and by latitudeFactor squared when multMoonAnomaly is nonzero.
	 */
	private class LongitudeTerm {
		int multElongation;
		int multSunAnomaly;
		int multMoonAnomaly;
		int multLatitude;
		double amplitude;

		public LongitudeTerm(int multElongation, int multSunAnomaly,
				int multMoonAnomaly, int multLatitude, double amplitude) {
			super();
			this.multElongation = multElongation;
			this.multSunAnomaly = multSunAnomaly;
			this.multMoonAnomaly = multMoonAnomaly;
			this.multLatitude = multLatitude;
			this.amplitude = amplitude;
		}

	}

	// filled in by the julian day to calendar conversions
	double day;
	/**
	 * month runs from 1 to 12. deltaT reads all three fields right after its own jdToCalendar
	 * call, before anything else can overwrite them.
	 */
	double month;
	double year;

	// moon's daily motion in degrees, set by computeMoonLongitude
	double elongationRate;

	/**
	 * Null until initTables fills it. computeMoonLongitude reads exactly the first 93 entries, so
	 * the list must hold at least that many before any longitude is computed.
	 */
	public List<LongitudeTerm> longitudeTerms = null;
	public List<LatitudeTerm> latitudeTerms = null;

	// offset added to the longitudes, and the unnormalized moon and sun longitudes
	double nodeLongitude = 0;
	/**
	 * Rewritten on every computeMoonLongitude call, with no reduction to 0–360. The mean part
	 * grows by about 13.18 degrees per day from JD 2415020, so the value is large.
	 */
	double moonLongitude;
	double sunLongitude;

	/**
	 * Created on the first getInstance call; the term tables and all scalar fields live in this
	 * one object.
	 */
	private static LunarCalendar instance;

	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static LunarCalendar getInstance() {
		if (instance == null) {
			instance = new LunarCalendar();
		}
		return instance;
	}

	/**
	 * True when the start index is 29. For that index findTithiTimes takes the end from
	 * moonPhaseTime at 360 degrees.
	 */
	private static boolean hasTwentyNineDays(Almanac dayInfo) {
		return dayInfo.getStart().getIndex() == 29;
	}

	/**
	 * Maps a value into 0 to 360 inclusive. For example, -30 becomes -30 + 360 = 330, and 725
	 * becomes 5. Exactly 360 and -360 both come out as 360.
	 */
	private double normalizeDegrees(double value) {
		if (value < 0) {
			value = (value % 360) + 360;
		}
		if (value > 360) {
			value = value % 360;
		}
		return value;
	}

	/**
	 * Gives the julian day at 0h of a proleptic date; a counts months from March of year -4800.
	 * Above e = 2299171 it adds the Gregorian correction f - g + 38. A fractional day carries
	 * straight through. Example: 1 January 2000 gives a = 81598, e = 2451558, f = 16, g = 67, h =
	 * 2451545, and the result 2451544.5.
	 */
	private double toJulianDay(double month, double day, double year) {
		double a = (12 * (year + 4800)) + month - 3;
		double b = Math.floor(a / 12);
		double c = Math.floor(((a - (b * 12)) * 2 + 7 + (365 * a)) / 12)
				+ day;
		double d = Math.floor(a / 48);
		double e = (c + d) - 32083;
		double f = Math.floor(a / 4800);
		double g = Math.floor(a / 1200);
		double h = e > 2299171 ? e + (f - g + 38) : e;
		return h - 0.5;
	}

	// nutation in longitude, in degrees
	private double nutation(double julianDay) {
		// t is julian centuries from JD 2415020. Each argument is a polynomial in degrees
		// converted to radians, and r sums sine terms in arcseconds. Both longitude methods add
		// the result, divided by 3600 into degrees.
		double t = (julianDay - 2415020) / 36525;
		double t2 = t * t;
		double l = 279.6967 + 36000.7689 * t + 0.000303 * t2;
		l *= DEG_IN_RADIANS;
		double m = 270.4341639 + 481267.8831417 * t - 0.0011333333 * t2;
		m *= DEG_IN_RADIANS;
		double les = 358.4758333333334 + 35999.04974999958 * t
				- 0.0001500000059604645 * t2;
		les *= DEG_IN_RADIANS;
		double mes = 296.1046083333757 + 477198.8491083336 * t + 0.0091916667090522
				* t2;
		mes *= DEG_IN_RADIANS;
		double d = 350.7374861110581 + 445267.1142166667 * t - 0.001436111132303874
				* t2;
		d *= DEG_IN_RADIANS;
		double n = 259.1832750002543 - 1934.142008333206 * t + 0.0020777778
				* t2;
		n *= DEG_IN_RADIANS;
		double r = (-17.2327 - 0.01737 * t) * Math.sin(n)
				+ 0.2088 * Math.sin(2 * n) + 0.0675 * Math.sin(mes)
				- 0.0149 * Math.sin(mes - 2 * d) - 0.0342 * Math.sin(2 * m - n)
				+ 0.0114 * Math.sin(2 * m - mes) - 0.2037 * Math.sin(2 * m)
				- 0.0261 * Math.sin(2 * m + mes) + 0.0124 * Math.sin(2 * l - n)
				+ 0.0214 * Math.sin(2 * l - les) - 1.2729 * Math.sin(2 * l)
				- 0.0497 * Math.sin(2 * l + les) + 0.1261 * Math.sin(les);
		r = r / 3600.0;
		return r;

	}

	/**
	 * Returns a julian day for the phase given by approximation. Each unit of approximation
	 * advances the base by 29.53058868 days, and sine corrections in the anomaly arguments sun,
	 * moon and f are added. t only feeds the small polynomial terms. findTithiTimes passes its
	 * floored count, or that count plus one.
	 */
	private double moonPhaseTime(double startJD, double approximation) {
		double t = (startJD - 2415020) / 36525;
		double t2 = t * t;
		double t3 = t2 * t;
		double jd = 2415020.75933 + 29.53058868 * approximation + 0.0001178 * t2
				- 0.000000155 * t3;
		jd += 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2)
				* DEG_IN_RADIANS);
		double sun = 359.2242 + 29.10535608 * approximation - 0.0000333 * t2
				- 0.00000347 * t3;
		sun *= DEG_IN_RADIANS;
		double moon = 306.0253 + 385.81691806 * approximation + 0.0107306 * t2
				+ 0.00001236 * t3;
		moon *= DEG_IN_RADIANS;
		double f = 21.2964 + 390.67050646 * approximation - 0.0016528 * t2
				- 0.00000239 * t3;
		f *= DEG_IN_RADIANS;

		double c = (0.1734 - 0.000393 * t) * Math.sin(sun)
				+ 0.0021 * Math.sin(2 * sun) - 0.4068 * Math.sin(moon)
				+ 0.0161 * Math.sin(2 * moon) - 0.0004 * Math.sin(3 * moon);
		c += 0.0104 * Math.sin(2 * f) - 0.0051 * Math.sin(sun + moon)
				- 0.0074 * Math.sin(sun - moon) + 0.0004 * Math.sin(2 * f + sun)
				- 0.0004 * Math.sin(2 * f - sun) - 0.0006
				* Math.sin(2 * f + moon) + 0.0010 * Math.sin(2 * f - moon)
				+ 0.0005 * Math.sin(sun + 2 * moon);
		return jd + c;
	}

	/**
	 * Runs the full computation with no shift on either longitude; computeDay uses only this form.
	 */
	private Almanac computeLunarDate(Calendar date) {
		return computeLunarDate(date, 0, 0);
	}

	/**
	 * moonLong and sunLong keep the values at julianDay2, because formatTimeRange and
	 * findNakshatraTimes call the longitude methods again and overwrite the fields and
	 * elongationRate. moonShift and sunShift, in degrees, are added to them before the tithi,
	 * nakshatra and rashi are taken; the tithi and nakshatra times are searched without them.
	 */
	synchronized Almanac computeLunarDate(Calendar date, double moonShift, double sunShift) {
		// The tables are built only once, but reset runs on every call, so longitudes and rates
		// left from an earlier computation start again from zero here.
		initTables();
		Almanac dayInfo = new Almanac();
		TimeZone tz = date.getTimeZone();

		double day = date.get(Calendar.DATE);
		double month = date.get(Calendar.MONTH) + 1;

		double year = date.get(Calendar.YEAR);

		double hour = date.get(Calendar.HOUR_OF_DAY);
		// Seconds are dropped, so 14:45:50 gives hour 14.75.
		hour += Math.floor(date.get(Calendar.MINUTE)) / 60;
		// timezone in hours
		double zone = tz.getOffset(date.getTimeInMillis()) / 1000 / 3600
				+ Math.floor((tz.getOffset(date.getTimeInMillis()) / 1000 / 60)
						% 60) / 60;

		// zone, from the offset just above, is in hours. For +5:30 the offset is 19800000 ms:
		// integer division gives 5 hours, and 330 % 60 = 30 minutes adds 0.5, for 5.5. julianDay1
		// keeps local clock time and is used only for the weekday.
		double julianDay1 = toJulianDay(month, day + hour / 24, year);
		double dayOfWeek = weekday(julianDay1);

		dayInfo.setWeekday((int) dayOfWeek);

		double julianDay = toJulianDay(month, day, year);
		// Local midnight plus (hour - zone) / 24 gives universal time. For example, 06:00 at zone
		// 5.5 lands 0.5 / 24 of a day after midnight. deltaT returns hours, so it is divided by 24
		// into days.
		double julianDay2 = (hour - zone) / 24 + julianDay;
		julianDay2 += deltaT(julianDay2) / 24;

		// Set after reset has zeroed it. Every later longitude sum, including those inside the
		// searches, adds this value, so it must be set before them.
		nodeLongitude = computeNode(julianDay2);
		double moonLong = normalizeDegrees(computeMoonLongitude(julianDay2) + moonShift);
		// Sets moonLongitude and elongationRate again at julianDay2 before the yoga sum reads the
		// moonLongitude field.
		computeMoonLongitude(julianDay2);
		double sunLong = normalizeDegrees(computeSunLongitude(julianDay2) + sunShift);
		// sum of the unnormalized moon and sun longitudes
		double yoga = moonLongitude + nodeLongitude - 491143.07698973856
				+ (sunLongitude + nodeLongitude - 36976.91240579201);
		// Dividing by 80 / 6 counts 13°20' steps. The loops bring the count into 0 to 27; for
		// example, -3.5 becomes 23.5.
		double n = yoga * 6 / 80;
		while (n < 0) {
			n += 27;
		}
		while (n > 27) {
			n -= 27;
		}
		Math.floor(n);

		// Searches from julianDay2. It leaves the moon and sun fields and elongationRate at the
		// values of its last step, not at julianDay2.
		formatTimeRange(julianDay2, yoga, zone);

		// Nakshatra index from the moon longitude plus nodeLongitude, in 13°20' steps. For
		// example, 205 degrees gives 205 × 6 / 80 = 15.375, so the index is 15.
		double g = Math.floor(normalizeDegrees(nodeLongitude + moonLong) * 6 / 80);

		// Elongation of moon from sun, in 0 to 360, divided into 12-degree tithis. For example,
		// moon 10 and sun 350 give 370 - 350 = 20, so the index is 1.
		double n4 = Math.floor(((moonLong < sunLong ? moonLong + 360 : moonLong)
				- sunLong) / 12);

		dayInfo.setNakshatra(findNakshatraTimes(julianDay2, g, zone));
		// The angle 12 makes findTithiTimes search for the tithi's 12-degree start and end marks.
		dayInfo.setStart(findTithiTimes(julianDay2, n4, zone, 12));

		double karana = Math.floor(((moonLong < sunLong ? moonLong + 360 : moonLong)
				- sunLong) / 6);
		if (karana > 0 && karana < 57) {
			Math.floor((karana - 1) / 7);
		}

		// Both sign indexes use the shifted longitudes plus nodeLongitude. A sum of 95 degrees
		// gives sign 3.
		int moonRashi = zodiacSign(normalizeDegrees(moonLong
				+ nodeLongitude));

		int sunRashi = zodiacSign(normalizeDegrees(sunLong
				+ nodeLongitude));
		dayInfo.setMoonRashi(moonRashi);
		dayInfo.setSunRashi(sunRashi);
		return dayInfo;
	}

	/**
	 * Finds when moon longitude plus nodeLongitude reaches the 13°20' mark of nakshatraIndex and
	 * then of the next one. jd is not reset between the two searches, so the second starts from
	 * the first result. Example: nakshatraIndex 15 targets 200° and 213.33°.
	 */
	private Nakshatra findNakshatraTimes(double start_jd, double nakshatraIndex,
			double zone) {
		double jd = start_jd;
		Nakshatra nakshatra = new Nakshatra((int) nakshatraIndex);
		double inc;
		// Replaced by the first pass's result. end stays null until the second pass sets it.
		Calendar start = CalendarUtils.getIndiaCalendar();
		Calendar end = null;
		// The first pass finds the start mark and the second the end mark. With index 27 the end
		// target normalizes 27 × 80 / 6 = 360 and stays 360.
		for (int i = (int) nakshatraIndex; i < nakshatraIndex + 2; i++) {
			double long1 = normalizeDegrees(80.0 * i / 6);
			double long3 = 0;
			boolean isDone = false;
			while (!isDone) {
				long3 = computeMoonLongitude(jd);
				long3 = normalizeDegrees(long3 + nodeLongitude);
				// difference in longitude
				inc = long1 - long3;
				if (inc > 180) {
					inc -= 360;
				}
				if (inc < -180) {
					inc += 360;
				}
				if (Math.abs(inc) > 0.001) {
					// Degrees divided by degrees per day gives days. elongationRate is refreshed
					// by the computeMoonLongitude call above, so each step uses the rate at the
					// current jd; the loop stops within 0.001 degrees.
					jd += inc / elongationRate;
				} else {
					isDone = true;
				}
			}
			if (i == nakshatraIndex) {
				// zone / 24 turns the universal julian day back into the input zone's clock time
				// before the fields are built.
				start = jdToCalendar(jd + zone / 24);
			}
			if (i == nakshatraIndex + 1) {
				end = jdToCalendar(jd + zone / 24);
			}
		}
		nakshatra.setStartTime(PanchangFactory.toSimpleDateHourMin(start));
		nakshatra.setEndTime(PanchangFactory.toSimpleDateHourMin(end));
		return nakshatra;
	}

	/**
	 * Each list is built only while it is null, so it is built once per instance. The counts
	 * added, 93 and 27, are exactly what computeMoonLongitude's loops read, so adding a term also
	 * means changing its loop bound.
	 */
	private void initTables() {
		if (longitudeTerms == null) {
			longitudeTerms = new ArrayList<LongitudeTerm>();
			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 4, 13.902));
			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 2, 2369.912));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 4, 1.979));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 2, 191.953));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 0, 22639.500));

			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -2, -4586.465));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -4, -38.428));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -6, -0.393));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 4, -0.289));

			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 2, -24.420));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 0, -668.146));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, -2, -165.145));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, -4, -1.877));

			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 3, 0.403));
			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 1, -125.154));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 4, 0.213));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 2, 14.387));

			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 0, 769.016));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -2, -211.656));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -4, -30.773));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -6, -0.570));

			longitudeTerms.add(new LongitudeTerm(1, 1, 0, 2, -2.921));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, 0, -109.673));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, -2, -205.962));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, -4, -4.391));

			longitudeTerms.add(new LongitudeTerm(1, -1, 0, 4, 0.283));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, 2, 14.577));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, 0, 147.687));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, -2, 28.475));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, -4, 0.636));

			longitudeTerms.add(new LongitudeTerm(0, 2, 0, 2, -0.189));
			longitudeTerms.add(new LongitudeTerm(0, 2, 0, 0, -7.486));
			longitudeTerms.add(new LongitudeTerm(0, 2, 0, -2, -8.096));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, 2, -5.741));

			longitudeTerms.add(new LongitudeTerm(0, 0, 2, 0, -411.608));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, -2, -55.173));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, -4, 0.025));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 1, -8.466));

			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -1, 18.609));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -3, 3.215));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 1, 18.023));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, -1, 0.560));

			longitudeTerms.add(new LongitudeTerm(3, 0, 0, 2, 1.060));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, 0, 36.124));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, -2, -13.193));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, -4, -1.187));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, -6, -0.293));
			longitudeTerms.add(new LongitudeTerm(2, 1, 0, 2, -0.290));

			longitudeTerms.add(new LongitudeTerm(2, 1, 0, 0, -7.649));
			longitudeTerms.add(new LongitudeTerm(2, 1, 0, -2, -8.627));
			longitudeTerms.add(new LongitudeTerm(2, 1, 0, -4, -2.740));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, 2, 1.181));

			longitudeTerms.add(new LongitudeTerm(2, -1, 0, 0, 9.703));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, -2, -2.494));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, -4, 0.360));
			longitudeTerms.add(new LongitudeTerm(1, 2, 0, 0, -1.167));

			longitudeTerms.add(new LongitudeTerm(1, 2, 0, -2, -7.412));
			longitudeTerms.add(new LongitudeTerm(1, 2, 0, -4, -0.311));
			longitudeTerms.add(new LongitudeTerm(1, -2, 0, 2, 0.757));
			longitudeTerms.add(new LongitudeTerm(1, -2, 0, 0, 2.580));

			longitudeTerms.add(new LongitudeTerm(1, -2, 0, -2, 2.533));
			longitudeTerms.add(new LongitudeTerm(0, 3, 0, -2, -0.344));
			longitudeTerms.add(new LongitudeTerm(1, 0, 2, 2, -0.992));
			longitudeTerms.add(new LongitudeTerm(1, 0, 2, 0, -45.099));

			longitudeTerms.add(new LongitudeTerm(1, 0, 2, -2, -0.179));
			longitudeTerms.add(new LongitudeTerm(1, 0, -2, 2, -6.382));
			longitudeTerms.add(new LongitudeTerm(1, 0, -2, 0, 39.528));
			longitudeTerms.add(new LongitudeTerm(1, 0, -2, -2, 9.366));

			longitudeTerms.add(new LongitudeTerm(0, 1, 2, 0, 0.415));
			longitudeTerms.add(new LongitudeTerm(0, 1, 2, -2, -2.152));
			longitudeTerms.add(new LongitudeTerm(0, 1, -2, 2, -1.440));
			longitudeTerms.add(new LongitudeTerm(0, 1, -2, -2, 0.384));

			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 1, -0.586));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -1, 1.750));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -3, 1.225));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, 1, 1.267));

			longitudeTerms.add(new LongitudeTerm(1, -1, 0, -1, -1.089));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, -1, 0.584));
			longitudeTerms.add(new LongitudeTerm(4, 0, 0, 0, 1.938));
			longitudeTerms.add(new LongitudeTerm(4, 0, 0, -2, -0.952));

			longitudeTerms.add(new LongitudeTerm(3, 1, 0, 0, -0.551));
			longitudeTerms.add(new LongitudeTerm(3, 1, 0, -2, -0.482));
			longitudeTerms.add(new LongitudeTerm(3, -1, 0, 0, 0.681));
			longitudeTerms.add(new LongitudeTerm(2, 0, 2, 0, -3.996));

			longitudeTerms.add(new LongitudeTerm(2, 0, 2, -2, 0.557));
			longitudeTerms.add(new LongitudeTerm(2, 0, -2, 2, -0.459));
			longitudeTerms.add(new LongitudeTerm(2, 0, -2, 0, -1.298));
			longitudeTerms.add(new LongitudeTerm(2, 0, -2, -2, 0.538));

			longitudeTerms.add(new LongitudeTerm(1, 1, -2, -2, 0.426));
			longitudeTerms.add(new LongitudeTerm(1, -1, 2, 0, -0.304));
			longitudeTerms.add(new LongitudeTerm(1, -1, -2, 2, -0.372));
			longitudeTerms.add(new LongitudeTerm(0, 0, 4, 0, 0.418));

			longitudeTerms.add(new LongitudeTerm(2, -1, 0, -1, -0.352));
		}

		if (latitudeTerms == null) {
			latitudeTerms = new ArrayList<LatitudeTerm>();

			latitudeTerms.add(new LatitudeTerm(0.1270, 0, 0, 0, 6));
			latitudeTerms.add(new LatitudeTerm(-0.1510, 0, 2, 0, -4));
			latitudeTerms.add(new LatitudeTerm(-0.0850, 0, 0, 2, 4));
			latitudeTerms.add(new LatitudeTerm(0.1500, 0, 1, 0, 3));
			latitudeTerms.add(new LatitudeTerm(-0.0910, 2, 1, 0, -6));
			latitudeTerms.add(new LatitudeTerm(-0.1030, 0, 3, 0, 0));
			latitudeTerms.add(new LatitudeTerm(-0.3010, 1, 0, 2, -4));
			latitudeTerms.add(new LatitudeTerm(0.2020, 1, 0, -2, -4));
			latitudeTerms.add(new LatitudeTerm(0.1370, 1, 1, 0, -1));
			latitudeTerms.add(new LatitudeTerm(0.2330, 1, 1, 0, -3));
			latitudeTerms.add(new LatitudeTerm(-0.1220, 1, -1, 0, 1));
			latitudeTerms.add(new LatitudeTerm(-0.2760, 1, -1, 0, -3));
			latitudeTerms.add(new LatitudeTerm(0.2550, 0, 0, 2, 1));
			latitudeTerms.add(new LatitudeTerm(0.2540, 0, 0, 2, -3));
			latitudeTerms.add(new LatitudeTerm(-0.1000, 3, 1, 0, -4));
			latitudeTerms.add(new LatitudeTerm(-0.1830, 3, -1, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.2970, 2, 2, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.1610, 2, 2, 0, -4));
			latitudeTerms.add(new LatitudeTerm(0.1970, 2, -2, 0, 0));
			latitudeTerms.add(new LatitudeTerm(0.2540, 2, -2, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.2500, 1, 3, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.1230, 2, 0, 2, 2));
			latitudeTerms.add(new LatitudeTerm(0.1730, 2, 0, -2, -4));
			latitudeTerms.add(new LatitudeTerm(0.2630, 1, 1, 2, 0));
			latitudeTerms.add(new LatitudeTerm(0.1300, 3, 0, 0, -1));
			latitudeTerms.add(new LatitudeTerm(0.1130, 5, 0, 0, 0));
			latitudeTerms.add(new LatitudeTerm(0.0920, 3, 0, 2, -2));
		}
		reset();
	}

	// seconds, one entry per decade starting at 1620
	private double[] deltaTTable = new double[] { 124, 85, 62, 48, 37, 26, 16,
			10, 9, 10, 11, 11, 12, 13, 15, 16, 17, 17, 13.7, 12.5, 12, 7.5,
			5.7, 7.1, 7.9, 1.6, -5.4, -5.9, -2.7, 10.5, 21.2, 24, 24.3, 29.2,
			33.2, 40.2, 50.5, 56.9, 65.7, 75.5 };

	/**
	 * Returns a correction in hours. jdToCalendar first fills day, month and year for the
	 * fractional year. t uses the initial c before c is reused for a table value, so those two
	 * lines must stay in that order.
	 */
	private double deltaT(double julianDate) {
		double c = 2378497, a, b, d, e, years, t;

		// fills day, month and year
		jdToCalendar(julianDate);
		// For example, 15 March 2005 gives 2005 + 2 / 12 + 14 / 365.25.
		years = year + (month - 1) / 12 + (day - 1) / 365.25;
		t = (julianDate - c) / 36525;
		if ((years >= 1620) && (years < 2010)) {
			// Interpolates linearly between decade entries. For 2005, a = 38, b = 65.7, c = 75.5,
			// d = 2000, and e = 65.7 + 9.8 × 5 / 10 = 70.6 seconds. The year must stay below 2010
			// so that index a + 1 stays within the 40 entries.
			a = Math.floor((years - 1620) / 10);
			b = deltaTTable[(int) a];
			c = deltaTTable[(int) (a + 1)];
			d = ((a * 10) + 1620);
			e = b + (c - b) * (years - d) / 10;
		} else if (years < 948) {
			// Outside the table the value is a quadratic in t, the centuries since JD 2378497; the
			// 948 and 2010 limits choose which formula applies.
			e = 320 * t + 1361.7 + 44.3 * t * t;
		} else if ((years >= 948) && (years < 1620)) {
			e = 25.5 * t * t;
		} else if (years >= 2010) {
			e = t * 25.5 * t - 39;
		} else {
			e = 0;
		}
		return e / 3600;
	}

	/**
	 * Computes today's data at sunrise. It then computes again 28 hours after today's tithi start
	 * so that the second result describes the following tithi. start is then reused as sunrise
	 * plus one day to get tomorrow's sunrise.
	 */
	protected Almanac computeDay(Calendar calendar, SunCalculator ephemeris) {
		Calendar sunrise = ephemeris.getTime(TimeKind.SUNRISE, calendar);
		Calendar startDate = CalendarUtils.getIndiaCalendar();
		Calendar endDate = CalendarUtils.getIndiaCalendar();
		startDate.setTimeInMillis(sunrise.getTimeInMillis());
		endDate.setTimeInMillis(sunrise.getTimeInMillis());
		Almanac dayInfo = computeLunarDate(sunrise);
		Calendar start = PanchangFactory.toCalendar(dayInfo.getStart()
				.getStart());
		start.add(Calendar.HOUR_OF_DAY, 28);
		Almanac tomorrowDayInfo = computeLunarDate(start);
		start.setTimeInMillis(sunrise.getTimeInMillis());
		start.add(Calendar.DATE, 1);
		Calendar calTomorrow = ephemeris.getTime(TimeKind.SUNRISE, start);
		Calendar calTomorrowTithi = PanchangFactory
				.toCalendar(tomorrowDayInfo.getStart().getEnd());
		// For tithi index 29, today's end is replaced by the next tithi's start.
		if (hasTwentyNineDays(dayInfo)) {
			dayInfo.getStart().setEnd(
					tomorrowDayInfo.getStart().getStart());
		}
		// When the following tithi also ends before tomorrow's sunrise, the almanac's end holds
		// that following tithi.
		if (calTomorrowTithi.before(calTomorrow)) {
			dayInfo.setEnd(tomorrowDayInfo.getStart());
		}
		return dayInfo;
	}

	/**
	 * Finds when moon minus sun reaches angle * tithiIndex and angle * (tithiIndex + 1).
	 * Dividing by elongationRate - 1 uses the moon's motion relative to the sun, which moves about
	 * one degree a day. Marks at exactly 0 and 360 degrees come from moonPhaseTime instead of
	 * iteration.
	 */
	private Tithi findTithiTimes(double jd, double tithiIndex, double zone, double angle) {
		double long1, long2, inc2, lunation, phase1;

		Calendar day = CalendarUtils.getIndiaCalendar();
		Calendar end = CalendarUtils.getIndiaCalendar();
		// Estimates a lunation count since JD 2415020 as years × 12.3685, floored. The 0-degree
		// mark uses this count and the 360-degree mark uses the count plus one.
		lunation = (jd - 2415020) / 365.25 * 12.3685;
		lunation = Math.floor(lunation);
		// phase1 is not reset between passes, so the end search starts from the start result.
		phase1 = jd;
		for (int i = (int) tithiIndex; i < tithiIndex + 2; i++) {
			// With angle 12 and index 29, the second pass targets 360 and takes the moonPhaseTime
			// branch.
			long1 = angle * i;

			boolean isDone = false;

			if (long1 == 0) {
				phase1 = moonPhaseTime(jd, lunation);
				isDone = true;
			}
			if (long1 == 360) {
				phase1 = moonPhaseTime(jd, lunation + 1);
				isDone = true;
			}
			while (!isDone) {
				long2 = computeSunLongitude(phase1);
				inc2 = computeMoonLongitude(phase1);
				// The target is sun + long1, normalized, minus the moon. For example, sun 100,
				// long1 24 and moon 120 give 4 degrees. Dividing by about 12.2 degrees per day
				// relative motion moves phase1 by about 0.33 day.
				long2 = long2 + long1;

				long2 = normalizeDegrees(long2);

				long2 -= inc2;
				if (long2 > 180) {
					long2 -= 360;
				}
				if (long2 < -180) {
					long2 += 360;
				}
				if (Math.abs(long2) > 0.001) {
					phase1 += long2 / (elongationRate - 1);
				} else {
					isDone = true;
				}
			}
			if (i == tithiIndex) {
				// Shifts by zone hours so the Calendar fields show the input zone's clock time.
				day = jdToCalendarFields(phase1 + zone / 24);
			}
			if (i == tithiIndex + 1) {
				end = jdToCalendarFields(phase1 + zone / 24);
			}
		}
		Tithi tithi = new Tithi((int) tithiIndex);

		tithi.setEnd(PanchangFactory.toSimpleDateHourMin(end));
		tithi.setStart(PanchangFactory.toSimpleDateHourMin(day));

		return tithi;

	}

	/**
	 * t2 is centuries from JD 2415020. The node argument and twice the sun's mean longitude feed
	 * sine terms, and these are summed with the polynomial in arcseconds. The result is divided by
	 * 3600 into degrees and added to every longitude.
	 */
	private double computeNode(double t) {
		double t2;
		double y;
		t2 = (t - 2415020) / 36525;
		y = 259.183275 - 1934.142008333206 * t2 + 0.0020777778 * t2 * t2
				+ 0.0000022222222 * t2 * t2 * t2;
		y *= DEG_IN_RADIANS;
		y = 17.23 * Math.sin(y) + 1.27 * Math.sin(2 * (279.696678 + 36000.76892
				* t2 + 0.0003025 * t2 * t2) * DEG_IN_RADIANS)
				- (5025.64 + 1.11 * t2) * t2 - 80861.27;
		y /= 3600;
		return y;
	}

	/**
	 * Only the scalar fields are zeroed; the term tables are kept.
	 */
	private void reset() {
		day = month = year = elongationRate = nodeLongitude = moonLongitude = sunLongitude = 0;
	}

	/**
	 * Newton iteration for the eccentric anomaly, solving E - e sin E = M, starting from E = M. It
	 * stops once a correction falls below accuracy, which is given in degrees and converted to
	 * radians. The return value is in radians.
	 */
	private double solveKepler(double meanAnomaly, double eccentricity,
			double accuracy) {
		double eccentricAnomalyRadians;
		double meanAnomalyRadians = meanAnomaly * DEG_IN_RADIANS;
		accuracy = accuracy * DEG_IN_RADIANS;
		eccentricAnomalyRadians = meanAnomalyRadians;
		double errorPercentage = 1;
		while (Math.abs(errorPercentage) >= accuracy) {
			errorPercentage = ((eccentricity * Math.sin(eccentricAnomalyRadians))
					+ meanAnomalyRadians - eccentricAnomalyRadians)
					/ (1 - (eccentricity * Math
							.cos(eccentricAnomalyRadians)));
			eccentricAnomalyRadians += errorPercentage;
		}
		return eccentricAnomalyRadians;
	}

	private Calendar jdToCalendar(double jd) {
		double z, f, a, alpha, b, c, d, e;
		double hr, mn, sc;
		double dayWithFraction;

		// Adding 0.5 moves the day boundary to midnight. For example, 2451545.25 becomes
		// 2451545.75, so z = 2451545 and f = 0.75.
		jd = jd + 0.5;
		z = Math.floor(jd);
		f = jd - z;
		// From z = 2299161 on, the Gregorian correction applies. In the example alpha = 15 and a =
		// 2451558, which gives c = 6715, e = 14, day 1, month 1, year 2000, and hour 18.
		if (z < 2299161) {
			a = z;
		} else {
			alpha = Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - Math.floor(alpha / 4);
		}
		b = a + 1524;
		c = Math.floor((b - 122.1) / 365.25);
		d = Math.floor(365.25 * c);
		e = Math.floor((b - d) / 30.6001);
		dayWithFraction = b - d - Math.floor(30.6001 * e) + f;
		// These writes to the shared fields are what deltaT relies on.
		day = Math.floor(dayWithFraction);
		month = (e < 13.5) ? e - 1 : e - 13;
		year = (month > 2.5) ? (c - 4716) : c - 4715;
		hr = (dayWithFraction - day) * 24;
		hr = Math.floor(hr);
		mn = ((dayWithFraction - day) * 24 - hr) * 60;
		mn = Math.floor(mn);
		sc = ((((dayWithFraction - day) * 24 - hr) * 60) - mn) * 60;
		sc = Math.floor(sc);
		Calendar kal = CalendarUtils.getIndiaCalendar();
		// The seconds field is set to 0 even though sc is computed.
		kal.set((int) year, (int) month - 1, (int) day, (int) hr, (int) mn, 0);
		return kal;
	}

	// same conversion as jdToCalendar, but sets the fields one by one and
	// leaves the seconds as they are
	private Calendar jdToCalendarFields(double jd) {
		double z, f, a, alpha, b, c, d, e;
		double hr, mn, sc;
		double dayWithFraction;

		jd = jd + 0.5;
		z = Math.floor(jd);
		f = jd - z;
		if (z < 2299161) {
			a = z;
		} else {
			alpha = Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - Math.floor(alpha / 4);
		}
		b = a + 1524;
		c = Math.floor((b - 122.1) / 365.25);
		d = Math.floor(365.25 * c);
		e = Math.floor((b - d) / 30.6001);
		dayWithFraction = b - d - Math.floor(30.6001 * e) + f;
		// Overwrites the shared day, month and year fields just as jdToCalendar does.
		day = Math.floor(dayWithFraction);
		month = (e < 13.5) ? e - 1 : e - 13;
		year = (month > 2.5) ? (c - 4716) : c - 4715;
		hr = (dayWithFraction - day) * 24;
		hr = Math.floor(hr);
		mn = ((dayWithFraction - day) * 24 - hr) * 60;
		mn = Math.floor(mn);
		sc = ((((dayWithFraction - day) * 24 - hr) * 60) - mn) * 60;
		sc = Math.floor(sc);
		Calendar kal = CalendarUtils.getIndiaCalendar();
		kal.set(Calendar.YEAR, (int) year);
		kal.set(Calendar.MONTH, (int) month - 1);
		kal.set(Calendar.DATE, (int) day);
		kal.set(Calendar.HOUR_OF_DAY, (int) hr);
		kal.set(Calendar.MINUTE, (int) mn);
		return kal;
	}

	/**
	 * n is the half-day boundary at or below the julian day. Adding 1.5 and reducing mod 7 counts
	 * weekdays from Sunday as 0. Example: 2451544.75 gives r = 2451546, and 2451546 - 7 × 350220 =
	 * 6, which is Saturday.
	 */
	private double weekday(double julianDay) {
		double n, r;
		n = Math.floor(julianDay) + 0.5;
		r = (julianDay < n ? n - 1 : n) + 1.5;
		return Math.floor(r - (7 * Math.floor(r / 7)));
	}

	// index of the 30 degree sign
	private int zodiacSign(double longitude) {
		double z;
		longitude = Math.abs(longitude);
		z = Math.floor(longitude / 30);
		Math.floor(Math.round((longitude - Math.floor(longitude)) * 3600) / 60.0);
		return (int) z;
	}

	/**
	 * days counts from JD 2415020. The mean longitude plus the arcsecond corrections becomes
	 * moonLongitude, and elongationRate is set from the daily-motion series. initTables must have
	 * run first, because the term loops index the lists directly.
	 */
	private double computeMoonLongitude(double julianDay) {
		double days = julianDay - 2415020;
		double t = days / 36525;
		double t2 = t * t;
		double t3 = t2 * t;

		// mean longitude
		double longitude = 13.1763965445281 * days + 270.4337361 - 5.86 * t2
				/ 3600 + 0.0068 * t3 / 3600;
		double elongation = 445267.1142166667 * t + 350.7374861110581
				- 0.001436111132303874 * t2 + 1.8888889e-06 * t3;
		double anomaly_sun = 35999.04974999958 * t + 358.4758333333334
				- 0.0001500000059604645 * t2 - 3.3333333623078e-06 * t3;
		double anomaly_mean = normalizeDegrees(longitude
				- (1.464852252E07 * t / 3600 + 334.329556 - 37.17 * t2 / 3600
						- 0.045 * t3 / 3600));
		double latitude_mean = normalizeDegrees(longitude
				- (259.183275 - t * 6.96291123E06 / 3600 + t2 * 7.48 / 3600
						+ t3 * 0.008 / 3600));

		// periodic corrections to the mean elements
		double scaled = 1e-12 * days;
		double scaledSquare = days * days * 1e-16;
		double scaledSquare191 = 191 * scaledSquare;
		double periodic1 = Math.sin((0.53733431 - 1.0104982E07 * scaled
				+ scaledSquare191) * TWO_PI);
		double scaledSquare43 = scaledSquare * 43;
		double argument2 = (0.71995354 - 1.47094228E08 * scaled + scaledSquare43)
				* TWO_PI;
		double periodic2 = Math.sin(argument2);
		double periodic2Cos = Math.cos(argument2);
		double periodic3 = Math.sin((1.536238E06 * scaled + 0.14222222) * TWO_PI);
		double argument4 = (0.48398132 - 1.47269147E08 * scaled + scaledSquare43)
				* TWO_PI;
		double periodic4 = Math.sin(argument4);
		double periodic4Cos = Math.cos(argument4);
		double periodic5 = Math.sin((0.52453688 - 1.47162675E08 * scaled
				+ scaledSquare43) * TWO_PI);
		double periodic6 = Math.sin((0.84536324 - 1.1459387E07 * scaled) * TWO_PI);
		double periodic7 = Math.sin((1.232723E06 * scaled + 0.23363774
				+ scaledSquare191) * TWO_PI);
		double periodic8 = Math.sin((9.050118E06 * scaled + 0.5875) * TWO_PI);
		double periodic9 = Math.sin((0.61043085 - scaled * 6.7718733E07) * TWO_PI);

		// These corrections, in arcseconds, are added after division by 3600. commonCorrection
		// enters the anomaly, the latitude argument and the elongation with different
		// subtractions, and sunCorrection enters the sun anomaly and the elongation.
		double commonCorrection = periodic3 * 0.84 + periodic7 * 0.31
				+ periodic1 * 14.27 + 7.261 * periodic2 + 0.282 * periodic4
				+ 0.237 * periodic6;
		double sunCorrection = periodic3 * -6.4 - periodic8 * 0.27
				- periodic6 * 1.89 + periodic9 * 0.2;
		double latitudeFactor = (-4.318 * periodic2Cos - 0.698 * periodic4Cos)
				/ 3600 / 360 * 139.978 + 1.000002708;
		double moonAnomaly = (anomaly_mean + (commonCorrection
				- (-2.1 * periodic3 - 2.076 * periodic2 - 0.84 * periodic4
						- 0.593 * periodic6)) / 3600) * DEG_IN_RADIANS;
		double sunAnomaly = (anomaly_sun + sunCorrection / 3600) * DEG_IN_RADIANS;
		double latitudeArgument = (latitude_mean + (commonCorrection
				- (0.63 * periodic3 + periodic2 * 95.96 + periodic4 * 15.58
						+ periodic5 * 1.86)) / 3600) * DEG_IN_RADIANS;
		double elongationRadians = (elongation + (commonCorrection - sunCorrection)
				/ 3600) * DEG_IN_RADIANS;
		// The factor falls slowly with days. A longitude term whose second multiplier is ±1 is
		// scaled by it once, and one with ±2 is scaled twice.
		double e = 1 - 6.832e-08 * days;
		double latitudeFactor2 = latitudeFactor * latitudeFactor;

		double longitudeSum = 0;
		// Exactly 93 terms are read; the index must stay within the list initTables built.
		for (int i = 0; i < 93; i++) {
			LongitudeTerm term = longitudeTerms.get(i);
			double value = Math.sin(term.multElongation * moonAnomaly
					+ term.multSunAnomaly * sunAnomaly + term.multMoonAnomaly
					* latitudeArgument + term.multLatitude * elongationRadians);
			if (term.multSunAnomaly != 0) {
				value *= e;
				if (term.multSunAnomaly == 2 || term.multSunAnomaly == -2) {
					value *= e;
				}
			}
			if (term.multMoonAnomaly != 0) {
				value *= latitudeFactor2;
			}
			longitudeSum += term.amplitude * value;
		}
		double latitudeSum = 0;
		for (int i = 0; i < 27; i++) {
			LatitudeTerm term = latitudeTerms.get(i);
			double value = Math.sin(term.multElongation * moonAnomaly
					+ term.multSunAnomaly * sunAnomaly + term.multMoonAnomaly
					* latitudeArgument + term.multLatitude * elongationRadians);
			latitudeSum += term.amplitude * value;
		}
		double additionalSum = Math.sin((0.3248 - 0.0017125594 * days) * TWO_PI) * 0.822
				+ Math.sin((0.14905 - 0.0034251187 * days) * TWO_PI) * 0.307
				+ Math.sin((0.68266 - 0.0006873156 * days) * TWO_PI) * 0.348
				+ Math.sin((0.0365724168 * days + 0.65162) * TWO_PI) * 0.662
				+ Math.sin((0.88098 - 0.0025069941 * days) * TWO_PI) * 0.643
				+ Math.sin((0.036448727 * days + 0.85823) * TWO_PI) * 1.137
				+ Math.sin((0.036217918 * days + 0.71892) * TWO_PI) * 0.436
				+ Math.sin((0.000173491 * days + 0.97639) * TWO_PI) * 0.327;

		// Degrees: mean longitude plus nutation plus all arcsecond sums, including the latitude
		// table's sum, divided by 3600. The unnormalized total is kept in the field.
		this.moonLongitude = longitude + nutation(julianDay)
				+ (commonCorrection + longitudeSum + latitudeSum + additionalSum) / 3600;
		double result = normalizeDegrees(this.moonLongitude);

		// daily motion in degrees
		double rate = Math.cos(moonAnomaly) * 1.434006 + 13.176397;
		double twoD = elongationRadians * 2;
		rate = rate + Math.cos(twoD) * 0.280135 + Math.cos(twoD - moonAnomaly) * 0.251632;
		double twoL = moonAnomaly * 2;
		rate = rate + Math.cos(twoL) * 0.09742;
		double twoF = latitudeArgument * 2;
		rate = rate - Math.cos(twoF) * 0.052799 + Math.cos(twoD + moonAnomaly) * 0.034848;
		double twoDMinusM = twoD - sunAnomaly;
		rate = rate + Math.cos(twoDMinusM) * 0.018732
				+ Math.cos(twoDMinusM - moonAnomaly) * 0.010316
				+ Math.cos(sunAnomaly - moonAnomaly) * 0.008649
				- Math.cos(twoF + moonAnomaly) * 0.008642
				- Math.cos(sunAnomaly + moonAnomaly) * 0.007471
				- Math.cos(elongationRadians) * 0.007387
				+ Math.cos(3 * moonAnomaly) * 0.006864;
		double fourD = 4 * elongationRadians;
		rate = rate + Math.cos(fourD - moonAnomaly) * 0.00665
				+ Math.cos(twoD + twoL) * 0.003523
				+ Math.cos(fourD - twoL) * 0.003377
				+ Math.cos(fourD) * 0.003287
				- Math.cos(sunAnomaly) * 0.003193;
		double twoDPlusM = twoD + sunAnomaly;
		elongationRate = rate - Math.cos(twoDPlusM) * 0.003003
				+ Math.cos(moonAnomaly - sunAnomaly + twoD) * 0.002577
				- Math.cos(twoF - moonAnomaly) * 0.002567
				- Math.cos(twoD - twoL) * 0.001794
				- Math.cos(moonAnomaly - twoF - twoD) * 0.001716
				- Math.cos(twoDPlusM - moonAnomaly) * 0.001698
				- Math.cos(twoD + twoF) * 0.001415
				+ Math.cos(twoL - sunAnomaly) * 0.001183
				+ Math.cos(elongationRadians + sunAnomaly) * 0.00115
				- Math.cos(elongationRadians + moonAnomaly) * 0.001035
				- Math.cos(twoF + twoL) * 0.001019
				- Math.cos(sunAnomaly + twoL) * 0.001006;

		return result;

	}

	/**
	 * Chains the sun's mean longitude, mean anomaly, Kepler solution, true anomaly, periodic
	 * corrections, nutation and aberration. The unnormalized total goes into sunLongitude, and the
	 * normalized value is returned.
	 */
	private double computeSunLongitude(double julianDay) {
		double days = julianDay - 2415020;
		double t = days / 36525;
		double t2 = t * t;
		// mean longitude
		double longitude = days * 0.9856473354 + 279.696678 + 1.089 * t2 / 3600;
		double sun_anomaly = normalizeDegrees(longitude
				- (6189.03 * t / 3600 + 101.220833 + 1.63 * t2 / 3600
						+ t2 * t * 0.012 / 3600) + 180);
		double correctedAnomaly = sun_anomaly
				+ (Math.sin((119 * t + 31.8) * DEG_IN_RADIANS) * 0.266
						+ Math.sin((20.2 * t + 231.19) * DEG_IN_RADIANS) * 6.4
						+ (1.882 - 0.016 * t)
						* Math.sin((150.27 * t + 57.24) * DEG_IN_RADIANS)) / 3600;
		double eccentricity = 0.01675104 - 0.0000418 * t - 0.000000126 * t2;
		double eccentricAnomaly = solveKepler(correctedAnomaly, eccentricity,
				0.0000003);
		double ratio = Math.sqrt((eccentricity + 1) / (1 - eccentricity));
		// The true anomaly is 2 atan(sqrt((1 + e) / (1 - e)) tan(E / 2)). When E is within 1e-10
		// of pi the tangent blows up, so E itself is used. 57.29577951308232 converts radians to
		// degrees.
		double trueAnomaly = normalizeDegrees(((Math.abs(Math.PI
				- eccentricAnomaly) < 1e-10) ? eccentricAnomaly
				: Math.atan(ratio * Math.tan(eccentricAnomaly / 2.0)) * 2)
				* 57.29577951308232);

		double argument_c68 = (22518.7541 * t + 153.23) * DEG_IN_RADIANS;
		double argument_e10 = (45037.5082 * t + 216.57) * DEG_IN_RADIANS;
		double arg_n278 = (32964.3577 * t + 312.69) * DEG_IN_RADIANS;
		double argument_1_364 = (445267.1142 * t + 350.74 - t2 * 0.00144)
				* DEG_IN_RADIANS;
		// longitude correction
		double longitudeCorrection = Math.cos(argument_c68) * 0.00134
				+ Math.cos(argument_e10) * 0.00154
				+ Math.cos(arg_n278) * 0.002
				+ Math.sin(argument_1_364) * 0.00179
				+ Math.sin((t * 893.3 + 315.6) * DEG_IN_RADIANS) * 0.202 / 3600;
		double radiusCorrection = Math.sin(argument_c68) * 5.43e-06
				+ Math.sin(argument_e10) * 1.575e-05
				+ Math.sin(arg_n278) * 1.627e-05
				+ Math.cos(argument_1_364) * 3.076e-05
				+ Math.sin((65928.7155 * t + 353.4) * DEG_IN_RADIANS) * 9.26999999e-06;
		double oneMinusE2 = 1 - eccentricity * eccentricity;
		// Divides 20.496 arcseconds by the radius from eccentricity and true anomaly, adjusted by
		// radiusCorrection, then converts to degrees by dividing by 3600.
		double aberration = oneMinusE2 * 20.496
				/ (1.0000002 * oneMinusE2
						/ (eccentricity * Math.cos(trueAnomaly * DEG_IN_RADIANS) + 1)
						+ radiusCorrection) / 3600;
		this.sunLongitude = longitude + longitudeCorrection + trueAnomaly
				- sun_anomaly + nutation(julianDay) - aberration;

		return normalizeDegrees(this.sunLongitude);
	}

	// start and end time of the current 13°20' step of the summed moon and
	// sun longitudes
	private String formatTimeRange(double initJulianDay, double clf,
			double zone) {
		double[] hi = new double[2];
		double method;
		double longitude;
		// Brackets clf between consecutive 80 / 6 marks. For example, clf = 100 gives step 7.5, so
		// the targets are 93.33 and 106.67.
		double step = clf * 6 / 80;
		hi[0] = Math.floor(step) * 80 / 6;
		hi[1] = (Math.floor(step) + 1) * 80 / 6;
		double jd = initJulianDay;
		String value = "";
		for (int i = 0; i < 2; i++) {
			boolean isDone = false;
			while (!isDone) {
				computeSunLongitude(jd);
				computeMoonLongitude(jd);
				// The same combined sum as yoga in computeLunarDate, rebuilt from the fields that
				// the two calls above just set.
				longitude = moonLongitude + nodeLongitude - 491143.07698973856
						+ (sunLongitude + nodeLongitude - 36976.91240579201);
				method = hi[i] - longitude;
				if (Math.abs(method) > 0.001) {
					// The sum moves at the moon's rate plus 1.0145616633 degrees per day, so
					// dividing gives days. The difference is not wrapped, and the second target
					// starts from the first result.
					jd += method / (elongationRate + 1.0145616633);
				} else {
					isDone = true;
				}
			}
			if (i == 0) {
				// The time is the Calendar's toString text followed by a fixed label; the second
				// pass appends the end time after a space.
				value = jdToCalendar(jd + zone / 24) + "  হইতে";
			}
			if (i == 1) {
				value += " " + jdToCalendar(jd + zone / 24);
			}
		}
		return value;
	}
}
