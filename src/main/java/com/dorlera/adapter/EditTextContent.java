package com.dorlera.adapter;

/**
 * EditText element of a row, holding the text the adapter puts into it.
 */
public class EditTextContent extends RowContent {
	protected String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
