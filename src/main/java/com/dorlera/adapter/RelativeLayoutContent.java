/*
 * Row content for a relative layout element, adding only its type constant.
 */
package com.dorlera.adapter;

public class RelativeLayoutContent extends RowContent {
	/* RelativeContent*/
	public final static int TYPE_RELATIVELAYOUT = 5;
}
