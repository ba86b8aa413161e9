/*
 * Number picker whose children take the app default typeface as they are attached. Each addView
 * overload first calls the superclass and then styles the new child, so the font applies whichever
 * overload the framework or a caller uses. The constructors add nothing, so the typeface arrives
 * only through addView.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

public class TalmelioNumberPicker extends NumberPicker {

    public TalmelioNumberPicker(Context context) {
        super(context);
    }

    public TalmelioNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalmelioNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TalmelioNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only the added view itself is styled. An EditText passes both checks, since it is also a
     * TextView, and receives the same typeface twice, while a group holding text views is not
     * searched.
     */
    private void applyFont(View view) {
        if(view instanceof EditText) {
            ((EditText) view).setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
        }
        if(view instanceof TextView) {
            ((TextView) view).setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyFont(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        applyFont(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        applyFont(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyFont(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyFont(child);
    }

}
