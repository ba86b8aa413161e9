/*
 * Wheel adapter over a string array that gives each item text a fixed color and a size read from
 * an integer resource in sp. getView records the last index it is asked for as selectedPosition,
 * and setSelectedPosition can overwrite that value.
 */
package com.talmelio.v2.basecal.calendar;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.widgets.ext.adapters.ArrayWheelAdapter;

public class TextWheelAdapter extends ArrayWheelAdapter<String>
{
	private Context context;
	int textColor;

	public TextWheelAdapter(Context context, String[] values, int textColor)
	{
		this(context, values, 0, textColor);
	}

	public TextWheelAdapter(Context context, String[] values, int textStyle, int textColor)
	{
		super(context, values);
		this.textStyle = textStyle;
		this.context = context;
		this.textColor = textColor;
	}
	int textStyle;
	int selectedPosition;

	@Override
	public View getView(int index, View cachedView,
		ViewGroup parent)
	{
		// Records the index of the latest item built, so the value tracks the last view built
		// rather than a chosen item.
		selectedPosition = index;
		return super.getView(index, cachedView, parent);
	}

	public void setSelectedPosition(int position)
	{
	    selectedPosition = position;
	}
	
	@Override
	protected void styleTextView(TextView textView)
	{
		super.styleTextView(textView);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
			context.getResources().getInteger(AppResourceIds.integer.wheel_text_size));
	}
}
