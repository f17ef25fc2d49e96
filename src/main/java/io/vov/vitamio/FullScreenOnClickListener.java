/*
 * Callback contract that receives a full-screen ImageView, clicks on that view, and an int
 * visibility value.
 */
package io.vov.vitamio;

import android.widget.ImageView;

public interface FullScreenOnClickListener
{
	void onGetFullScreenImg(ImageView fullScreenView);

	void OnFullScreenOnClick(ImageView fullScreenView);

	void  OnMediaControllerIsVisible(int visibility);

}
