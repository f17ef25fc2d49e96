/*
 * Builds Universal Image Loader display options that cache bitmaps in memory only, never on disk,
 * decode them as RGB_565 and show them with SimpleBitmapDisplayer. An optional ImageLoaderUri adds
 * placeholder resources.
 */
package uk.co.senab.photoview.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageLoaderOptionsCreater
{

	public static DisplayImageOptions createInMemNoDisk(ImageLoaderUri imageLoaderUri)
	{
		if (imageLoaderUri == null)
		{
			// RGB_565 uses 2 bytes per pixel, so a 1000x1000 bitmap takes 2,000,000 bytes instead
			// of 4,000,000 at ARGB_8888.
			return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		}

		else
		{
			return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
					.showImageForEmptyUri(imageLoaderUri.getShowImageForEmptyUri())
					.showImageOnFail(imageLoaderUri.getShowImageOnFail())
					.showImageOnLoading(imageLoaderUri.getShowImageOnLoading()).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		}

	}

	/**
	 * Carries the three drawable resource ids for an empty URI, a failure and loading; any left
	 * unset stay 0.
	 */
	public static class ImageLoaderUri
	{
		private int showImageForEmptyUri;
		private int showImageOnFail;
		private int showImageOnLoading;

		public int getShowImageForEmptyUri()
		{
			return showImageForEmptyUri;
		}

		public void setShowImageForEmptyUri(int showImageForEmptyUri)
		{
			this.showImageForEmptyUri = showImageForEmptyUri;
		}

		public int getShowImageOnFail()
		{
			return showImageOnFail;
		}

		public void setShowImageOnFail(int showImageOnFail)
		{
			this.showImageOnFail = showImageOnFail;
		}

		public int getShowImageOnLoading()
		{
			return showImageOnLoading;
		}

		public void setShowImageOnLoading(int showImageOnLoading)
		{
			this.showImageOnLoading = showImageOnLoading;
		}

	}

}
