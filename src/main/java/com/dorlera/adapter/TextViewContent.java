/*
 * Holds the text settings for one TextView in a row, read by ListRowView.setData; unset values
 * keep sentinels the adapter skips (-1 for color, line style and gravity, 0 or less for size and
 * max width).
 */
package com.dorlera.adapter;

import android.graphics.Paint;

public class TextViewContent extends RowContent {

	public static final int TYPE_TEXTVIEW = 0x00000000;
	/**
	 * Paint flags to pass to setLineStyle; the adapter adds anti-aliasing.
	 */
	public static final int LINE_UND = Paint.UNDERLINE_TEXT_FLAG;
	public static final int LINE_MID = Paint.STRIKE_THRU_TEXT_FLAG;
	protected String text;
	protected CharSequence charSequence;
	/**
	 * -1 means unset; opaque white (0xFFFFFFFF) is the same int, so it is treated as unset.
	 */
	protected int textColor = -1;
	private int maxWidth;
	private int textSize;
	private int lineStyle = -1;
	private int gravity = -1;
	/**
	 * When non-null, the adapter shows the text through showHighLightView and ignores the other
	 * text settings here.
	 */
	private String highLightKeyWords;

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public String getHighLightKeyWords() {
		return highLightKeyWords;
	}

	public void setHighLightKeyWords(String highLightKeyWords) {
		this.highLightKeyWords = highLightKeyWords;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setCharSequenceText(CharSequence text) {
		this.charSequence = text;
	}

	public CharSequence getCharSequence() {
		return this.charSequence;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

}
