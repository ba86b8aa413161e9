/*
 * Draws a static, crossword-like grid on a SurfaceView: dark cells in a slowly shifting shade,
 * plus white text cells. The text cells form two across words and one down word that crosses both.
 * surfaceCreated first fixes the grid geometry in the fields that drawCells reads, then draws
 * once. drawCells can be called again to repaint, but only while the surface exists, since it
 * locks the canvas. lighten and darken step the shade from one cell to the next.
 */
package com.talmelio.basecal.ui.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talmelio.calendarcommonhelper.TextBitmaps;

public class CrosswordAdsView extends SurfaceView {
	private SurfaceHolder holder;
	private int screenWidth, screenHeight, rowCount, columnCount, gridOffset, columnHint, rowHint;
	private float cellSize, scrollOffset = 0;
	private int gridColor;
	private int cellIndex = 0;
	private int frameCount = 0, columnStart;
	private Paint paint = new Paint();
	private Handler handler = new Handler();

	/**
	 * allLabels is firstLabels followed by secondLabels, so where the down word crosses an across
	 * word the same text is drawn twice in one cell.
	 */
	String allLabels[] = { "শ", "ব্দ", "খে", "লা" };
	String firstLabels[] = { "শ", "ব্দ" }, secondLabels[] = { "খে", "লা" };
	int textCellBackground = Color.WHITE;

	public CrosswordAdsView(Context context) {
		super(context);
		initView();
	}

	public CrosswordAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CrosswordAdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CrosswordAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		gridColor = 0xff161616;

		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				screenWidth = holder.getSurfaceFrame().width();
				screenHeight = holder.getSurfaceFrame().height();
				// Four rows fill the height exactly, so cells are square with side height/4; a 400
				// px high surface gives 100 px cells.
				cellSize = screenHeight / 4f;
				rowCount = 4;
				columnCount = 4;
				gridOffset = 1;
				columnHint = 0;
				rowHint = 1;
				columnStart = columnHint > 1 ? columnHint : 2;
				// Overrides any value set through setTextCellBackground before the surface was
				// created.
				textCellBackground = Color.WHITE;
				drawCells(10);
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

			}
		});
	}

	public void drawCells(int maxLettersToShow) {
		Canvas c = holder.lockCanvas();
		float xPos, yPos;
		xPos = 0;
		// As screenHeight equals four cells, this start is -cellSize, so row 0 lies above the top
		// edge and rows 1 to 4 fill the surface.
		yPos = -cellSize + (screenHeight - cellSize * rowCount) / 2f;
		int lettersShown = 0, row = 0, column = 0;
		int wordLabel = 0, startLabel = 0, endLabel = 0;
		// With 100 px cells the size is 50 + 20 = 70.
		float fontSize = (int) (cellSize / 2) + (cellSize / 5);
		double totalColumns = Math.ceil(screenWidth / cellSize);
		// One row more than the height holds, as row 0 starts above the top edge.
		double totalRows = Math.ceil(screenHeight / cellSize) + 1;
		int color = 0xff252525;
		for (row = 0; row < totalRows; row++, yPos += cellSize) {
			xPos = 0;
			for (column = 0; column < totalColumns; column++) {
				// border cells are drawn dark without interrupting the gradient
				int cellColor = (row == 0 || column == 0 || row == columnCount - 1 || column == 7) ? 0xff252525
						: color;
				paint.setColor(cellColor);
				c.drawRect(xPos, yPos, xPos + cellSize, yPos + cellSize, paint);
				paint.setColor(gridColor);
				c.drawRect(xPos + gridOffset, yPos + gridOffset, xPos + cellSize - gridOffset,
						yPos + cellSize - gridOffset, paint);


				// The first across word sits in row 2, columns 2 and 3, and the down word fills
				// column 3 from row 1 to 4. The second across word sits in row 3, columns 3 and 4.
				// lettersShown counts every draw, doubles included, so the cap of 10 keeps all
				// eight draws. A smaller cap drops the draws reached last in row-major order.
				if (lettersShown < maxLettersToShow && row == rowHint + 1 && column >= columnStart
						&& (column - columnStart) < firstLabels.length) {
					Bitmap text = TextBitmaps.renderTextWithPadding(firstLabels[startLabel++], getContext(),
							(int) fontSize, 20, 20, Color.BLACK);
					paint.setColor(textCellBackground);
					c.drawRect(xPos + gridOffset, yPos + gridOffset, xPos + cellSize - gridOffset,
							yPos + cellSize - gridOffset, paint);
					c.drawBitmap(text, (xPos + gridOffset) + (cellSize - text.getWidth()) / 2,
							(yPos + gridOffset) + (cellSize - text.getHeight()) / 2, null);
					lettersShown++;
				}
				if (lettersShown < maxLettersToShow && row >= rowHint && column == columnStart + 1
						&& (row - rowHint) < allLabels.length) {
					Bitmap text = TextBitmaps.renderTextWithPadding(allLabels[wordLabel++], getContext(),
							(int) fontSize, 20, 20,
							Color.BLACK);
					paint.setColor(textCellBackground);
					c.drawRect(xPos + gridOffset, yPos + gridOffset, xPos + cellSize - gridOffset,
							yPos + cellSize - gridOffset, paint);
					c.drawBitmap(text, (xPos + gridOffset) + (cellSize - text.getWidth()) / 2,
							(yPos + gridOffset) + (cellSize - text.getHeight()) / 2, null);
					lettersShown++;
				}
				if (lettersShown < maxLettersToShow && row == (rowHint + 2) && column >= (columnStart + 1)
						&& (column - (columnStart + 1)) < secondLabels.length) {
					Bitmap text = TextBitmaps.renderTextWithPadding(secondLabels[endLabel++], getContext(),
							(int) fontSize, 20, 20,
							Color.BLACK);
					paint.setColor(textCellBackground);
					c.drawRect(xPos + gridOffset, yPos + gridOffset, xPos + cellSize - gridOffset,
							yPos + cellSize - gridOffset, paint);
					c.drawBitmap(text, (xPos + gridOffset) + (cellSize - text.getWidth()) / 2,
							(yPos + gridOffset) + (cellSize - text.getHeight()) / 2, null);
					lettersShown++;
				}
				xPos += cellSize;
				// The shade carries on from cell to cell and from row to row. Rows up to 2 lighten
				// it one step per cell, and rows 3 and 4 darken it.
				color = row > (columnCount / 2) ? darken(color) : lighten(color);
			}


		}

		holder.unlockCanvasAndPost(c);
	}

	/**
	 * Adds 1 to each channel, capped at 45; from 37 it reaches 45 after eight cells.
	 */
	public int lighten(int color){
		int max = 45;

		int r=Color.red(color),g=Color.green(color),b=Color.blue(color);
		r = (r>=max)?max:r+1;
		g=(g>=max)?max:g+1;
		b=(b>=max)?max:b+1;
		return Color.rgb(r,g,b);

	}

	/**
	 * Subtracts 1 from each channel, stopping at 30.
	 */
	public int darken(int color){
		int min = 30;
		int r=Color.red(color),g=Color.green(color),b=Color.blue(color);
		r = (r<=min)?min:r-1;
		g=(g<=min)?min:g-1;
		b=(b>min)?b-1:min;
		return Color.rgb(r,g,b);

	}

	/**
	 * Zero until surfaceCreated has run.
	 */
	public int getScreenW() {
		return screenWidth;
	}

	/**
	 * Takes effect at the next drawCells call.
	 */
	public void setTextCellBackground(int textCellBackground) {
		this.textCellBackground = textCellBackground;
	}
}
