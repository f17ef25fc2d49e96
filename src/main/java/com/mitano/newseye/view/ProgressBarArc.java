/*
 * Indeterminate spinner view that draws one stroked arc, which grows, shrinks and rotates on every
 * frame. The arc width (in dp, turned into pixels) and its color come from XML attributes or from
 * defaults. onDraw advances the animation state and then calls invalidate, so the view keeps
 * redrawing itself.
 */
package com.mitano.newseye.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mitano.newseye.R;
import com.mitano.newseye.util.LittleUtil;

public class ProgressBarArc extends View {

	private RectF rectF;
	private Paint paint;
	private int startAngle = 0;// 起始角度
	private float arcWidth;// 圆弧宽度
	private int arcColor;// 圆弧颜色
	private float ratio;
	private int sweepAngle = 1;// 圆弧角度
	private float rotateAngle = 0;
	private Context context;
	private static final float DEFAULT_ARC_WIDTH = 4;
	private static final int DEFAULT_ARC_COLOR = Color.parseColor("#1E88E5");
	private int cycleStart = 0;

	public ProgressBarArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarArc);
		arcWidth = LittleUtil.dip2px(context, typedArray.getFloat(R.styleable.ProgressBarArc_arcwidth, DEFAULT_ARC_WIDTH));
		arcColor = typedArray.getColor(R.styleable.ProgressBarArc_arccolor, DEFAULT_ARC_COLOR);
		typedArray.recycle();
		initData();
	}

	private void initData() {
		ratio = 1;
		// A value of 0 from the attributes counts as unset and is replaced by the default.
		if (arcWidth == 0) {
			arcWidth = LittleUtil.dip2px(context, DEFAULT_ARC_WIDTH);
		}
		if (arcColor == 0) {
			arcColor = DEFAULT_ARC_COLOR;
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(arcColor);
		paint.setStrokeWidth(arcWidth);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setArcWidth(float arcWidth) {
		this.arcWidth = LittleUtil.dip2px(context, arcWidth);
		paint.setStrokeWidth(this.arcWidth);
	}

	@Override
	public void setBackgroundColor(int arcColor) {
		this.arcColor = arcColor;
		paint.setColor(this.arcColor);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// rectF is built only on the first draw, so later setRatio calls or size changes leave it
		// as it was.
		if (rectF == null) {
			// A ratio above 1 is inverted, e.g. 2 becomes 0.5; with width 200 and ratio 0.5, each
			// side is inset by 50 plus half the stroke.
			if (ratio > 1) {
				ratio = 1 / ratio;
			}
			rectF = new RectF(arcWidth / 2 + this.getWidth() * (1 - ratio) / 2, arcWidth / 2,
					this.getWidth() - arcWidth / 2 - this.getWidth() * (1 - ratio) / 2, this.getHeight() - arcWidth / 2);
		}
		// Grow phase: while start sits at cycleStart, the sweep gains 6 per frame, going from 1 to
		// 295 in 49 frames.
		if (startAngle == cycleStart) {
			sweepAngle += 6;
		}
		// Shrink phase: start advances 6 and the sweep loses 6, so start plus sweep stays at 295;
		// e.g. start 6 and sweep 289 after the first step.
		if (sweepAngle >= 290 || startAngle > cycleStart) {
			startAngle += 6;
			sweepAngle -= 6;
		}
		// After 49 shrink steps start is 294 and the sweep is back to 1; that start becomes the
		// new cycleStart and growing begins again.
		if (startAngle > cycleStart + 290) {
			cycleStart = startAngle;
			startAngle = cycleStart;
			sweepAngle = 1;
		}
		// Adds a separate 4-degree spin per frame around the view center, wrapped below 360.
		rotateAngle = (rotateAngle + 4) % 360f;
		canvas.rotate(rotateAngle, this.getWidth() / 2, this.getHeight() / 2);
		canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
		invalidate();
	}

}
