/*
 * A row of an icon and a text label whose child views come from the inflated layout. bindViews
 * must run before any setter, because each setter works on the icon or label field that only
 * bindViews fills.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmelio.basecal.AppResourceIds;

public class ActionIconLabel extends RelativeLayout {

    private TextView label;
    private AppCompatImageView icon;

    public ActionIconLabel(Context context) {
        super(context);
    }

    public ActionIconLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionIconLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionIconLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindViews() {
        icon = (AppCompatImageView) findViewById(AppResourceIds.id.icon);
        label = (TextView) findViewById(AppResourceIds.id.label);
    }

    public void setIconImageRes(int resId) {
        icon.setImageResource(resId);
    }

    /**
     * Writes the same pixel value into both width and height of the existing layout params, so the
     * icon stays square; the change applies at the next layout pass.
     */
    public void setIconSize(int size) {
        icon.getLayoutParams().width = size;
        icon.getLayoutParams().height = size;
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public void setText(String text) {
        label.setText(text);
    }

    /**
     * The size is taken as raw pixels, not scaled sp.
     */
    public void setTextSize(float size) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
