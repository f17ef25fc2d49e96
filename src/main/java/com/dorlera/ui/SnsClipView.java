/*
 * Draws a crop overlay: four translucent black bands darken everything outside a centered square
 * window, and a white two-pixel frame outlines that window. The square spans the view's width
 * minus BORDERDISTANCE on each side and is centered vertically.
 */
package com.dorlera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SnsClipView extends View {
	private Paint mPaint = new Paint();
	public static final int BORDERDISTANCE = 50;

	public SnsClipView(Context context) {
		this(context, null);
	}

	public SnsClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SnsClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		// Example for 720 by 1280: side 720 - 100 = 620, top band ends at (1280 - 620) / 2 = 330,
		// bottom band starts at 950, side bands cover x 0 to 50 and 670 to 720.
		int widthlength = width - 2 * BORDERDISTANCE;// 裁剪宽度
		int heightLength = width - 2 * BORDERDISTANCE;// 裁剪长度

		mPaint.setColor(Color.argb(0xaa, 0, 0, 0));

		// 上方的矩形
		canvas.drawRect(0, 0, width, (height - heightLength) / 2, mPaint);

		// 底部矩形
		canvas.drawRect(0, (height - heightLength) / 2 + heightLength, width, height, mPaint);

		// 左侧矩形
		canvas.drawRect(0, (height - heightLength) / 2, BORDERDISTANCE, (height - heightLength) / 2 + heightLength,
				mPaint);

		// 右侧矩形
		canvas.drawRect(width - BORDERDISTANCE, (height - heightLength) / 2, width, (height - heightLength) / 2
				+ heightLength, mPaint);

		// 中间 矩形边框
		mPaint.setColor(Color.WHITE);
		// The frame lines follow the same edges as the bands, so the outline sits on the boundary
		// of the darkened area.
		mPaint.setStrokeWidth(2);

		canvas.drawLine(BORDERDISTANCE, (height - heightLength) / 2, width - BORDERDISTANCE,
				(height - heightLength) / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height - heightLength) / 2 + widthlength, width - BORDERDISTANCE,
				(height - heightLength) / 2 + widthlength, mPaint);

		canvas.drawLine(BORDERDISTANCE, (height - heightLength) / 2, BORDERDISTANCE,
				(height - heightLength) / 2 + widthlength, mPaint);
		canvas.drawLine(width - BORDERDISTANCE, (height - heightLength) / 2, width - BORDERDISTANCE,
				(height - heightLength) / 2 + widthlength, mPaint);
	}

}
