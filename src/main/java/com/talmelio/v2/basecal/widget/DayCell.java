/*
 * Draws one square of a month grid: the large day number or a special-event icon, a small subtitle
 * date at the top left, optional Hijri and Saturday labels at the top right, and a fading event
 * label at the bottom. The constructor uses the CalendarMonth and the cell's grid index to work
 * out which day the square shows and whether it spills into an adjacent month. It then prepares
 * the paints and three animators. setSpecials, setToday and setHijriDate supply state that onDraw
 * reads on each frame. The fade-in and pulse animators rotate through several events; they are
 * cancelled on detach and the pulse resumes on attach.
 */
package com.talmelio.v2.basecal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.ImageCache;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.widgets.FontManager;
import com.talmelio.v2.help.database.model.CellData;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Colour and layout decisions key off cellIndex % 7: column 0 is drawn red, and column 6 is
 * checked for Saturday labels.
 */
public class DayCell extends FontStyledView implements View.OnClickListener {

	public interface OnCellClickListener {
		void onCellClick(int cellIndex);
	}

	/**
	 * One event prepared for drawing. iconId stays 0 when the event names no drawable or the name
	 * does not resolve, and onDraw then falls back to the day number.
	 */
	private static class SpecialEvent {
		int iconId;
		String label;
	}

	private String dayText;
	private String monthName;
	private int hijriDay;
	private String hijriDayText;
	private String secondaryMonth;
	private String secondaryYear;
	/**
	 * dayOfMonth is the large number shown, including adjacent-month days; monthDay is the smaller
	 * top-left number, wrapped by the month's start index.
	 */
	private byte dayOfMonth, monthDay;
	private int cellIndex;

	private CalendarMonth month;

	private boolean isNextMonth;
	private boolean secondSaturday, fourthSaturday;
	private String secondSaturdayLabel, fourthSaturdayLabel;

	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			dayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint monthPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			hijriPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds = new Rect();

	private float subtitleY, cellWidth;

	private CalendarSettings style;

	private SpecialEvent[] specials = null;
	private int specialIndex = 0;
	private boolean hasSpecialEvent = false;
	private ValueAnimator pulseAnimator = new ValueAnimator();
	private ValueAnimator fadeInAnimator = new ValueAnimator();
	private ValueAnimator todayAnimator = new ValueAnimator();
	private int fadeAlpha = 0, todayAlpha = 0;
	private OnCellClickListener clickListener;
	/**
	 * RGB parts of the yellow used for the today tint, combined with todayAlpha in onDraw.
	 */
	private final int[] highlightColors = { 0xff, 0xf1, 0x76 };
	private Paint extraPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF cellRect = new RectF();
	private boolean today;
	/**
	 * Records whether the previous pulse frame was in the second half of the cycle, so the index
	 * advances only on the transition into it.
	 */
	private boolean pastPeak;

	public DayCell(Context context, CalendarMonth month, int cellIndex,
			boolean enabled, String fontPath) {
		super(context);
		this.cellIndex = cellIndex;
		this.month = month;
		setEnabled(enabled);
		initialize();
	}

