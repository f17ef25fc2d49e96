/*
 * One list row: a layout id plus its row contents, starting as an empty ArrayList that
 * setRowContents replaces by reference.
 */
package com.dorlera.adapter;

import java.util.ArrayList;
import java.util.List;

public class ListRow{
	private List<RowContent> rowContents;
	private int layout_id;
	
	public ListRow(){
		rowContents = new ArrayList<RowContent>();
	}
	public int getLayout_id() {
		return layout_id;
	}
	public List<RowContent> getRowContents() {
		return rowContents;
	}
	public void setLayout_id(int layout_id) {
		this.layout_id = layout_id;
	}
	public void setRowContents(List<RowContent> rowContents) {
		this.rowContents = rowContents;
	}
}
