/*
 * Shows a swipeable pager of zoomable images described by a PhotoViews holder. The layout inflates
 * a view that contains a HackyViewPager, and init attaches the inner adapter and jumps to the
 * holder's index. So setPhotoViews, and optionally the tap listener and scale type, must come
 * first, except with the third constructor, which calls init itself. Each page loads the big image
 * into a PhotoView and, once that load starts, the small image into an overlay ImageView next to a
 * progress bar; a finished big load hides both. The context must be an Activity, since the
 * callbacks cast it to one.
 */
package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.R;
import uk.co.senab.photoview.content.PhotoViewContent;
import uk.co.senab.photoview.content.PhotoViews;
import uk.co.senab.photoview.util.ImageLoaderOptionsCreater;

public class PhotoViewViewPagerLayout  extends RelativeLayout {

	private HackyViewPager mViewPager;
	PhotoViews photoViews;
	SamplePagerAdapter samplePagerAdapter = new SamplePagerAdapter();
	
   Context context;
   
   PhotoViewAttacher.OnPhotoTapListener  onPhotoTapListener;
   ImageView.ScaleType scaleType;
	/**
	 * The inflation constructors leave photoViews null and never call init, so the caller must set
	 * the holder and then call init, as the sample activity does.
	 */
	public PhotoViewViewPagerLayout(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.photoview_layout, this,
				true);
     this.context = context;
	}
	
	public PhotoViewViewPagerLayout(Context context,
			AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.photoview_layout, this,
				true);
		this.context = context;
	}
	
	public PhotoViewViewPagerLayout(Context context,
			PhotoViews photoViews)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.photoview_layout, this,
				true);
		this.context = context;
		this.photoViews = photoViews;
		this.init();
	}
	
	public void setPhotoViews(PhotoViews photoViews)
	{
		this.photoViews = photoViews;
	}
	/**
	 * This listener and the scale type below are read in instantiateItem, so a change reaches only
	 * pages created afterwards.
	 */
	public void setOnTapListener(PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener)
	{
		this.onPhotoTapListener = onPhotoTapListener;
	}
	
	public void setPhotoViewScalType(ImageView.ScaleType scalType)
	{
		this.scaleType = scalType;
	}
	
	/**
	 * Call this after adding to or removing from the list returned by getPhotoViewContents, since
	 * ViewPager throws IllegalStateException when getCount changes unannounced. The default
	 * getItemPosition keeps existing pages, so they are not rebuilt.
	 */
	public void notifyPhotoView()
	{
		samplePagerAdapter.notifyDataSetChanged();
	}
	
	public void init()
	{
		mViewPager = (HackyViewPager) findViewById(R.id.photoview_viewpager_id);
		mViewPager.setAdapter(samplePagerAdapter);
		// Throws NullPointerException if no PhotoViews was set; the default index of 0 opens the
		// first page.
		mViewPager.setCurrentItem(photoViews.getIndex());
		
		
	}

	
	
	public HackyViewPager getmViewPager() {
		return mViewPager;
	}

	class SamplePagerAdapter extends PagerAdapter
	{
		
		@Override
		public int getCount()
		{
			return photoViews.getPhotoViewContents().size();
		}
		@Override
		public View instantiateItem(ViewGroup container, int position)
		{	
		

			// Inflated with no parent; the page joins the container only at the end of this
			// method.
			View view = LayoutInflater.from(context).inflate(R.layout.photoview, null);
			final PhotoViewContent photoViewContent =photoViews.getPhotoViewContents().get(position);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
		    final ImageView imageView = (ImageView) view.findViewById(R.id.photoview_small_imageview);
		    
		    // When no scale type is set, PhotoView keeps its own default.
		    if(scaleType != null)
			photoView.setScaleType(scaleType);

			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.photo_view_id);
			
		
			// The load below uses the server big URL when it is non-null, otherwise "file://" plus
			// the absolute local path. When isBigFromNet is false it uses in-memory, no-disk options, else
			// null options.
			photoView.setOnPhotoTapListener(onPhotoTapListener);
			// Show the small image as a placeholder while the big one loads
			ImageLoader.getInstance().displayImage(photoViewContent.getServerBigUrl()!= null ? photoViewContent.getServerBigUrl():"file://"+photoViewContent.getLocalBigPath(), photoView, !photoViewContent.isBigFromNet() ? ImageLoaderOptionsCreater.createInMemNoDisk(null) : null,
					new ImageLoadingListener()
					{

				
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							
							((Activity)context).runOnUiThread(new Runnable()
							{
								
								public void run()
								{
									progressBar.setVisibility(View.VISIBLE);
									imageView.setVisibility(View.VISIBLE);
									
								}
							});
								
							// The small image is fetched only after the big load reports that it
							// started. Its listener does nothing, so only the big load drives the
							// progress bar and the overlay.
							ImageLoader.getInstance().displayImage(photoViewContent.getServerSmallUrl()!= null ? photoViewContent.getServerSmallUrl(): "file://"+photoViewContent.getLocalSmallPath() , imageView, !photoViewContent.isSmallFromNet() ? ImageLoaderOptionsCreater.createInMemNoDisk(null):null, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
							});
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							stopProgressAnimation();
							// Clearing the drawable and hiding the overlay reveals the loaded big
							// image underneath. Failure and cancellation skip this step, which
							// leaves the small image in view.
							imageView.setImageResource(0);
							imageView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
							stopProgressAnimation();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view)
						{
							stopProgressAnimation();
						}
				
				// Hides the bar and stops any running view animation, posting the work through the
				// Activity's UI thread.
				private void stopProgressAnimation()
				{
					((Activity)context).runOnUiThread(new Runnable()
					{
						
						public void run()
						{
							progressBar.setVisibility(View.GONE);
							if(progressBar.getAnimation()!=null)
							{
								progressBar.clearAnimation();
							}
						}
					});
						
					
				}
					});	
			
			// The returned view also serves as the page key: isViewFromObject compares it by
			// identity, and destroyItem casts it back to remove it.
			container.addView(view, 0);
			return view;
		}
		
		
		

		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}
}
