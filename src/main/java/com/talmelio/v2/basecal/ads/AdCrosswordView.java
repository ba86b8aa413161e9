/*
 * Draws a crossword-like block of six white-outlined squares in the centre of the view, each
 * holding one of four labels. Four squares form a row, one sits above the second and one sits
 * below the third. Every constructor builds the paints once, before any draw. onDraw then derives
 * the cell size from the current width and height on each pass, so the block rescales when the
 * view is resized. The fill colour comes from the theme's colorPrimaryDark attribute, and the
 * outlines and text are white.
 */
package com.talmelio.v2.basecal.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talmelio.basecal.AppResourceIds;

public class AdCrosswordView extends View {

    /**
     * These paints are created only in initPaints and reused on every draw; onDraw changes only
     * the text size.
     */
    private Paint fillPaint, strokePaint, textPaint;

    public AdCrosswordView(Context context) {
        super(context);
        initPaints(context);
    }

    public AdCrosswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public AdCrosswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public AdCrosswordView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    /**
     * Fill and stroke are drawn over the same rectangles, so the white outline sits on the
     * theme-coloured square. The stroke width is left at the Paint default.
     */
    private void initPaints(Context context) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(readPrimaryColor(context));

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        strokePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // Centre alignment makes the x passed to drawText the horizontal middle of the text, so
        // each caller passes a cell's left edge plus halfCell.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Resolves the colorPrimaryDark attribute through obtainStyledAttributes. getColor falls back
     * to 0, a fully transparent colour, when the value does not resolve. recycle is called after
     * the read because a TypedArray must not be used after being returned.
     */
    private int readPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray array = context.obtainStyledAttributes(typedValue.data,
                new int[] {AppResourceIds.attr.colorPrimaryDark });
        int color = array.getColor(0, 0);

        array.recycle();
        return color;
    }

    /**
     * Only indices 0 to 3 are read; labels[0] and labels[3] are each drawn in two cells.
     */
    private String[] labels = new String[] {"শ", "ব্দ", "খে", "লা"};

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float itemWidth = getWidth() / 4f;
        float itemHeight = getHeight() / 4f;
        // The cell side is the smaller of width/4 and height/4, so four cells fit across and three
        // fit down. For example, 400x200 gives cellSize 50, halfCell 25 and baselineOffset 16.67.
        final float cellSize = itemHeight < itemWidth ? itemHeight : itemWidth;
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f; // location
        final float halfCell = cellSize / 2f;

        // Text height is half a cell, so a 50 pixel cell gets 25 pixel text.
        textPaint.setTextSize(halfCell);

        // Text baselines sit this far above a cell's bottom edge. As halfCell is cellSize/2,
        // that is cellSize/3.
        final float baselineOffset = (cellSize - halfCell) / 1.5f;
        // Every index below assumes exactly four labels; with any other count nothing but the
        // background is drawn.
        if (labels.length == 4) {
            //row 2
            float left = centerX - cellSize;
            // With the 400x200 example, centerX 200 and centerY 100 give left 150, right 200, top
            // 75 and bottom 125.
            float right = centerX;
            float top = centerY - halfCell;
            float bottom = top + cellSize;
            // This rectangle spans three cells, 100 to 250 in the example. The cells drawn
            // afterwards paint over its right two thirds, so only its leftmost cell, 100 to 150,
            // stays visible.
            canvas.drawRect(left - cellSize, top, right + cellSize, bottom, fillPaint);
            canvas.drawRect(left - cellSize, top, right + cellSize, bottom, strokePaint);
            // Baseline 125 minus 16.67 gives 108.33 in the example, centred in the leftmost cell
            // at x 125.
            canvas.drawText(labels[0], left - cellSize + halfCell, bottom - baselineOffset, textPaint);

            canvas.drawRect(left, top, right, bottom, fillPaint);
            canvas.drawRect(left, top, right, bottom, strokePaint);
            canvas.drawText(labels[1], left + halfCell, bottom - baselineOffset, textPaint);

            //row 1
            canvas.drawRect(left, top - cellSize, right, top, fillPaint);
            // This cell sits directly above the middle-left cell, 25 to 75 in the example. Its
            // baseline is measured from top, the cell's own bottom edge.
            canvas.drawRect(left, top - cellSize, right, top, strokePaint);
            canvas.drawText(labels[0], left + halfCell, top - baselineOffset, textPaint);

            //row 2, right
            left = right;
            // The cursor moves one cell right, to 200 to 250 in the example, for the middle-right
            // cell and the cell below it.
            right = left + cellSize;
            canvas.drawRect(left, top, right, bottom, fillPaint);
            canvas.drawRect(left, top, right, bottom, strokePaint);
            canvas.drawText(labels[2], left + halfCell, bottom - baselineOffset, textPaint);

            //row 3, right
            canvas.drawRect(left, bottom, right, bottom + cellSize, fillPaint);
            // This cell sits directly below the middle-right cell, from bottom to bottom plus
            // cellSize, 125 to 175 in the example.
            canvas.drawRect(left, bottom, right, bottom + cellSize, strokePaint);
            canvas.drawText(labels[3], left + halfCell, bottom + cellSize - baselineOffset, textPaint);

            //row 2, far right
            canvas.drawRect(right, top, right + cellSize, bottom, fillPaint);
            canvas.drawRect(right, top, right + cellSize, bottom, strokePaint);
            // This cell starts at the middle-right cell's right edge, 250 to 300 in the example,
            // closing the row of four.
            canvas.drawText(labels[3], right + halfCell, bottom - baselineOffset, textPaint);

        }
    }
}