	/**
	 * Runs at most once, from the first non-empty setSpecials. Each cell waits 5 ms per grid
	 * index, so cell 20 starts 100 ms in and the fade sweeps across the grid. The pulse starts
	 * only when there is more than one event to rotate.
	 */
	private void startFadeIn(final SpecialEvent[] specialEvents) {
		fadeInAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				fadeAlpha = 255;
				if (specialEvents.length > 1) {
					pulseAnimator.start();
				}
			}
		});
		fadeInAnimator.setStartDelay(cellIndex * 5);
		fadeInAnimator.start();
	}

	private void initialize() {

		style = new CalendarSettings.Builder().build();
		borderPaint.setColor(style.isShowHijri() ? 0xff6d6d6d : 0xcfcfcfcf);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		dayTextPaint.setAntiAlias(true);
		dayTextPaint.setTypeface(FontManager.getInstance().getTypeface(
				getContext(), style.getDayFontPath()));
		dayTextPaint.setTextAlign(Paint.Align.CENTER);
		dayTextPaint.setColor(primaryFontColor);
		dayTextPaint.setFakeBoldText(true);

		monthPaint.setTypeface(FontManager.getInstance().getTypeface(
				getContext(), style.getMonthFontPath()));
		monthPaint.setFakeBoldText(true);
		monthPaint.setColor(isEnabled() ? 0xff9e9e9e : 0xffe0e0e0);
		monthPaint.setTextAlign(Paint.Align.LEFT);
		monthPaint.setAntiAlias(true);

		eventPaint.setAntiAlias(true);
		eventPaint.setTypeface(FontManager.getInstance().getDefaultTypeface(
				getContext()));
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		cellWidth = dm.widthPixels / 7f;
		subtitleY = (getHeight() - getHeight() / 2.618f) * 0.65f;

		updateGradient();
		// cells before and after the current month show the adjacent months' day numbers
		dayOfMonth = (byte) (cellIndex - month.getFirstWeekday() + 1);
		// Indices before the first weekday give zero or a negative value, and indices past the
		// last day exceed getDaysInMonth; both become 0 here and are resolved below.
		dayOfMonth = (dayOfMonth > 0)
				&& (dayOfMonth <= month.getDaysInMonth()) ? dayOfMonth
				: (byte) 0;
		// With first weekday 3 and 30 days, monthEndIndex is 33, so cell 33 shows 1 and cell 34
		// shows 2 of the following month.
		int monthEndIndex = month.getDaysInMonth()
				+ month.getFirstWeekday();
		if (dayOfMonth == 0 && cellIndex >= monthEndIndex) {
			dayOfMonth = (byte) (cellIndex - monthEndIndex + 1);
		}

		// Counts back from the previous month's length: with 31 previous days and first weekday 3,
		// cell 0 shows 29 and cell 2 shows 31.
		if (dayOfMonth == 0 && cellIndex < month.getFirstWeekday()) {
			dayOfMonth = (byte) (month.getPrevMonthDays() + 1 - (month
					.getFirstWeekday() - cellIndex));
		}
		// monthDay counts on from the start day and wraps past getStartIndex. With start day 20
		// and start index 30, cell 12 gives 32, which becomes 2 and marks the cell as next month,
		// so week name 1 is used instead of 0.
		monthDay = (byte) (month.getStartDay() + cellIndex);
		if (monthDay > month.getStartIndex()) {
			monthDay -= month.getStartIndex();
			isNextMonth = true;
		} else {
			isNextMonth = false;
		}

		dayText = BengaliDigits.formatInt(dayOfMonth, getContext());
		monthName = month.getWeekNames()[isNextMonth ? 1 : 0];

		if (style.isShowHijri()) {
			hijriPaint.setFakeBoldText(true);
			hijriPaint.setAntiAlias(true);
			hijriPaint.setTextAlign(Paint.Align.RIGHT);
			hijriPaint.setColor(isEnabled() ? 0xff828282 : 0xffe0e0e0);
			hijriPaint.setTypeface(FontManager.getInstance().getTypeface(
					getContext(), style.getDayFontPath()));
		}

		// A repeat count of -1 repeats without end, which is why onDetachedFromWindow cancels this
		// animator.
		pulseAnimator.setDuration(3000);
		pulseAnimator.setRepeatCount(-1);
		pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (specials != null && specials.length > 0) {
					// ACTIVE_INDEX runs 0→100→0 every 3 s. The event advances once a pulse, on the
					// first frame at or past its peak of 100, which a frame seldom hits exactly.
					boolean atPeak = animation.getAnimatedFraction() >= 0.5f;
					if (atPeak && !pastPeak) {
						specialIndex++;
						specialIndex = (specialIndex >= specials.length) ? 0
								: specialIndex;
						invalidate();
					}
					pastPeak = atPeak;
				}
			}
		});
		fadeInAnimator.setDuration(400);
		// The keyframes 0, 100, 0 are evenly spaced, so fraction 0.5 is the 100 peak that the
		// update listener tests for.
		pulseAnimator.setValues(PropertyValuesHolder.ofInt("ACTIVE_INDEX", 0,
				100, 0));
		fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fadeAlpha = ((Integer) animation.getAnimatedValue("FADE_IN_ALPHA"))
						.intValue();
				invalidate();
			}
		});
		fadeInAnimator.setValues(PropertyValuesHolder.ofInt("FADE_IN_ALPHA", 0,
				255));

		// Six evenly spaced keyframes over 3 s give five 600 ms steps: up to full, dim to 50, full
		// again, dim again, then settle at 150.
		todayAnimator.setDuration(3000);
		todayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				todayAlpha = ((Integer) animation.getAnimatedValue("TODAY_ALPHA"))
						.intValue();
				invalidate();
			}
		});
		todayAnimator.setValues(PropertyValuesHolder.ofInt("TODAY_ALPHA", 0,
				255, 50, 255, 50, 150));
		// Pins the resting alpha at 150 once the flash ends.
		todayAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				todayAlpha = 150;
			}
		});

		// Only last-column cells are checked, and the week of the month decides the result: a
		// Saturday in week 2 or week 4 sets the matching flag, which onDraw uses to pick and show
		// a label.
		if ((cellIndex % 7 == 6) && style.isLocalFlavor()
				&& style.isShowSaturdayLabels()) {
			Calendar cal = CalendarCalculator.getInstance().toCalendar(
					month, cellIndex);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek == Calendar.SATURDAY) {
				int week = cal.get(Calendar.WEEK_OF_MONTH);
				secondSaturday = (week == 2);
				fourthSaturday = (week == 4);
			}

		}
		secondSaturdayLabel = getContext().getString(AppResourceIds.string.sat_second);
		fourthSaturdayLabel = getContext().getString(AppResourceIds.string.sat_forth);

	}

	/**
	 * The event label shader fades from the font colour to full transparency over the last 32 px
	 * of the cell, so long labels trail off instead of being cut. Red is used for column 0 or when
	 * any event has C equal to 1. setSpecials calls this again because hasSpecialEvent is only
	 * known there.
	 */
	private void updateGradient() {
		int fontColor = isEnabled() ? ((cellIndex % 7 == 0) || hasSpecialEvent ? 0xffd32f2f
				: primaryFontColor)
				: primaryFontColor;
		LinearGradient gradient = new LinearGradient(cellWidth - 32, 16,
				cellWidth, 16, fontColor, 0, Shader.TileMode.CLAMP);
		eventPaint.setShader(gradient);
	}

	/**
	 * Only the first call with a non-empty list takes effect; later calls do nothing while
	 * specials is set. Each label is the formatted day text, a space and the event's T text.
	 * getIdentifier returns 0 for an unknown drawable name, so the day number is drawn instead of
	 * an icon.
	 */
	public void setSpecials(List<CellData> daySpecials) {
		if (specials == null) {
			if (daySpecials.size() > 0) {
				specials = new SpecialEvent[daySpecials.size()];
				int index = 0;
				for (CellData todaySpecial : daySpecials) {
					SpecialEvent event = new SpecialEvent();
					event.label = dayText + " " + todaySpecial.getT();
					if (!TextUtils.isEmpty(todaySpecial.getI())) {
						event.iconId = getContext().getResources()
								.getIdentifier(todaySpecial.getI(), "drawable",
										getContext().getPackageName());
					}
					hasSpecialEvent = hasSpecialEvent
							|| todaySpecial.getC() == 1;
					specials[index++] = event;
				}
				updateGradient();
				if (specials != null && specials.length > 0) {
					startFadeIn(specials);
				}
			}
		}
	}

	public boolean isNextMonth() {
		return isNextMonth;
	}

	public byte getDay() {
		return dayOfMonth;
	}

	/**
	 * Built on first call and then cached: the week name, the formatted monthDay and the day
	 * suffix string.
	 */
	public String getSecondaryMonth() {
		if (secondaryMonth == null) {
			secondaryMonth = month.getWeekNames()[isNextMonth ? 1 : 0] + " "
					+ BengaliDigits.formatInt(monthDay, getContext()) + " "
					+ getContext().getString(AppResourceIds.string.day_str);
		}
		return secondaryMonth;
	}

	public String getSecondaryYear() {
		return secondaryYear;
	}

	@Override
	public void onClick(View v) {
		// Only enabled cells report clicks, and only when a listener has been set.
		if (isEnabled()) {
			if (clickListener != null) {
				clickListener.onCellClick(cellIndex);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layers are painted bottom-up: selection fill, disabled wash, then the animated today
		// tint, so the tint shows over the selection.
		if (isSelected()) {
			canvas.drawColor(0xffe3f2fd);
		}
		if (!isEnabled()) {
			canvas.drawColor(0x64f5f5f5);
		}
		if (today) {
			canvas.drawColor(Color.argb(todayAlpha, highlightColors[0],
					highlightColors[1], highlightColors[2]));
		}

		// The Saturday label needs all five conditions: an enabled cell, the last column, local
		// flavour, labels turned on, and a second- or fourth-Saturday flag set in initialize.
		boolean showSecondaryDate = isEnabled() && (cellIndex % 7 == 6)
				&& style.isLocalFlavor() && style.isShowSaturdayLabels()
				&& (secondSaturday || fourthSaturday);
		canvas.drawRect(0, 0, cellWidth, getHeight(), borderPaint);

		// Picks the fourth-Saturday label whenever secondSaturday is false; the label is drawn
		// only when showSecondaryDate holds.
		String dateText = secondSaturday ? secondSaturdayLabel
				: fourthSaturdayLabel;

		float baseTextSize = getHeight() / fontFactor;
		dayTextPaint.setTextSize(baseTextSize);
		int fontColor = isEnabled() ? primaryFontColor : 0xffcfcfcf;
		// On an enabled cell, column 0 or a flagged event overrides the colour with red.
		fontColor = isEnabled() && ((cellIndex % 7 == 0) || hasSpecialEvent) ? 0xffd32f2f
				: fontColor;
		SpecialEvent event = specials == null ? null : specials[specialIndex];
		String dayTextToDraw;
		if (event == null || event.iconId == 0) {
			dayTextPaint.setFakeBoldText(true);
			dayTextPaint.setColor(fontColor);
			// isAsciiDigits switches between plain ASCII digits and the locally formatted
			// dayText.
			dayTextToDraw = style.isAsciiDigits() ? String
					.valueOf(dayOfMonth) : dayText;
			// The paint centres the text horizontally; adding a quarter of the text size to the
			// midpoint roughly centres the digits vertically.
			canvas.drawText(dayTextToDraw, getWidth() / 2, getHeight() / 2
					+ baseTextSize / 4, dayTextPaint);
		} else {
			// The icon box height is H minus k, where k = H / 2.618 * 1.25. With H = 100, k is
			// about 47.7, so the icon gets about 52 px of height and is drawn about 24 px from the
			// top.
			float iconH = getHeight(), iconW = cellWidth * 0.85f;
			float iKeepRatio = (iconH / 2.618f) * 1.25f;
			float topSpace = (iconH + iKeepRatio / 2 - iKeepRatio - iKeepRatio / 2);
			Bitmap iconBmp = ImageCache.getInstance().getBitmap(getContext(),
					event.iconId, (int) iconW, (int) topSpace);
			if (iconBmp != null) {
				iconPaint.setAlpha(fadeAlpha);
				canvas.drawBitmap(iconBmp, (cellWidth - iconBmp.getWidth()) / 2,
						iKeepRatio / 2, iconPaint);
			} else {
				dayTextPaint.setFakeBoldText(true);
				dayTextPaint.setColor(fontColor);
				dayTextToDraw = style.isAsciiDigits() ? String
						.valueOf(dayOfMonth) : dayText;
				canvas.drawText(dayTextToDraw, getWidth() / 2, getHeight() / 2
						+ baseTextSize / 4, dayTextPaint);
			}
		}
		float subTextSize = getHeight() / (style.isLocalFlavor() ? 7f : 5f);
		monthPaint.setTextSize(subTextSize);
		// Defaults to the two-digit monthDay in ASCII, so 5 becomes 05; when monthDay is 1, the
		// week name replaces it to mark the change of month.
		String rightCellText = String.format(Locale.ENGLISH, "%02d",
				monthDay);

		// A Hijri day of 0 means none has been set, so nothing is drawn at the top right.
		if (isEnabled() && style.isShowHijri() && hijriDay != 0) {
			hijriPaint.setTextSize(subTextSize);
			canvas.drawText(style.isAsciiDigits() ? String.format(
					Locale.ENGLISH, "%02d", hijriDay) : hijriDayText,
					getWidth() - 8, subTextSize + 2, hijriPaint);
			if (monthDay == 1) {
				rightCellText = monthName;
			}
		} else if (style.isLocalFlavor() && monthDay == 1) {
			rightCellText = monthName;
		}

		// Recoloured on every frame because the Saturday label below changes this shared paint.
		monthPaint.setColor(isEnabled() ? 0xff9e9e9e : 0xffe0e0e0);
		canvas.drawText(rightCellText, 8, subTextSize + 2, monthPaint);
		int oldAlpha = monthPaint.getAlpha();
		if (showSecondaryDate) {
			// monthPaint is left-aligned, so the measured width is subtracted to end the label 8
			// px from the right edge.
			monthPaint.getTextBounds(dateText, 0, dateText.length(), textBounds);
			float dWidth = textBounds.width();
			monthPaint.setColor(dayTextPaint.getColor());
			monthPaint.setAlpha(125);
			canvas.drawText(dateText, getWidth() - 8 - dWidth, subTextSize + 2,
					monthPaint);
		}
		monthPaint.setAlpha(oldAlpha);

		if (isEnabled() && event != null) {
			float textSize = getHeight() / 8f;
			eventPaint.setTextSize(textSize);
			canvas.drawText(event.label, 8, getHeight() - textSize / 2,
					eventPaint);
		}
	}

	public void setCellClickListener(OnCellClickListener listener) {
		this.clickListener = listener;
	}

	public void setHijriDate(int date) {
		hijriDay = date;
		// In ASCII mode onDraw formats hijriDay directly; in other modes it uses this locally
		// formatted text.
		hijriDayText = BengaliDigits.formatIntPattern(hijriDay,
				"%02d", getContext());
	}

	public void setSecondaryYear(String secondaryYear) {
		this.secondaryYear = secondaryYear;
	}

	public void setSubtitleMonth(String subtitleText) {
	}

	/**
	 * The animator starts whether or not the cell is today, but onDraw paints the tint only when
	 * today is true.
	 */
	public void setToday(boolean todayHighlighted) {
		this.today = todayHighlighted;
		todayAnimator.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cell shown again resumes the pulse that its detach stopped, once its fade-in is done.
		if (fadeAlpha == 255 && specials != null && specials.length > 1) {
			pulseAnimator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pulse repeats forever, so it stops here, or it keeps running and holds the cell.
		// Cancelling the fade-in ends it, which starts the pulse, so the pulse is cancelled last.
		fadeInAnimator.cancel();
		pulseAnimator.cancel();
		super.onDetachedFromWindow();
	}

}
