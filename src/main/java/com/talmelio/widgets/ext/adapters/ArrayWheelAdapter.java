/*
 * Adapter that turns an array into wheel items, each a centred, one-line TextView. WheelView asks
 * for items by index, passes back its slot's old view for reuse, and styleTextView sets a new
 * view's look once.
 */
package com.talmelio.widgets.ext.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array, one centred single-line TextView each.
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    /**
     * Kept as given; the count and texts are read from it on each call.
     */
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * Reuses convertView when it is a TextView; returns null for an index outside the items.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        // WheelView only asks for indexes within the count.
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            // TextView.setText reads its layout params once the view has been measured.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Styling is applied only to newly created views; reused views keep theirs, so a
            // subclass can override styleTextView once for all items.
            styleTextView(textView);
        }
        // String.valueOf turns a null item into the text "null" instead of throwing.
        textView.setText(String.valueOf(items[index]));
        return textView;
    }

    protected void styleTextView(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        // One line without setSingleLine, whose horizontal scrolling would centre the text out of
        // sight in a view that is drawn without being attached.
        textView.setLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // 4 dp converted to pixels for the current screen density.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
    }
}
