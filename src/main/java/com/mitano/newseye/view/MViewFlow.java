/*
 * ViewFlow that decides, for each gesture, whether its parent may intercept touches. Drags that
 * are mostly horizontal keep the events here, and drags that are mostly vertical are released to
 * the parent. Later moves are measured against the position stored on ACTION_DOWN.
 */
package com.mitano.newseye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MViewFlow extends ViewFlow {
	
	protected float LIMIT_DISTANCE = 5;// 滑动距离极限值
	protected float downXPos; // 按下时X坐标记录
	protected float downYPos;// 按下时Y坐标记录

	public MViewFlow(Context context) {
		super(context);
	}
	
    
    public MViewFlow(Context context, int sideBuffer) {
    	super(context, sideBuffer);
    }

    public MViewFlow(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			downXPos = ev.getX();
			downYPos = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			float currentXPos = ev.getX();// 当前X坐标
			float currentYPos = ev.getY();// 当前Y坐标
			float xDistance = Math.abs(currentXPos - downXPos);
			float yDistance = Math.abs(currentYPos - downYPos);
			// Past 5 pixels on either axis, the larger axis decides; e.g. dx 12, dy 4 blocks the
			// parent, while dx 3, dy 9 frees it.
			if (xDistance > LIMIT_DISTANCE || yDistance > LIMIT_DISTANCE) {
				if (xDistance > yDistance) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else {
				//容错，能动
				getParent().requestDisallowInterceptTouchEvent(true); 
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		default:
            getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
        // The final return is always ViewFlow's own decision; the code above only sets the
        // parent's flag.
        return super.onInterceptTouchEvent(ev);
	}
	

}
