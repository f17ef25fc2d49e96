/*
 * Shows the pictures of one album folder full screen in a pager, or the currently checked pictures
 * when the folder name is empty, and lets the user check or uncheck each shown picture. onCreate
 * builds currentFolder and the start index and sets the initial checkbox state. It then wires the
 * checkbox to edit the checked list within the helper's getRemineSize() limit and gives the pager
 * a PhotoViews built from currentFolder. A leading "camera" entry is taken out for paging and put
 * back at position 0 by addIfHasAddButton. The header finish button returns RESULT_OK with an
 * "isFinish" extra.
 */
package com.dorlera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitano.newseye.R;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.dorlera.common.LocalAlbumImageHelperManager;
import com.dorlera.common.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.content.PhotoViewContent;
import uk.co.senab.photoview.content.PhotoViews;
import uk.co.senab.photoview.sample.PhotoViewViewPagerLayout;

public class LocalAlbumDetailBigPic extends PluginBaseActivity implements
		View.OnClickListener {

	ViewPager viewPager;
	/** 在 onDestroy 的时候添加 addLocalFile 拍照的标志 */
	LocalImageHelper.LocalFile addLocalFile;
	/**
	 * Pages are positions in this list, so it must keep the order used by initPhotoViews for the
	 * pager contents.
	 */
	List<LocalImageHelper.LocalFile> currentFolder = null;
	String folder;
	/**
	 * Obtained from the helper; the checkbox listener adds and removes entries on this list
	 * object.
	 */
	List<LocalImageHelper.LocalFile> checkedItems;
	LocalImageHelper helper = LocalAlbumImageHelperManager.getInstance()
			.getCunrrentTypeHelper();

	View footerBar, headerBar;
	ImageView mBackView;
	TextView mCountView;
	/**
	 * Page shown first; lowered by one when the camera entry is removed so it still names the same
	 * picture.
	 */
	int index;
	TextView headerFinish;
	CheckBox checkBox;

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_album_detail_big_pic);
		headerBar = this.findViewById(R.id.album_item_header_bar);
		mBackView = (ImageView) findViewById(R.id.header_bar_photo_back);
		mBackView.setOnClickListener(this);
		mCountView = (TextView) findViewById(R.id.header_bar_photo_count);
		headerFinish = (TextView) findViewById(R.id.header_finish);
		checkBox = (CheckBox) findViewById(R.id.checkbox);

		headerFinish.setOnClickListener(this);

		checkedItems = helper.getCheckedItems();
		footerBar = this.findViewById(R.id.album_item_footer_bar);

		// 获取当前文件夹和索引
		folder = getIntent().getExtras().getString("local_folder_name");
		// The checked-items view starts at page 0 over its own copy of the checked list, so
		// unchecking a picture here doesn't remove its page.
		if (folder.equals("")) {// 特殊文件夹,已选的
			index = 0;
			currentFolder = new CopyOnWriteArrayList<LocalImageHelper.LocalFile>();
			currentFolder.addAll(checkedItems);
		} else {
			currentFolder = helper.getFolder(folder);
			index = getIntent().getExtras().getInt("index");

			// A first entry whose thumbnail is "camera" is not a picture: it is held in
			// addLocalFile and index drops by one, e.g. folder position 3 becomes page 2 of the
			// shortened list.
			if ("camera".equals(currentFolder.get(0).getThumbnailUri())) {// 拍照添加
																			// -
																			// 在
																			// onDestroy
																			// 的时候添加
				addLocalFile = currentFolder.remove(0);
				index--;
			}

		}

		// The counter is 1-based: index 2 in a 10-file list reads "3/10".
		mCountView.setText((index + 1) + "/"
				+ currentFolder.size());

		// The tag carries the shown file so the listener knows which item to add or remove;
		// onPageSelected moves it on each page change.
		checkBox.setTag(currentFolder.get(index));
		// Set before the listener is attached, so restoring the state here adds or removes
		// nothing.
		checkBox.setChecked(checkedItems.contains(currentFolder.get(index)));

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// At the limit, the box is forced back to unchecked, which re-enters this listener
				// with isChecked false; that call finds nothing to remove and only refreshes the
				// header text.
				if (!isChecked) {
					if (checkedItems.contains(buttonView.getTag())) {
						checkedItems.remove(buttonView.getTag());
					}
				} else {
					if (!checkedItems.contains(buttonView.getTag())) {
						if (checkedItems.size() < LocalAlbumImageHelperManager
								.getInstance().getCunrrentTypeHelper()
								.getRemineSize()) {
							checkedItems.add((LocalImageHelper.LocalFile) buttonView.getTag());
						} else {
							// The finish button sets this flag before its own setChecked(true), so
							// a full list shows no toast for that call; the flag is cleared here
							// either way.
							if (!isAutoCheckBoxCheck) {
								Toast.makeText(
										LocalAlbumDetailBigPic.this,
										"最多选择"
												+ LocalAlbumImageHelperManager
														.getInstance()
														.getCunrrentTypeHelper()
														.getRemineSize()
												+ "张图片", Toast.LENGTH_SHORT)
										.show();
							}

							isAutoCheckBoxCheck = false;
							buttonView.setChecked(false);
							return;
						}
					}
				}

				// With 2 checked and a limit of 9 the header reads "完成(2/9)"; with none it reads
				// "完成".
				if (checkedItems.size() > 0) {
					headerFinish
							.setText("完成("
									+ checkedItems.size()
									+ "/"
									+ LocalAlbumImageHelperManager
											.getInstance()
											.getCunrrentTypeHelper()
											.getRemineSize() + ")");
				} else {
					headerFinish.setText("完成");
				}
			}
		});
		// 更新完成按钮文字
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Posting from the worker thread queues this on the UI thread, so the header text
				// is set even before the user toggles anything.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (currentFolder != null) {
							if (checkedItems.size() > 0) {
								headerFinish.setText("完成("
										+ checkedItems.size()
										+ "/"
										+ LocalAlbumImageHelperManager
												.getInstance()
												.getCunrrentTypeHelper()
												.getRemineSize() + ")");
							} else {
								headerFinish.setText("完成");
							}
						}
					}
				});
			}
		}).start();

		// The pager gets one content per currentFolder entry and starts at index.
		PhotoViewViewPagerLayout photoViewViewPagerLayout = (PhotoViewViewPagerLayout) findViewById(R.id.album_detail);
		photoViewViewPagerLayout.setPhotoViews(initPhotoViews());
		photoViewViewPagerLayout.init();

		viewPager = photoViewViewPagerLayout.getmViewPager();
		viewPager.setOnPageChangeListener(pageChangeListener);

		photoViewViewPagerLayout.setOnTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {

				// Hiding starts the 300 ms fade and then sets GONE; showing sets VISIBLE first so
				// the fade-in can be seen on the header.
				if (headerBar.getVisibility() == View.VISIBLE) {
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(300);
					headerBar.startAnimation(animation);
					headerBar.setVisibility(View.GONE);

					footerBar.startAnimation(animation);
					footerBar.setVisibility(View.GONE);
				} else {
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(300);

					headerBar.setVisibility(View.VISIBLE);
					headerBar.startAnimation(animation);

					footerBar.startAnimation(animation);
					footerBar.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// arg0 indexes currentFolder directly, which holds only while the pager pages match
			// that list one to one; with no adapter the counter reads "0/0".
			if (viewPager.getAdapter() != null) {
				mCountView.setText((arg0 + 1) + "/"
						+ viewPager.getAdapter().getCount());
				checkBox.setTag(currentFolder.get(arg0));
				checkBox.setChecked(checkedItems.contains(currentFolder
						.get(arg0)));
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
	 * Both big and small paths use the original URI, so the pager loads the full local picture for
	 * each file.
	 */
	private PhotoViews initPhotoViews() {
		PhotoViews photoViews = new PhotoViews();
		photoViews.setIsShowIndicator(false);
		photoViews.setIndex(index);
		List<PhotoViewContent> photoViewContents = new ArrayList<PhotoViewContent>();
		for (LocalImageHelper.LocalFile file : currentFolder) {
			PhotoViewContent photoViewContent = new PhotoViewContent();
			photoViewContent.setLocalBigPath(file.getOriginalUri());
			photoViewContent.setLocalSmallPath(file.getOriginalUri());
			photoViewContents.add(photoViewContent);
		}

		photoViews.setPhotoViewContents(photoViewContents);
		return photoViews;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		// Checking the box here adds the shown picture if the limit allows, so finishing also
		// selects the page being viewed.
		if (id == R.id.header_finish) {
			intent = new Intent();
			isAutoCheckBoxCheck = true;
			checkBox.setChecked(true);
			intent.putExtra("isFinish", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (id == R.id.header_bar_photo_back) {
			// Restores the camera entry before finish; the later onDestroy call then finds nothing
			// to restore.
			addIfHasAddButton();
			finish();
		}
	}

	/**
	 * Set only by the finish button; read and reset by the checkbox listener.
	 */
	private boolean isAutoCheckBoxCheck = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back puts the camera entry back; other keys leave the pager's list as it is. The
		// null reset in addIfHasAddButton keeps repeated calls from inserting the entry twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			addIfHasAddButton();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Covers ways of ending the activity other than the back view and the back key.
		addIfHasAddButton();
		super.onDestroy();
	}

	/**
	 * Puts the held camera entry back at the front of currentFolder and clears the field.
	 */
	private void addIfHasAddButton() {
		// 拍照添加
		if (addLocalFile != null) {
			currentFolder.add(0, addLocalFile);
			addLocalFile = null;
		}
	}
}
