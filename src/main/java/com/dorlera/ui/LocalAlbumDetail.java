/*
 * Shows the images of one local album folder in a grid and lets the user tick up to a limit of
 * them, switch folders, preview them, or take a new photo. The image data and the selection live
 * in the LocalImageHelper taken from LocalAlbumImageHelperManager. setStatus reads the folder name
 * from the launching intent's extras and loads that folder on a worker thread. Back on the UI
 * thread it rebinds the grid, rebuilds the folder list through fillcontent and updates the finish
 * button. Grid checkboxes feed onCheckedChanged, which keeps the checked list within
 * getRemineSize. In "modify_icon" mode a tapped or captured image goes to
 * SnsModifyBackgroundActivity instead of being selected.
 */
package com.dorlera.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitano.newseye.R;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.dorlera.adapter.ImageViewContent;
import com.dorlera.adapter.ImageViewContent.ImageFile;
import com.dorlera.adapter.ListRow;
import com.dorlera.adapter.RowContent;
import com.dorlera.adapter.SimpleAdapterListeners;
import com.dorlera.adapter.SimpleAdapterListeners.ClickListenrInterface;
import com.dorlera.adapter.SimpleModeAdapter;
import com.dorlera.adapter.TextViewContent;
import com.dorlera.common.LocalAlbumImageHelperManager;
import com.dorlera.common.LocalImageHelper;
import com.dorlera.common.LocalImageHelper.LocalFile;
import com.dorlera.widget.AlbumViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.util.ImageLoaderOptionsCreater;
import uk.co.senab.photoview.util.ImageLoaderOptionsCreater.ImageLoaderUri;

/**
 * The activity is itself the click and checked-change listener, so every button and every grid
 * checkbox is routed back through onClick and onCheckedChanged below.
 */
