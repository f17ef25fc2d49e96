/*
 * Base description of one element inside a list row, keyed by layout_id and carrying a type code,
 * a background (resource id, color or Bitmap), visibility, selection, enabled and click flags, and
 * layout params. Subclasses add element-specific data and a TYPE_ constant, but the type field
 * changes only through setType. The static helpers look up elements by layout_id within one row or
 * across many rows.
 */
package com.dorlera.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.util.Validator;

public class RowContent{
	protected int type;
	protected int layout_id;
	protected int backGroundResouceID;//背景
	protected int backGroundColor;//背景
	protected Bitmap backGroundBitMap;
	protected boolean selected = false;
	protected int visible = View.VISIBLE;//元素可见性
	private boolean isOnClickable;
	private boolean isOnLongClickable;
	private boolean isEnabled = true;
	protected RelativeLayout.LayoutParams params;
	
	public RowContent(){
		// -1 marks both background ints as not set, while the Bitmap background stays null.
		backGroundResouceID = -1;
		backGroundColor = -1;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	public int getType() {
		return type;
	}
	public int getLayout_id() {
		return layout_id;
	}
	public int getBackGroundResouceID() {
		return backGroundResouceID;
	}
	public int getBackGroundColor() {
		return backGroundColor;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setLayout_id(int layout_id) {
		this.layout_id = layout_id;
	}
	public void setBackGroundResouceID(int imageId) {
		this.backGroundResouceID = imageId;
	}
	public void setBackGroundColor(int backGroundColor) {
		this.backGroundColor = backGroundColor;
	}
	public int getVisible() {
		return visible;
	}
	public void setVisible(int visible) {
		this.visible = visible;
	}
	public RelativeLayout.LayoutParams getParams() {
		return params;
	}
	public void setParams(RelativeLayout.LayoutParams params) {
		this.params = params;
	}
	public Bitmap getBackGroundBitMap() {
		return backGroundBitMap;
	}
	public void setBackGroundBitMap(Bitmap backGroundBitMap) {
		this.backGroundBitMap = backGroundBitMap;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/**
	 * Writes the same isEnabled field as setEnabled.
	 */
	public void setIsEnabled(boolean isEnabled){
		this.isEnabled = isEnabled;
	}

	/**
	 * 获取ListRow中的某个RowConten
	 * @param rowContents ListRow 中	的RowConten List
	 * @param layout_id RowConten对应的ID
	 * @return RowConten
	 */
	public static RowContent getRowContent(List<RowContent> rowContents, int layout_id){
		// Returns the first element whose layout_id matches, so later duplicates are never
		// reached; returns null when the list fails Validator.isListValid or nothing matches.
		if(!Validator.isListValid(rowContents)) return null;
		for(RowContent rowContent : rowContents){
			if(rowContent.getLayout_id() == layout_id){
				return rowContent;
			}
		}
		return null;
	}
	
	public static List<RowContent> getRowContents(List<ListRow> listRows, int layout_id){
		List<RowContent> rowContents = new ArrayList<RowContent>();
		// Input that fails validation yields an empty list rather than null.
		if(!Validator.isListValid(listRows)) return rowContents;
		for(ListRow listRow : listRows){
			// Adds one entry per row even without a match, so the result stays index-aligned with
			// listRows; e.g. three rows where only the second holds id 7 give [null, c, null].
			rowContents.add(getRowContent(listRow.getRowContents(), layout_id));
		}
		return rowContents;
	}

	public boolean isOnLongClickable() {
		return isOnLongClickable;
	}

	public void setIsOnLongClickable(boolean isOnLongClickable) {
		this.isOnLongClickable = isOnLongClickable;
	}

	public boolean isOnClickable() {
		return isOnClickable;
	}

	public void setIsOnClickable(boolean isOnClickable) {
		this.isOnClickable = isOnClickable;
	}
	
}
