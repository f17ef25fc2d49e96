/*
 * GridView that measures to the full height of all its items and never scrolls by itself, so it
 * can sit inside a scrolling parent. Each constructor sets a transparent selector, which hides the
 * pressed highlight.
 */
package com.mitano.newseye.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class AdaptGridView extends GridView{

	public AdaptGridView(Context context) {
		super(context);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public AdaptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public AdaptGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	    {
	        // expand to full content height so it can sit inside a scrolling parent
	        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	        // A size of Integer.MAX_VALUE >> 2 leaves the MeasureSpec's two high mode bits clear,
	        // and with AT_MOST it acts as no real limit.
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming every ACTION_MOVE keeps drags away from the grid and its items; down and up
		// events still pass, so taps on items keep working.
		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
