/*
 * Shows the pictures in the static files list full screen in a pager, with an optional delete
 * button. The files list is filled by the caller. Deleting removes the shown file from files and
 * from the pager contents at the same position and reports that position to the static
 * OnDeleteListener. It then rebuilds the pager on a neighbouring page, or finishes with the
 * helper's result flag set once nothing is left. index follows the shown page and is the position
 * a delete removes.
 */
package com.dorlera.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.dorlera.common.LocalAlbumImageHelperManager;
import com.dorlera.common.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.content.PhotoViewContent;
import uk.co.senab.photoview.content.PhotoViews;
import uk.co.senab.photoview.sample.PhotoViewViewPagerLayout;

public class LocalAlbumSubmitBigPic extends PluginBaseActivity implements
		View.OnClickListener {
	public static final String SHOW_DELETE = "show_delete";
	/**
	 * The caller fills this before starting the activity. onDestroy clears it together with the
	 * listener once the activity finishes, so a recreated activity still finds it.
	 */
	public static List<LocalImageHelper.LocalFile> files;

	ViewPager viewPager;
	PhotoViewViewPagerLayout photoViewViewPagerLayout;
	/** headerbar */
	View headerBar;
	TextView mCountView;
	ImageView mBackView;
	ImageView delete;

	/** 当前图片索引 */
	int index;
	/**
	 * Kept as a field so delete can edit its contents and hand the same object back to the pager.
	 */
	PhotoViews photoViews = new PhotoViews();
	private boolean isShowDeletePicture = true;

	/**
	 * Static, so it is set through setOnDeleteListner before the activity opens and outlives any
	 * one instance until onDestroy clears it on finish.
	 */
	static OnDeleteListener onDeleteListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_album_submit_big_pic);
		initCommpont();
		initData();
	}

	private void initCommpont() {
		// With no extra the default is the field's true, so the delete button shows unless the
		// caller passes false.
		isShowDeletePicture = getIntent().getBooleanExtra(SHOW_DELETE,
				isShowDeletePicture);
		photoViewViewPagerLayout = (PhotoViewViewPagerLayout) findViewById(R.id.album_submit_detail);

		headerBar = this.findViewById(R.id.header_bar_photo_submit);
		mBackView = (ImageView) findViewById(R.id.header_bar_photo_back);
		mCountView = (TextView) findViewById(R.id.header_bar_photo_count);
		delete = (ImageView) findViewById(R.id.header_bar_photo_delete);

		mBackView.setOnClickListener(this);
		delete.setOnClickListener(this);

		// files must already hold the caller's list here; the counter is 1-based, e.g. index 0 of
		// 4 reads "1/4".
		index = getIntent().getExtras().getInt("index");
		mCountView.setText((index + 1) + "/" + files.size());

	}

	private void initData() {
		if (!isShowDeletePicture) {
			delete.setVisibility(View.GONE);
		}
		photoViewViewPagerLayout.setPhotoViews(initPhotoViews());
		photoViewViewPagerLayout.init();

		viewPager = photoViewViewPagerLayout.getmViewPager();
		viewPager.setOnPageChangeListener(pageChangeListener);

		photoViewViewPagerLayout.setOnTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {

				if (headerBar.getVisibility() == View.VISIBLE) {
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(300);
					headerBar.startAnimation(animation);
					headerBar.setVisibility(View.GONE);
				} else {
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(300);

					headerBar.setVisibility(View.VISIBLE);
					headerBar.startAnimation(animation);
				}
			}
		});

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Storing the page in index is what lets delete remove the picture the user is looking
			// at.
			if (viewPager.getAdapter() != null) {
				String str = (arg0 + 1) + "/"
						+ viewPager.getAdapter().getCount();
				index = arg0;
				mCountView.setText(str);
			} else {
				mCountView.setText("0/0");
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Each content carries the local original URI plus the server small and big URLs from the
	 * file.
	 */
	private PhotoViews initPhotoViews() {
		photoViews.setIsShowIndicator(false);
		photoViews.setIndex(index);
		List<PhotoViewContent> photoViewContents = new ArrayList<PhotoViewContent>();
		for (LocalImageHelper.LocalFile file : files) {
			PhotoViewContent photoViewContent = new PhotoViewContent();
			photoViewContent.setLocalBigPath(file.getOriginalUri());
			photoViewContent.setLocalSmallPath(file.getOriginalUri());
			photoViewContent.setServerSmallUrl(file.getImage_url_10());
			photoViewContent.setServerBigUrl(file.getImage_url());
			photoViewContents.add(photoViewContent);
		}

		photoViews.setPhotoViewContents(photoViewContents);
		return photoViews;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_bar_photo_delete) {
			// Last valid index before removal, e.g. 4 when there are 5 files.
			int max = files.size() - 1;// 定住最大索引
			// Both lists lose the same position so pager contents stay aligned with files.
			files.remove(index);
			photoViews.getPhotoViewContents().remove(index);
			if (onDeleteListener != null) {
				onDeleteListener.onDelete(index);
			}

			// After the last picture is deleted, the helper's result flag is set and the screen
			// closes.
			if (files.size() == 0) { // 删除后为空则返回
				LocalAlbumImageHelperManager.getInstance()
						.getCunrrentTypeHelper().setResultOk(true);

				finish();
			} else {
				// Deleting the last page moves to the new last page: 5 files at index 4 become 4
				// files at index 3. Otherwise index stays and now shows the file after the deleted
				// one.
				if (max == index) {// 表示删的是最后一个
					index = max - 1;
					photoViews.setIndex(index);
				} else {
					photoViews.setIndex(index);
				}

				// init rebuilds the pager from the edited contents at the chosen index.
				photoViewViewPagerLayout.setPhotoViews(photoViews);
				photoViewViewPagerLayout.init();
				mCountView.setText((index + 1) + "/"
						+ files.size());
			}

		} else if (id == R.id.header_bar_photo_back) {

			// Back sets the same helper result flag as emptying the list.
			LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper()
					.setResultOk(true);
			finish();
		}
	}

	public static void setOnDeleteListner(OnDeleteListener onDelete) {
		onDeleteListener = onDelete;
	}

	public interface OnDeleteListener {
		/**
		 * @param index
		 *            the index of the deleted file
		 */
		public void onDelete(int index);
	}

	@Override
	protected void onDestroy() {
		// Read before super.onDestroy, which finishes every screen it destroys.
		if (isFinishing()) {
			files = null;
			onDeleteListener = null;
		}
		super.onDestroy();
	}
}
