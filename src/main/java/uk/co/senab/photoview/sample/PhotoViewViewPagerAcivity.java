package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.os.Bundle;

import uk.co.senab.photoview.R;
import uk.co.senab.photoview.content.PhotoViews;

public class PhotoViewViewPagerAcivity extends Activity
{

	  /**
	   * Set this through setPhotoViews before starting the activity, because onCreate hands it to
	   * init(), which reads it.
	   */
	  public  static PhotoViews photoViews;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view_acivity_layout);
		PhotoViewViewPagerLayout photoViewViewPagerLayout =(PhotoViewViewPagerLayout)findViewById(R.id.photoViewPageLayout);
		photoViewViewPagerLayout.setPhotoViews(photoViews);
		photoViewViewPagerLayout.init();
		
		
		
	}
	public static PhotoViews getPhotoViews() {
		return photoViews;
	}
	public static void setPhotoViews(PhotoViews photoViews)
	{
		PhotoViewViewPagerAcivity.photoViews = photoViews;
	}
	@Override
	protected void onDestroy() {
	  // Cleared so the static field no longer holds the photo list after the screen closes; kept
	  // through a configuration change, whose recreated screen hands it to init() again.
	  if (!isChangingConfigurations())
	  {
		  photoViews = null;
	  }
		super.onDestroy();
	}
	
}
