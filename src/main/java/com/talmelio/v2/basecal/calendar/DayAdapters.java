/*
 * Builds four day-number wheel adapters once, with 28, 29, 30 and 31 entries, and hands out the
 * same instances on every request, either through the getters or chosen by month length in
 * forMonth.
 */
package com.talmelio.v2.basecal.calendar;

import android.content.Context;

import com.talmelio.calendarcommonhelper.BengaliDigits;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayAdapters {
	private TextWheelAdapter days28, days29, days30, days31;
	
	public DayAdapters(int colorPrimary, Context context) {
		populateAdapters(colorPrimary, context);
	}

	/**
	 * One growing list of formatted day numbers is copied by toArray at 28, 29, 30 and 31 entries,
	 * so each adapter gets its own array, e.g. days30 holds the numbers 1 through 30.
	 */
	private void populateAdapters(int colorPrimary, Context context) {
		List<String> days = new ArrayList<String>();
		
		for (int i = 1; i < 32; i++) {
			days.add(BengaliDigits.formatInt(i, context));
			if(i==28)
				days28= new TextWheelAdapter(context,days.toArray(new String[0]),colorPrimary);
			if(i==29)
				days29= new TextWheelAdapter(context,days.toArray(new String[0]),colorPrimary);
			if(i==30)
				days30= new TextWheelAdapter(context,days.toArray(new String[0]),colorPrimary);
			if(i==31)
				days31= new TextWheelAdapter(context,days.toArray(new String[0]),colorPrimary);
			
		}
	}

	public TextWheelAdapter getDays28() {
		return days28;
	}

	public TextWheelAdapter forMonth(Calendar monthCalendar) {
		TextWheelAdapter wheelAdapter;
		
		// Uses the Calendar's own month length; e.g. a calendar on 15 March has 31 days, gives
		// days31 and selects position 14 below.
		int maxDays = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		switch (maxDays) {
		case 28:
			wheelAdapter = days28;
			break;

		case 29:
			wheelAdapter =  days29;
			break;

		case 30:
			wheelAdapter =  days30;
			break;

		default:
			wheelAdapter = days31;
			break;
		}
		
		int currentSelectedDayIndex = monthCalendar.get(Calendar.DAY_OF_MONTH)-1;
		// The returned adapter is shared, so this overwrites the selection left by any earlier
		// call that returned the same instance.
		wheelAdapter.setSelectedPosition(currentSelectedDayIndex);
		return wheelAdapter;
	}

	public TextWheelAdapter getDays29() {
		return days29;
	}

	public TextWheelAdapter getDays30() {
		return days30;
	}

	public TextWheelAdapter getDays31() {
		return days31;
	}
}
