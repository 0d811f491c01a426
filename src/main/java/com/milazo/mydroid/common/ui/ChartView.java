/*
 * Draws one stacked vertical bar in a gray 50 px column on the left, with one segment per item
 * sized as a percentage of the view height. Item labels are listed to the right, one per row, and
 * a line joins each segment to its label. setData swaps the items and requests a redraw, and
 * onMeasure gives one row per item when the parent leaves the height open.
 */
package com.milazo.mydroid.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ChartView extends View {

	/**
	 * Items stack from the top down in array order, and this stays null until setData is called.
	 */
	private DataItem[] mData;
	private float mTextHeight;
	private float mTextSize;
	private Typeface mTypeface;

	private Paint mTextPaint = new Paint();
	private Paint mLinePaint = new Paint();
	private Paint mBarPaint = new Paint();

	public static class DataItem {
		int color;
		float valuePct;
		String label;

		/**
		 * Percentages are of the bar height, so items that sum to 100 fill the column.
		 */
		public DataItem(int pColor, int pValuePct, String pLabel) {
			color = pColor;
			valuePct = pValuePct;
			label = pLabel;
		}
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TextView textView = new TextView(context);
		mTextSize = textView.getTextSize();
		mTypeface = textView.getTypeface();

		// Replaces the typeface just read, so labels always use the light sans font, while the
		// TextView still supplies the text size and line height.
		mTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

		// Row pitch is the line height plus a 5 px gap, and it is also the baseline of the first
		// label.
		mTextHeight = (float) textView.getLineHeight() + 5;

		mTextPaint.setStyle(Style.FILL);
		mTextPaint.setColor(Color.argb(255, 128, 128, 128));
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(mTypeface);
		mTextPaint.setTextSize(mTextSize);

		mLinePaint.setStyle(Style.FILL_AND_STROKE);
		mLinePaint.setColor(Color.argb(255, 160, 160, 160));
		mLinePaint.setStrokeWidth(1.5f);
		mLinePaint.setAntiAlias(true);

		mBarPaint.setStyle(Style.FILL);
	}

	public ChartView(Context context) {
		this(context, null);
	}

	public void setData(DataItem[] pData) {
		mData = pData;

		invalidate();		
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// Determine our height
		int heightSpecMode = View.MeasureSpec.getMode(pHeightMeasureSpec);
		int heightMeasureSpec = pHeightMeasureSpec;

		// Only change height if it's not given by measure mode
		if (heightSpecMode == View.MeasureSpec.UNSPECIFIED) {
			if (mData != null)
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) mTextHeight * mData.length, View.MeasureSpec.EXACTLY);
		}

		super.onMeasure(pWidthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		float totalHeight = getHeight();
		float y = mTextHeight;
		float chartElementY = 1;

		mBarPaint.setColor(Color.GRAY);
		pCanvas.drawRect(0, 0, 50, totalHeight, mBarPaint);

		// Only the empty column is drawn until setData has been called.
		if (mData == null) {
			return;
		}
		for (int i = 0; i < mData.length; i++) {
			Rect rect = new Rect();

			pCanvas.drawText(mData[i].label, 150, y, mTextPaint);

			y += mTextHeight;

			// One pixel is left free at the top and at the bottom, so a 202 px view at 25% gives a
			// 50 px segment.
			float chartElementHeight = (totalHeight - 2) / 100 * mData[i].valuePct;
			mBarPaint.setColor(mData[i].color);
			pCanvas.drawRect(1, chartElementY, 49, chartElementY + chartElementHeight, mBarPaint);

			chartElementY+= chartElementHeight;

			// Items under 1% get no connector. The line runs from the segment's midpoint to x 148,
			// ending a quarter row above this label's baseline, since y has already moved to the
			// next row.
			if(mData[i].valuePct >= 1) {
				pCanvas.drawLine(50, chartElementY-(chartElementHeight/2),
						148, y-mTextHeight*1.25f,
						mLinePaint);
			}

		}
	}
}
