/*
 * A ViewPager that, on its first draw, splits its current height into six equal rows and reports
 * that row height once to an optional observer.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CalendarPager extends ViewPager {

    private HeightObserver heightObserver;

    public CalendarPager(Context context) {
        super(context);
    }

    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Latches after the first draw, so later height changes are never reported.
     */
    private boolean heightMeasured = false;

    private float rowHeight = 0;

    public interface HeightObserver {
        void onHeightChanged(float height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!heightMeasured) {
            // A pager 720 px tall gives 120.0, and an observer set after the first draw gets no
            // report.
            rowHeight = getHeight() / 6f;
            heightMeasured = true;
            if (heightObserver != null) {
                heightObserver.onHeightChanged(rowHeight);
            }
        }
        super.dispatchDraw(canvas);
    }

    public void setHeightObserver(HeightObserver listener) {
        this.heightObserver = listener;
    }
}