public class LocalAlbumDetail extends PluginBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

	
	TextView		title, finish;
	GridView		gridView;
	View			titleBar;
	AlbumViewPager	viewpager;
	View			pagerContainer;
	Button			allPicButton;
	RelativeLayout	allPicLayout;
	Button			preBtn;

	/**
	 * These three fields back the folder-switch overlay; fillcontent builds listRows with one row
	 * per folder key and binds them through simpleModeAdapter.
	 */
	ListView					allPicFolderListView;
	List<ListRow>				listRows;
	SimpleModeAdapter			simpleModeAdapter;

	/**
	 * Lets onResume skip the first resume, because onCreate has already started a load through
	 * setStatus.
	 */
	private boolean				isFristOnresum				= true;
	/**
	 * Passed to setStatus: STATUS_ONCREATE builds a new grid adapter, and STATUS_ONRESUME only
	 * notifies the existing one.
	 */
	public static final int		STATUS_ONCREATE				= 1;
	public static final int		STATUS_ONRESUME				= 2;
	/**
	 * Set on the UI thread to the list most recently loaded by setStatus; it stays null if the
	 * helper returns no list for the folder.
	 */
	List<LocalFile>				currentFolder				= null;
	/**
	 * Taken once from the manager's current helper when the activity is constructed; the folder
	 * map, the selection and the camera path all come from this object.
	 */
	LocalImageHelper			helper						= LocalAlbumImageHelperManager.getInstance()
																	.getCunrrentTypeHelper();
	MyAdapter					adapter;
	/**
	 * Assigned synchronously in setStatus from helper.getCheckedItems(), so it is set before
	 * onCreate reads its size.
	 */
	List<					LocalFile>	checkedItems;
	/**
	 * Kept as a field so onActivityResult can find the camera output after the capture activity
	 * returns.
	 */
	File						mPhotoFile;															// 照片文件
	/**
	 * Name of the folder shown in the grid, also used by fillcontent to mark the current row.
	 */
	String						folder;
	/**
	 * Set to "" when the intent has no "type" extra, so the later equals calls never run on null.
	 */
	String						type						= "";
	String						path_modify					= "";

	/**
	 * Once an image is loaded, tints its drawable by multiplying with RGB 238,238,238, which
	 * darkens each channel slightly.
	 */
	SimpleImageLoadingListener	loadingListener				= new SimpleImageLoadingListener()
															{

																@Override 
																public void onLoadingComplete(
																		String imageUri, View view, Bitmap bm)
																{
																	if (!TextUtils.isEmpty(imageUri))
																	{
																		// The cast or getDrawable can fail when the view is
																		// not an ImageView or holds no drawable; the error
																		// is only printed, so the image stays untinted.
																		try
																		{
																			((ImageView) view).getDrawable()
																					.setColorFilter(
																							Color.argb(255, 238, 238,
																									238),
																							PorterDuff.Mode.MULTIPLY);
																		}
																		catch (Exception e)
																		{
																			e.printStackTrace();
																		}
																	}
																}

															};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Starts the folder load before the checks below, because setStatus assigns checkedItems
		// synchronously before it starts its thread.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_album_detail);

		title = (TextView) findViewById(R.id.album_title);
		finish = (TextView) findViewById(R.id.album_finish);
		gridView = (GridView) findViewById(R.id.gridview);
		titleBar = findViewById(R.id.album_title_bar);
		viewpager = (AlbumViewPager) findViewById(R.id.albumviewpager);
		pagerContainer = findViewById(R.id.pagerview);
		allPicButton = (Button) findViewById(R.id.allPicBtn);
		allPicButton.setOnClickListener(this);
		allPicLayout = (RelativeLayout) findViewById(R.id.all_pic_folder_layout);
		allPicLayout.setOnClickListener(this);
		allPicFolderListView = (ListView) findViewById(R.id.all_pic_folder_listview);
		preBtn = (Button) findViewById(R.id.preViewBtn);
		preBtn.setOnClickListener(this);
		finish.setOnClickListener(this);
		findViewById(R.id.album_back).setOnClickListener(this);
		setStatus(STATUS_ONCREATE);
		// Resets the helper's result flag, so the caller only sees true if one of the confirm
		// paths in this activity sets it later.
		LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setResultOk(false);

		if (checkedItems.size() <= 0)
		{
			// The button is only disabled here; its label and later state come from setStatus or
			// checkFinishButton.
			finish.setEnabled(false);
		}
		type = getIntent().getStringExtra("type");
		path_modify = getIntent().getStringExtra("path_modify");
		if (type == null)
		{
			type = "";
		}
		// "modify_icon" mode picks one image for editing, so the multi-select finish and preview
		// buttons are hidden.
		if (type.equals("modify_icon"))
		{
			finish.setVisibility(View.GONE);
			preBtn.setVisibility(View.GONE);
		}
		else
		{
			titleBar.setVisibility(View.VISIBLE);
			preBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 全部图片文件夹
	 */
	private void fillcontent()
	{
		// Rebuilds the row list in place so simpleModeAdapter, once created, keeps pointing at the
		// same list object.
		if (listRows == null)
			listRows = new ArrayList<ListRow>();
		listRows.clear();
		for (String key : helper.getFolderMap().keySet())
		{
			ListRow listRow = new ListRow();
			listRow.setLayout_id(R.layout.pic_folder_listview);

			List<RowContent> rowContents = new ArrayList<RowContent>();

			ImageViewContent coverContent = new ImageViewContent();
			coverContent.setLayout_id(R.id.pic_folder_image);

			ImageFile imageFile = coverContent.new ImageFile();
			List<LocalFile> files = helper.getFolderMap().get(key);

			// The first entry of a folder may be the "camera" placeholder tile, which has no real
			// thumbnail, so the cover then comes from the second entry instead.
			imageFile
					.setFileUri("camera".equals(files.get(0).getThumbnailUri()) ? files.get(1).getThumbnailUri() : files
							.get(0).getThumbnailUri());
			coverContent.setImageFile(imageFile);
			rowContents.add(coverContent);

			TextViewContent textViewContent = new TextViewContent();
			textViewContent.setLayout_id(R.id.pic_folder_text);
			textViewContent.setText(key);
			rowContents.add(textViewContent);

			// Each row holds exactly three contents in this order: cover, name and check icon. The
			// click handler below reaches the icon by index 2, so that order must not change.
			ImageViewContent checkIconContent = new ImageViewContent();
			checkIconContent.setLayout_id(R.id.pic_folder_icon);
			// Marks only the row whose key equals the folder currently shown.
			if (folder.equals(key))
			{
				checkIconContent.setVisible(View.VISIBLE);
			}
			else
			{
				checkIconContent.setVisible(View.GONE);
			}
			rowContents.add(checkIconContent);

			listRow.setRowContents(rowContents);
			listRows.add(listRow);
		}
		SimpleAdapterListeners simpleAdapterListeners = new SimpleAdapterListeners();
		simpleAdapterListeners.setClickListenrInterface(new ClickListenrInterface()
		{

			@Override
			public void onClick(View currentView, View convertView, ViewGroup parent, int position)
			{

				// Maps the row position back to a folder name by its index in keySet. This matches
				// only while the map iterates in the same order as when the rows were built above.
				String folderName = helper.getFolderMap().keySet().toArray()[position].toString();
				folder = folderName;
				// Writes the choice into this activity's own intent, because setStatus reads
				// "local_folder_name" from getIntent() on every load.
				getIntent().putExtra("local_folder_name", folderName);
				allPicLayout.setVisibility(View.GONE);
				allPicButton.setText(folderName);
				if (listRows != null)
				{
					for (int i = 0; i < listRows.size(); i++)
					{
						if (position == i)
						{
							// If the tapped row is already the checked one, the same folder is
							// still shown, so the method returns before any refresh or reload.
							if (listRows.get(i).getRowContents().get(2).getVisible() == View.VISIBLE)
							{
								return;
							}
							listRows.get(i).getRowContents().get(2).setVisible(View.VISIBLE);
						}
						else
						{
							listRows.get(i).getRowContents().get(2).setVisible(View.GONE);
						}
					}
				}
				simpleModeAdapter.notifyDataSetChanged();
				// Reloads the grid for the new folder with a fresh adapter rather than a refresh,
				// since the item list changes.
				setStatus(STATUS_ONCREATE);
			}
		});
		// The adapter is created once and keeps the listeners from that first call; later calls
		// only notify it that listRows changed.
		if (simpleModeAdapter == null)
		{
			simpleModeAdapter = new SimpleModeAdapter(this, listRows, simpleAdapterListeners);
			allPicFolderListView.setAdapter(simpleModeAdapter);
		}
		else
		{
			simpleModeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On later resumes, for example after returning from the preview or editor screens, the
		// folder and selection are read again and the existing adapters are refreshed.
		if (!isFristOnresum)
		{
			setStatus(STATUS_ONRESUME);
			if (simpleModeAdapter != null)
				simpleModeAdapter.notifyDataSetChanged();
		}
		isFristOnresum = false;

	}

	private void setStatus(final int stauts)
	{
		// Requires the launching intent to carry extras, since b is used without a null check.
		Bundle b = getIntent().getExtras();
		folder = b.getString("local_folder_name");
		checkedItems = helper.getCheckedItems();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// initImage and getFolder run off the UI thread; only their result is handed back
				// through runOnUiThread, where views may be touched.
				helper.initImage();
				final List<LocalFile> folders = helper.getFolder(folder);
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if (folders != null)
						{
							currentFolder = folders;
							title.setText(folder);
							// A new adapter is needed when the folder changes, because MyAdapter
							// keeps the list it was built with; STATUS_ONRESUME keeps it and only
							// notifies.
							if (stauts == STATUS_ONCREATE)
							{
								adapter = new MyAdapter(LocalAlbumDetail.this, folders);
								gridView.setAdapter(adapter);
							}
							else
							{
								adapter.notifyDataSetChanged();
							}

							fillcontent();
							if (checkedItems.size() > 0)
							{
								// Shows selected count over the limit, e.g. 3 ticked with
								// getRemineSize 9 gives "完成(3/9)".
								finish.setText("完成(" + checkedItems.size() + "/"
										+ LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper()
												.getRemineSize() + ")");
								finish.setEnabled(true);
							}
							else
							{
								finish.setText("完成");
								finish.setEnabled(false);
							}
						}
					}
				});
			}
		}).start();

	}

	/**
	 * Caches the child views of one grid cell so recycled cells skip findViewById.
	 */
	private class ViewHolder
	{
		ImageView	imageView;
		ImageView	grey_imageView;
		ImageView	cameraImageView;
		CheckBox	checkBox;
		TextView	camera_text;
	}

	public class MyAdapter extends BaseAdapter
	{
		/**
		 * The list given to the constructor is the one the grid shows; replacing the folder means
		 * creating a new MyAdapter.
		 */
		List<LocalFile>			paths;
		DisplayImageOptions		options;

		public MyAdapter(Context context, List<LocalFile> paths)
		{
			this.paths = paths;

			ImageLoaderUri imageLoaderUri = new ImageLoaderUri();
			int defaultImgId = R.drawable.normal_list_bg;

			imageLoaderUri.setShowImageForEmptyUri(defaultImgId);
			imageLoaderUri.setShowImageOnFail(defaultImgId);
			imageLoaderUri.setShowImageOnLoading(defaultImgId);

			// The default background is used for empty, failed and loading states; per its name,
			// the helper builds options that cache in memory but not on disk.
			options = ImageLoaderOptionsCreater.createInMemNoDisk(imageLoaderUri);
		}

		@Override
		public int getCount()
		{
			return paths.size();
		}

		@Override
		public LocalFile getItem(int position)
		{
			return paths.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every item reports id 0; the grid relies on position, not ids.
			return 0;
		}

		@Override
		public View getView(final int i, View view, final ViewGroup viewGroup)
		{
			ViewHolder holder;
			// A recycled view with no tag was not built here, so it is inflated again instead of
			// reused.
			if (view == null || view.getTag() == null)
			{
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.simple_list_item, null);

				holder.imageView = (ImageView) view.findViewById(R.id.imageView);
				holder.cameraImageView = (ImageView) view.findViewById(R.id.camera);
				holder.grey_imageView = (ImageView) view.findViewById(R.id.grey_imageView);
				holder.camera_text = (TextView) view.findViewById(R.id.camera_text);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				holder.checkBox.setOnCheckedChangeListener(LocalAlbumDetail.this);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			final LocalFile localFile = paths.get(i);
			// The checkbox tag holds the file this cell showed last, which lets the image load be
			// skipped when the same file is bound again.
			LocalFile cheboxLocalFile = (LocalFile) holder.checkBox.getTag();
			// The "camera" placeholder entry becomes a capture tile with no checkbox instead of an
			// image.
			if ("camera".equals(localFile.getThumbnailUri()))
			{
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.cameraImageView.setVisibility(View.VISIBLE);
				holder.camera_text.setVisibility(View.VISIBLE);
				holder.imageView.setImageBitmap(null);
				holder.grey_imageView.setVisibility(View.VISIBLE);
				holder.checkBox.setTag(localFile);

				holder.imageView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{

						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							// Clears any earlier file at the helper's camera path before the
							// capture, so onActivityResult only sees the new photo; the second
							// delete runs only if the first left the file in place.
							mPhotoFile = new File(helper.getCameraImgPath());
							mPhotoFile.delete();
							if (mPhotoFile.exists())
							{
								mPhotoFile.delete();
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
							// Request code 1 tells onActivityResult that this is a camera capture.
							startActivityForResult(intent, 1);// 采用ForResult打开
						}
						else
						{
							showToast("无SD卡");
						}
					}
				});
			}
			else
			{

				holder.cameraImageView.setVisibility(View.GONE);
				holder.camera_text.setVisibility(View.GONE);
				holder.grey_imageView.setVisibility(View.GONE);
				// Loads the thumbnail only when the cell is new or was showing a different file,
				// so rebinding the same file does not reload the image.
				if (cheboxLocalFile == null || !cheboxLocalFile.getThumbnailUri().equals(localFile.getThumbnailUri()))
				{
					ImageLoader.getInstance().displayImage("file://" + localFile.getThumbnailUri(),
							new ImageViewAware(holder.imageView), options, loadingListener);
				}
				// The tag is updated before setChecked, because setChecked can call
				// onCheckedChanged, which reads the tag; this way any add or remove applies to
				// this cell's file, not the one it held before.
				holder.checkBox.setTag(localFile);
				holder.checkBox.setVisibility(View.VISIBLE);
				// Because membership already matches the new state, the listener this may trigger
				// finds nothing to add or remove and only refreshes the finish button.
				holder.checkBox.setChecked(checkedItems.contains(localFile));
				holder.imageView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View clickedView)
					{
						if (type.equals("modify_icon"))
						{
							Intent intent = new Intent(LocalAlbumDetail.this, SnsModifyBackgroundActivity.class);
							intent.putExtra("picturePath", localFile.getThumbnailUri());
							intent.putExtra("path_modify", path_modify);
							LocalAlbumDetail.this.startActivity(intent);

						}
						else
						{
							showViewPager(i);
						}
					}
				});
				if (type.equals("modify_icon"))
				{
					holder.checkBox.setVisibility(View.GONE);
				}
				else
				{
					holder.checkBox.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

	/**
	 * Opens the full-size viewer at the tapped position of the current folder; request code 0 lets
	 * onActivityResult close this screen if the viewer reports it is finished.
	 */
	private void showViewPager(int index)
	{

		final Intent intent = new Intent();
		intent.putExtra("local_folder_name", folder);
		intent.putExtra("index", index);
		intent.setClass(this, LocalAlbumDetailBigPic.class);
		startActivityForResult(intent, 0); 
	}

	/**
	 * Hides the in-place pager and plays a 200 ms shrink to 90% around its centre with a fade-out,
	 * then refreshes the grid so its checkboxes show any selection changes.
	 */
	private void hideViewPager()
	{
		pagerContainer.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		findViewById(R.id.album_title_bar).setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation s = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, pagerContainer.getWidth() / 2,
				pagerContainer.getHeight() / 2);
		s.setDuration(200);
		set.addAnimation(s);
		AlphaAnimation a = new AlphaAnimation(1f, 0f);
		a.setDuration(200);
		set.addAnimation(a);
		pagerContainer.startAnimation(set);
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.header_bar_photo_back)
		{
			hideViewPager();
		}
		else if (id == R.id.album_finish || id == R.id.header_finish)
		{
			// Confirms the selection for the caller before closing; album_back below clears the
			// selection instead.
			LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setResultOk(true);
			finish();
		}
		else if (id == R.id.album_back)
		{
			if (checkedItems != null)
				checkedItems.clear();
			finish();
		}
		else if (id == R.id.allPicBtn)
		{
			// The folder-list overlay toggles both from its button and from a tap on the overlay
			// itself.
			if (allPicLayout.getVisibility() == View.VISIBLE)
			{
				allPicLayout.setVisibility(View.GONE);
			}
			else
			{
				allPicLayout.requestFocus();
				allPicLayout.setVisibility(View.VISIBLE);
			}
		}
		else if (id == R.id.all_pic_folder_layout)
		{
			if (allPicLayout.getVisibility() == View.VISIBLE)
			{
				allPicLayout.setVisibility(View.GONE);
			}
			else
			{
				allPicLayout.requestFocus();
				allPicLayout.setVisibility(View.VISIBLE);
			}
		}
		else if (id == R.id.preViewBtn)
		{
			// Preview only opens when something is selected; it passes an empty folder name and no
			// index, unlike showViewPager.
			if (checkedItems.size() == 0)
				return;
			final Intent intent = new Intent();
			intent.putExtra("local_folder_name", "");
			intent.setClass(this, LocalAlbumDetailBigPic.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (pagerContainer.getVisibility() == View.VISIBLE)
		{
			hideViewPager();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isCheck)
	{
		// Unchecking removes the tagged file only if present, so a repeated or reverted uncheck
		// does nothing.
		if (!isCheck)
		{
			if (checkedItems.contains(button.getTag()))
			{
				checkedItems.remove(button.getTag());
			}
		}
		else
		{
			if (!checkedItems.contains(button.getTag()))
			{
				// Counts the helper's own checked list against getRemineSize. For example, with a
				// limit of 9 and 9 ticked, a tenth tick shows the toast and is undone.
				if (LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getCheckedItems().size() >= LocalAlbumImageHelperManager
						.getInstance().getCunrrentTypeHelper().getRemineSize())
				{
					Toast.makeText(
							LocalAlbumDetail.this,
							"最多选择"
									+ LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getRemineSize()
									+ "张图片", Toast.LENGTH_SHORT).show();
					// Unticking calls this method again with isCheck false; the file was never
					// added, so that call only refreshes the finish button.
					button.setChecked(false);
					return;
				}
				checkedItems.add((LocalFile) button.getTag());
			}
		}
		checkFinishButton();
	}

	/**
	 * Sets the finish label to the count and limit and enables it only while at least one image is
	 * selected.
	 */
	private void checkFinishButton()
	{
		if (checkedItems.size() > 0)
		{
			finish.setText("完成(" + checkedItems.size() + "/"
					+ LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getRemineSize() + ")");
			finish.setEnabled(true);
		}
		else
		{
			finish.setText("完成");
			finish.setEnabled(false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The viewer returns isFinish true when the user confirmed there, so this screen confirms
		// too and closes.
		if (requestCode == 0 && resultCode == RESULT_OK && data.getBooleanExtra("isFinish", false))
		{
			LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setResultOk(true);
			finish();
		}
		else if (requestCode == 1 && resultCode == RESULT_OK)
		{
			// mPhotoFile was set when the camera tile was tapped; without it there is no path for
			// the captured photo.
			if (mPhotoFile != null)
			{
				LocalFile localFile = new LocalFile();
				localFile.setThumbnailUri(mPhotoFile.getAbsolutePath());
				localFile.setOriginalUri(mPhotoFile.getAbsolutePath());

				// In modify_icon mode the captured photo goes straight to the background editor.
				// Otherwise it is added to the selection while the limit leaves room, and the picker
				// closes.
				if ("modify_icon".equals(type))
				{
					Intent intent = new Intent(this, SnsModifyBackgroundActivity.class);
					intent.putExtra("picturePath", localFile.getThumbnailUri());
					intent.putExtra("path_modify", path_modify);
					LocalAlbumDetail.this.startActivity(intent);
				}
				else
				{
					// Uses the same limit as onCheckedChanged, but here the screen closes even
					// when the limit blocks the add, after showing a toast.
					if (checkedItems.size() < LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper()
							.getRemineSize())
					{
						checkedItems.add(localFile);
					}
					else
					{
						showToast("最多选择" + LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper()
								.getRemineSize() + "张图片");
					}
					LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setResultOk(true);
					// Asks the media scanner to index the new photo so it appears in later folder
					// loads.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ mPhotoFile.getAbsolutePath())));
					finish();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any back key press empties the selection before the default handling, including one that
		// onBackPressed only uses to hide the pager.
		if (keyCode == KeyEvent.KEYCODE_BACK && checkedItems != null)
		{
			checkedItems.clear();
		}
		return super.onKeyDown(keyCode, event);
	}
}
