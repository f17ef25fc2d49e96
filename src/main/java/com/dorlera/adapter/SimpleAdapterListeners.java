/*
 * Holds the four optional callbacks an adapter can call: row or child clicks, long clicks,
 * checkbox changes and finished bitmap downloads. Each callback is a nested interface paired with
 * a plain getter and setter. Every field stays null until its setter runs, so a getter returns
 * null for any callback never registered, and a caller should check before invoking it.
 */
package com.dorlera.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/*适配器设置类*/
public class SimpleAdapterListeners {
	
	private BitmapDownLoadListenrInterface bitmapDownLoadListenrInterface;
	private ClickListenrInterface clickListenrInterface;
	private LongClickListenrInterface longClickListenrInterface;
	private CheckBoxClickListenrInterface checkBoxClickListenrInterface;
	
	//item点击事件
	public ClickListenrInterface getClickListenrInterface() {
		return clickListenrInterface;
	}
	public void setClickListenrInterface(
			ClickListenrInterface clickListenrInterface) {
		this.clickListenrInterface = clickListenrInterface;
	}
	public interface ClickListenrInterface {
		/**
		 * Gets the clicked view (the whole row or one of its child views), the convertView that
		 * getView was given, and the row position.
		 */
		public void onClick(View currentView, View convertView, ViewGroup parent,
				int pos);
	}

	//item长事件
	public LongClickListenrInterface getLongClickListenrInterface() {
		return longClickListenrInterface;
	}

	public void setLongClickListenrInterface(
			LongClickListenrInterface longClickListenrInterface) {
		this.longClickListenrInterface = longClickListenrInterface;
	}

	public interface LongClickListenrInterface {
		/**
		 * Uses the same parameter list as ClickListenrInterface.onClick, but for long presses.
		 */
		public void onLongClick(View currentView, View convertView, ViewGroup parent,
				int pos);
	}

	//自定义checkbox的点击事件
	public CheckBoxClickListenrInterface getCheckBoxClickListenrInterface() {
		return checkBoxClickListenrInterface;
	}

	public void setCheckBoxClickListenrInterface(
			CheckBoxClickListenrInterface checkBoxClickListenrInterface) {
		this.checkBoxClickListenrInterface = checkBoxClickListenrInterface;
	}

	public interface CheckBoxClickListenrInterface {
		/**
		 * Gets the CompoundButton whose state changed and its new isChecked value, alongside the
		 * row's convertView, the parent and the row position.
		 */
		public void onClick(CompoundButton buttonView, View convertView, ViewGroup parent, boolean isChecked, int pos);
	}

	//通过网络加载Bitmap完成的监听器
	public BitmapDownLoadListenrInterface getBitmapDownLoadListenrInterface() {
		return bitmapDownLoadListenrInterface;
	}
	public void setBitmapDownLoadListenrInterface(
			BitmapDownLoadListenrInterface bitmapDownLoadListenrInterface) {
		this.bitmapDownLoadListenrInterface = bitmapDownLoadListenrInterface;
	}
	public interface BitmapDownLoadListenrInterface {
		/**
		 * Reports the loaded Bitmap together with its image URI, the target view and the row
		 * position, which lets the receiver match the result to its row.
		 */
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap, int position);
	}
	
}
