/*
 * A FrameLayout with all four standard view constructors, so it can be built in code or inflated
 * from XML. Its onMeasure only defers to FrameLayout, so it lays out its children exactly as a
 * plain FrameLayout would.
 */
package com.talmelio.basecal.ui.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SunrisetItem extends FrameLayout {

	public SunrisetItem(Context context) {
		super(context);
	}

	public SunrisetItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SunrisetItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SunrisetItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
