/*
 * Text view that uses FontManager's default typeface and carries a ready-made blink animation. The
 * animator is configured during construction, and startBlink later runs it after a 200 ms delay.
 */
package com.talmelio.widgets;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TalmelioTextView extends AppCompatTextView {
    private ValueAnimator blinkAnimator = new ValueAnimator();
    private int blinkAlpha;

    public TalmelioTextView(Context context) {
        super(context);
        applyFont(context);
        setupBlink(context);
    }

    public TalmelioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
        setupBlink(context);
    }

    public TalmelioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
        setupBlink(context);
    }

    private void applyFont(Context context) {
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(context);
        this.setTypeface(defaultFont);
        setupBlink(context);
    }

    private void setupBlink(Context context) {
        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The named property moves through 1, 0, 1 on each run. A value of 0 sets the text
                // color fully transparent (0), and any other value sets opaque white (-1, that is
                // 0xFFFFFFFF), replacing the view's previous text color.
                blinkAlpha = (Integer) animation.getAnimatedValue("TalmelioTextView.BLINK_ALPHA");
                setTextColor(blinkAlpha == 0 ? 0 : -1);
                invalidate();
            }
        });
        blinkAnimator.setValues(PropertyValuesHolder.ofInt("TalmelioTextView.BLINK_ALPHA", 1, 0, 1));
        blinkAnimator.setDuration(900);
        // One run plus 3 repeats gives 4 runs of 900 ms, about 3.6 s in all, and the last keyframe
        // is 1, so the text is left opaque white afterwards.
        blinkAnimator.setRepeatCount(3);
    }


    public void startBlink() {
        // The start is posted on the view's message queue, so the animator starts on the UI thread
        // 200 ms after this call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                blinkAnimator.start();
            }
        }, 200);
    }
}
