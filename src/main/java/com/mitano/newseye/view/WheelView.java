package com.mitano.newseye.view;

import android.content.Context;
import android.view.View;

/**
 * Wheel widget handed to OnWheelChangedListener and OnWheelScrollListener.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
