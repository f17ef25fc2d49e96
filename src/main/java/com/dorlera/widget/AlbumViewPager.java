package com.dorlera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the local album screen, inflated from local_album_detail.
 */
public class AlbumViewPager extends ViewPager {

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
