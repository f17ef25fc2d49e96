/*
 * Row content for a linear layout element, adding only its type constant.
 */
package com.dorlera.adapter;

public class LinearLayoutContent extends RowContent {
	/* LinearLayoutContent*/
	public final static int TYPE_LINEARLAYOUT = 6;
}
