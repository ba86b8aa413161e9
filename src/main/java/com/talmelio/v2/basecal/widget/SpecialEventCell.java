/*
 * Draws one full-width row of a day list. A plain layout shows the day number with a secondary day
 * at the right. A richer layout shows the current event's label, an optional icon at the right,
 * and a secondary month-and-day line near the bottom. On each draw, the layout is chosen from the
 * day code of the DayListener given to setDayCodeSource, masked by modeFlags. When a day has more
 * than one event, a Handler task rotates through them every 2.5 s; setSpecials and
 * onAttachedToWindow start it, and onDetachedFromWindow removes it.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.v2.basecal.calendar2.ImageCache;
import com.talmelio.v2.basecal.listener.DayListener;
import com.talmelio.widgets.FontManager;
import com.talmelio.v2.help.database.model.CellData;

import java.util.List;

public class SpecialEventCell extends FontStyledView {
	private List<CellData> specials;
	private Paint linePaint = new Paint();
	private Paint dayPaint = new Paint();
	private Paint secondaryPaint = new Paint();
	private Paint labelPaint = new Paint();
	private int specialIndex = 0;

	private String secondaryYear;
	private String secondaryDay;
	private String secondaryMonthText;
	private String secondaryDayNumber;
	private String dayLabel;

	private int day;
	private boolean sunday;
	private Rect digitBounds = new Rect();
	private String[] specialTypeNames;
	/**
	 * addFlag ORs in further bits, and resetFlags clears back to bit 1 alone. For example, flags 5
	 * with day code 4 give the special layout, while day code 2 gives the plain one.
	 */
	private int modeFlags = 1;
	private Handler handler = new Handler();
	private boolean today;
	private LinearGradient defaultGradient;
	private DayListener dayCodeSource;
	private LinearGradient sundayGradient;

	private final int rowHeight;

	/**
	 * Advances to the next event and reposts itself, so it runs every 2500 ms until removed from
	 * the handler.
	 */
	Runnable cycleTask = new Runnable() {

		@Override
		public void run() {
			advanceSpecial();
			handler.postDelayed(this, 2500);
		}
	};
	long lastTickTime;

	public SpecialEventCell(Context context, int rowHeight, int bkgResId,
			boolean showHijri) {
		super(context);
		setMinimumHeight(rowHeight);
		this.rowHeight = rowHeight;
		specialTypeNames = context.getResources().getStringArray(
				AppResourceIds.array.special_event_type);
		// A zero resource id leaves the default background and the row not clickable.
		if (bkgResId != 0) {
			setBackgroundResource(bkgResId);
			setClickable(true);
		}
		initPaints();
	}

	private void drawPlainLayout(Canvas canvas) {
		canvas.drawColor(0x32cfcfcf);

		// Lines on the top and bottom edges separate rows; Sunday rows draw them in red.
		linePaint.setColor(sunday ? 0xffff0000 : 0xffefefef);
		canvas.drawLine(16, rowHeight, getWidth() - 16, rowHeight, linePaint);
		canvas.drawLine(16, 0, getWidth() - 16, 0, linePaint);
		if (today) {
			linePaint.setColor(0x64fff176);
			canvas.drawRect(0, 0, getWidth(), rowHeight, linePaint);
		}
		secondaryPaint.setColor(tertiaryFontColor);
		if (sunday) {
			secondaryPaint.setColor(0xffff0000);
		}
		dayPaint.setColor(sunday ? 0xffff0000 : secondaryFontColor);
		dayPaint.setShader(sunday ? sundayGradient : defaultGradient);
		dayPaint.setFakeBoldText(sunday);
		canvas.drawText(dayLabel, 32, 32 + rowHeight / 4f, dayPaint);
		// digitBounds holds the width of one digit at the day text size, so the secondary day sits
		// 64 px plus one digit width from the right edge.
		canvas.drawText(secondaryDay, getWidth() - digitBounds.width() - 64,
				32 + rowHeight / 4f, secondaryPaint);
	}

	private void drawSpecialLayout(Canvas canvas) {
		linePaint.setColor(sunday ? 0xffff0000 : 0xffefefef);
		canvas.drawLine(16, rowHeight, getWidth() - 16, rowHeight, linePaint);
		canvas.drawLine(16, 0, getWidth() - 16, 0, linePaint);
		if (today) {
			linePaint.setColor(0x64fff176);
			canvas.drawRect(0, 0, getWidth(), rowHeight, linePaint);
		}
		dayPaint.setColor(sunday ? 0xffff0000 : secondaryFontColor);
		dayPaint.setShader(sunday ? sundayGradient : defaultGradient);
		dayPaint.setFakeBoldText(sunday);
		secondaryPaint.setFakeBoldText(sunday);
		secondaryPaint.setColor(tertiaryFontColor);
		if (sunday) {
			secondaryPaint.setColor(0xffff0000);
		}
		// The baseline sits near the bottom: with rowHeight 120 it is 120 - 8 - 5 = 107.
		canvas.drawText(secondaryMonthText + " , " + secondaryDayNumber, 32,
				rowHeight - 8 - rowHeight / 6f / 4, secondaryPaint);
		String label = dayLabel;

		// The canvas state is saved so that restore undoes the icon clip after the label is drawn.
		canvas.save();
		if (specials != null && specials.size() > 0) {
			CellData special = specials.get(specialIndex);
			String iconName = special.getI();
			int resId = iconName == null ? 0 : getContext().getResources()
					.getIdentifier(iconName, "drawable",
							getContext().getPackageName());
			// The icon width is 85% of one seventh of the row, the width of a grid cell.
			float correctedWidth = getWidth() / 7f * 0.85f;
			if (resId != 0) {
				// topSpace works out to rowHeight minus iconHeight, the room left once the icon's
				// top margin of iconHeight / 2 is counted at both ends.
				float iconWidth = correctedWidth,
						iconHeight = (rowHeight / 2.618f) * 1.25f, topSpace = (rowHeight
								+ (iconHeight / 2) - iconHeight - (iconHeight / 2));
				Bitmap iconBmp = ImageCache.getInstance().getBitmap(
						getContext(), resId, (int) iconWidth, (int) topSpace,
						iconName);
				if (iconBmp != null) {
					canvas.drawBitmap(iconBmp, getWidth() - iconBmp.getWidth()
							- 16, iconHeight / 2, dayPaint);
					// keep the label text clear of the icon
					canvas.clipRect(0, 0, getWidth() - correctedWidth - 16,
							rowHeight);
				}
			}
			// getCt indexes the special_event_type string array, so its value must lie within that
			// array.
			String typeName = specialTypeNames[special.getCt()];
			label = dayLabel + " " + special.getT() + " " + typeName;
		}
		canvas.drawText(label, 32, 32 + rowHeight / 4f, dayPaint);
		canvas.restore();

	}

	private void initPaints() {
		linePaint.setColor(0xffefefef);
		linePaint.setStrokeWidth(2);

		dayPaint.setAntiAlias(true);
		dayPaint.setTypeface(FontManager.getInstance().getDefaultTypeface(
				getContext()));
		dayPaint.setColor(primaryFontColor);
		dayPaint.setTextSize(rowHeight / 4f);
		Rect bounds = new Rect();
		// Measures only the first character of "33", a single digit, for the right-hand offset in
		// the plain layout.
		dayPaint.getTextBounds(String.valueOf(33), 0, 1, bounds);
		digitBounds = bounds;
		dayPaint.setFakeBoldText(true);
		labelPaint.setTextSize(rowHeight / 4f);
		labelPaint.setColor(primaryFontColor);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTypeface(FontManager.getInstance().getDefaultTypeface(
				getContext()));

		secondaryPaint.setAntiAlias(true);
		secondaryPaint.setColor(tertiaryFontColor);
		secondaryPaint.setTextSize(rowHeight / 6f);
		secondaryPaint.setTypeface(FontManager.getInstance().getDefaultTypeface(
				getContext()));

		refresh();

	}

	private void refresh() {
	}

	private void startCycle() {
		lastTickTime = SystemClock.uptimeMillis();
		handler.removeCallbacks(cycleTask);
		// Removing the task before posting keeps only one pending. The first tick waits 100 ms per
		// day, so day 12 first advances after 1.2 s, which staggers the rows before each settles
		// into the 2.5 s rhythm.
		handler.postDelayed(cycleTask, 100 * day);
	}

	public void advanceSpecial() {
		if (specials != null) {
			specialIndex++;
			// Wraps to 0 after the last event.
			specialIndex = specialIndex >= specials.size() ? 0 : specialIndex;
			invalidate();
		}
	}

	public void addFlag(byte flag) {
		modeFlags |= flag;
	}

	public void resetFlags() {
		modeFlags = 0;
		modeFlags |= 1;
	}

	public int getDay() {
		return day;
	}

	public String getSecondaryMonthText() {

		return secondaryMonthText;
	}

	public String getSecondaryYear() {
		return secondaryYear;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// dayCodeSource must be set before the first draw. modeFlags always keeps bit 1, so a day
		// code with bit 1 set always gets the special layout.
		boolean plainCell = (dayCodeSource.getDayCode() & modeFlags) == 0;
		if (plainCell) {
			drawPlainLayout(canvas);
		} else {
			drawSpecialLayout(canvas);
		}
	}

	public void setDay(int date) {
		day = date;
		dayLabel = BengaliDigits.formatInt(day, getContext());
	}

	@Override
	public void setDefaultFontColor(boolean defaultColor) {
		super.setDefaultFontColor(defaultColor);
		Resources resources = getContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float width = dm.widthPixels;
		// Both gradients fade from their colour to transparent across the last two sevenths of the
		// screen width, so long labels trail off near the right edge.
		sundayGradient = new LinearGradient(width - ((width / 7f) * 2),
				32, width, 32, 0xffff0000, 0,
				Shader.TileMode.CLAMP);
		defaultGradient = new LinearGradient(width - ((width / 7f) * 2),
				32, width, 32, primaryFontColor, 0,
				Shader.TileMode.CLAMP);
	}

	public void setSecondaryDay(String date) {
		this.secondaryDay = date;
	}

	public void setSecondaryDayNumber(String secondaryDayNumber) {
		this.secondaryDayNumber = secondaryDayNumber;
	}

	public void setSecondaryMonthText(String subtitleText) {
		this.secondaryMonthText = subtitleText;
	}

	public void setSecondaryYear(String subtitleYear) {
		this.secondaryYear = subtitleYear;
	}

	public void setSpecials(List<CellData> daySpecials) {
		// The index restarts at 0; a single event is shown without cycling.
		specials = daySpecials;
		specialIndex = 0;
		if (specials != null && specials.size() > 1) {
			startCycle();
		}
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
		refresh();

	}

	public void setDayCodeSource(DayListener listener) {
		this.dayCodeSource = listener;
	}

	public void setToday(boolean todayCell) {
		this.today = todayCell;

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A row shown again resumes the cycle that its detach stopped.
		if (specials != null && specials.size() > 1) {
			startCycle();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The cycle reposts itself, so it stops here, or it keeps running and holds the row.
		handler.removeCallbacks(cycleTask);
		super.onDetachedFromWindow();
	}
}
