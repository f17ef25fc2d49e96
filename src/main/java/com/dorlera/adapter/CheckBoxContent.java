/*
 * Row content for a checkbox element, holding its checked state and a gravity value that stays -1
 * until set.
 */
package com.dorlera.adapter;

public class CheckBoxContent extends RowContent {
	/* checkBoxContent*/
	public final static int TYPE_CHECKBOX = 4;
	protected boolean isChecked;
	private int gravity = -1;
	
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getGravity() {
		return gravity;
	}
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
}
