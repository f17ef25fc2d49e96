package com.dorlera.adapter;

/**
 * Button element of a row; the adapter shows its text and, when it is clickable, forwards clicks
 * to the click listener.
 */
public class ButtonContent extends RowContent {
	protected String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
