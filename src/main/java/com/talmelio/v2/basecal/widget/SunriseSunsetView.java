/*
 * Shows a place's two sun times for a given day as centred text, with the place name below. The
 * constructor reads the name, latitude and longitude from the data array. setDate then builds a
 * Calendar for the year and day of year, and updateTimes computes and formats the times and
 * requests a redraw.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.geo.solar.calc.SunCalculator;
import com.talmelio.widgets.FontManager;

import java.util.Calendar;
import java.util.TimeZone;

public class SunriseSunsetView extends View {
	private Paint textPaint = new Paint();
	private Double latitude;
	private Double longitude;
	private String timesText;
	private String label;
	private boolean useLocalTime;

	public SunriseSunsetView(Context context, String[] data, int year, int day, boolean localTime) {
		super(context);
		setup(data, year, day, localTime);
	}

	private void setup(String[] info, int year, int day, boolean localTime) {
		textPaint.setColor(0xff424242);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(FontManager.getInstance().getDefaultTypeface(getContext()));
		// Indices 0, 1 and 2 hold the label, latitude and longitude; Double.valueOf throws
		// NumberFormatException for text that is not a number.
		latitude = Double.valueOf(info[1]);
		longitude = Double.valueOf(info[2]);
		label = info[0];
		useLocalTime = localTime;
		setDate(year, day);
	}

	private String formatTime(Calendar calendar) {
		// Uses a 12-hour clock: Calendar.HOUR gives 0 for noon and midnight, shown as 12, and
		// 13:05 becomes 01 and 05 joined by the colon string.
		int hour = calendar.get(Calendar.HOUR);
		hour = hour == 0 ? 12 : hour;
		return BengaliDigits.formatIntPattern(hour, "%02d",
				getContext())+ getContext().getString(AppResourceIds.string.str_colon)
				+ BengaliDigits.formatIntPattern(calendar.get(Calendar.MINUTE),
						"%02d", getContext());
	}

	public void setDate(int year, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_YEAR, day);
		updateTimes(cal);
	}

	public void updateTimes(Calendar calendar) {
		// Unless local time is requested, the zone is switched to the one named in resources
		// before the calculation.
		if (!useLocalTime) {
			calendar.setTimeZone(TimeZone.getTimeZone(getContext().getString(AppResourceIds.string.sunriset_country_default_timezone)));
		}
		Calendar[] sunTimes = SunCalculator.calculate(calendar, latitude.doubleValue(),
				longitude.doubleValue());
		// The first two entries of the calculated array are joined with a slash.
		timesText = formatTime(sunTimes[0])
				+ "/" + formatTime(sunTimes[1]);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a height of 100, the times are 24 px on the midline, and the label is 14.4 px with
		// its baseline at 94.
		float textSize = getHeight() * 0.6f / 2.5f;
		textPaint.setTextSize(textSize);
		canvas.drawText(timesText, getWidth() / 2, getHeight() / 2, textPaint);
		textPaint.setTextSize(textSize * 0.6f);
		canvas.drawText(label, getWidth() / 2, getHeight() - textSize * 0.25f,
				textPaint);
	}
}
