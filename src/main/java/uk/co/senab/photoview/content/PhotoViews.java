/*
 * Holds what the image pager needs: the ordered list of PhotoViewContent pages, the page to open
 * first, an indicator flag, and three int image settings that start at -1.
 */
package uk.co.senab.photoview.content;

import java.util.ArrayList;
import java.util.List;

public class PhotoViews
{

	int showImageOnLoading  = -1;
	int showImageForEmptyUri = -1;
	int showImageOnFail  = -1;
	private boolean isShowIndicator  = true;
	
	

	private int index = 0;
	
	/**
	 * Starts empty rather than null; the pager's getCount reads this list directly, so setting it
	 * to null makes getCount throw.
	 */
	List<PhotoViewContent> photoViewContents = new ArrayList<PhotoViewContent>();
	
	
	
	public int getShowImageOnLoading() {
		return showImageOnLoading;
	}



	public void setShowImageOnLoading(int showImageOnLoading)
	{
		this.showImageOnLoading = showImageOnLoading;
	}


	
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










	public List<PhotoViewContent> getPhotoViewContents()
	{
		return photoViewContents;
	}







	public void setPhotoViewContents(List<PhotoViewContent> photoViewContents)
	{
		this.photoViewContents = photoViewContents;
	}







	public boolean isShowIndicator()
	{
		return isShowIndicator;
	}



	public void setIsShowIndicator(boolean isShowIndicator)
	{
		this.isShowIndicator = isShowIndicator;
	}







	public int getIndex() {
		return index;
	}







	/**
	 * Not range-checked here; init passes the value straight to setCurrentItem.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	
}
