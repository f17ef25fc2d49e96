/*
 * Shows a grid of picked photos, each with a delete badge, plus an optional trailing "add" tile,
 * and routes taps either to deletion, to an album picker or to a full-size viewer. setData turns
 * LocalFile entries into ListRow descriptions that a SimpleModeAdapter binds to the GridView. The
 * click handler reads and edits the submit list kept by LocalAlbumImageHelperManager for the
 * current type, and mirrors each removal in listRows before refreshing. setType and setMaxSize
 * should be called before setData, because both the add tile and the click logic compare against
 * maxSize and type.
 */
package com.dorlera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mitano.newseye.R;
import com.dorlera.adapter.ImageViewContent;
import com.dorlera.adapter.ImageViewContent.ImageFile;
import com.dorlera.adapter.ListRow;
import com.dorlera.adapter.RowContent;
import com.dorlera.adapter.SimpleAdapterListeners;
import com.dorlera.adapter.SimpleAdapterListeners.ClickListenrInterface;
import com.dorlera.adapter.SimpleModeAdapter;
import com.dorlera.common.LocalAlbumImageHelperManager;
import com.dorlera.common.LocalImageHelper.LocalFile;
import com.dorlera.ui.LocalAlbumSubmitBigPic.OnDeleteListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectView extends LinearLayout {
	private SimpleModeAdapter simpleModeAdapter;
	private GridView gridview;
	private String type;// 用来标识一个图片的来源
	/**
	 * Upper bound on photos; the add tile appears only while the photo count is below it, so with
	 * the default 0 no add tile is ever built.
	 */
	private int maxSize;
	/**
	 * Backing list handed to the adapter on first refresh; setData clears and refills this same
	 * instance so that later notifyDataSetChanged calls see the new rows.
	 */
	private List<ListRow> listRows;
	private List<LocalFile> list;
	Context context;
	SimpleAdapterListeners simpleAdapterListeners;

	public interface ClearAllListener {
		public void clearAll();
	}

	/**
	 * 回调，用于清除所有的東西
	 */
	private ClearAllListener clearAllListener;

	public void setClearAllListener(ClearAllListener clearAllListener) {
		this.clearAllListener = clearAllListener;
	}

	public PhotoSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.photo_select_view, this);

		gridview = (GridView) view.findViewById(R.id.gridview);
	}

	/**
	 * Read only while setData builds rows, so changing it afterwards has no effect until setData
	 * runs again; it is also passed to the big-picture viewer.
	 */
	private boolean isShowDeletePicture = true;

	public boolean isShowDeletePicture() {
		return isShowDeletePicture;
	}

	public void setIsShowDeletePicture(boolean isShowDeletePicture) {
		this.isShowDeletePicture = isShowDeletePicture;

	}

	public void setType(String type) {
		this.type = type;
		// The manager keeps one shared current type, which selects whose submit list
		// getCunrrentTypeHelper returns.
		LocalAlbumImageHelperManager.getInstance().setCurrentType(type);
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setData(List<LocalFile> list) {
		setData(list, true);
	}

	/**
	 * Each photo becomes one row of two contents, the image (local URI plus remote URL) and the
	 * delete badge, and an add-tile row is appended last when there is room.
	 */
	public void setData(List<LocalFile> list, boolean isShowAdd) {
		this.list = list;
		if (listRows != null)
			listRows.clear();
		else
			listRows = new ArrayList<ListRow>();
		if (list == null)
			list = new ArrayList<LocalFile>();

		for (LocalFile localFile : list) {
			ListRow listRow = new ListRow();
			listRow.setLayout_id(R.layout.item_select_photo);
			List<RowContent> rowContents = new ArrayList<RowContent>();

			ImageViewContent imageIconContent = new ImageViewContent();

			imageIconContent.setLayout_id(R.id.iv_photo);

			ImageFile imageIconFile = imageIconContent.new ImageFile();
			imageIconFile.setFileUri(localFile.getOriginalUri());
			imageIconFile.setUrl(localFile.getImage_url_10());
			imageIconContent.setImageFile(imageIconFile);
			rowContents.add(imageIconContent);

			ImageViewContent deleteIconContent = new ImageViewContent();
			deleteIconContent.setLayout_id(R.id.iv_videodelet);
			deleteIconContent.setIsOnClickable(true);

			if (isShowDeletePicture) {
				deleteIconContent.setVisible(View.VISIBLE);
			} else {
				deleteIconContent.setVisible(View.GONE);
			}
			rowContents.add(deleteIconContent);

			listRow.setRowContents(rowContents);

			listRows.add(listRow);
		}

		// Built before the add-tile check and before updateCaseList, so the adapter created on the
		// first refresh receives these listeners.
		simpleAdapterListeners = new SimpleAdapterListeners();
		simpleAdapterListeners.setClickListenrInterface(new ClickListenrInterface() {
			@Override
			public void onClick(View currentView, View convertView, ViewGroup parent, int position) {
				// Removing at position works because photo rows precede the add tile, so a photo's
				// grid position equals its index in the submit list.
				if (currentView.getId() == R.id.iv_videodelet) {// 删除图片
					LocalAlbumSubmitBigPic.files = LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper()
							.getSubmitItems();
					LocalAlbumSubmitBigPic.files.remove(position);
					listRows.remove(position);
					// Example with maxSize 9: nine photos leave no add tile, and deleting one
					// leaves 8 == 9 - 1, so an add tile is appended; with five photos the tile
					// already exists and nothing is added.
					if (LocalAlbumSubmitBigPic.files.size() == 0) {// 說明所有的東西都刪除了
						if (clearAllListener != null) {// 調用回調，清除所有的東西
							clearAllListener.clearAll();
						}

					} else if (LocalAlbumSubmitBigPic.files.size() == maxSize - 1) {// 說明少了一張，就加上一張按鈕
						// 添加按钮
						ListRow listRow = new ListRow();
						listRow.setLayout_id(R.layout.item_select_photo);
						List<RowContent> rowContents = new ArrayList<RowContent>();

						ImageViewContent imageIconContent = new ImageViewContent();
						imageIconContent.setLayout_id(R.id.iv_photo);
						imageIconContent.setImageAsynResource_id(R.drawable.img_add);
						rowContents.add(imageIconContent);

						ImageViewContent deleteIconContent = new ImageViewContent();
						deleteIconContent.setLayout_id(R.id.iv_videodelet);
						deleteIconContent.setIsOnClickable(false);
						deleteIconContent.setVisible(View.GONE);
						rowContents.add(deleteIconContent);

						listRow.setRowContents(rowContents);
						listRow.setRowContents(rowContents);
						listRows.add(listRow);
					}
					updateCaseList();

				} else {// 打开
					// Resets the shared current type to this view's type and pushes maxSize into
					// its helper before reading the submit list.
					LocalAlbumImageHelperManager.getInstance().setCurrentType(type);
					LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setMaxsize(maxSize);

					List<LocalFile> submits = LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper()
							.getSubmitItems();

					// With room left, the cell just past the last photo is the add tile and opens
					// the album; example: 3 photos, maxSize 9, tapping position 3 opens the album,
					// while positions 0 to 2 open the viewer.
					if (submits.size() < maxSize && position == submits.size()) {
						Intent intent = new Intent(context, LocalAlbumDetail.class);
						intent.putExtra("local_folder_name", "相机胶卷");
						context.startActivity(intent);
					} else {
						List<LocalFile> localFiles = LocalAlbumImageHelperManager.getInstance()
								.getCunrrentTypeHelper().getSubmitItems();
						Intent intent = new Intent();
						intent.setClass(context, LocalAlbumSubmitBigPic.class);
						intent.putExtra("index", position);
						intent.putExtra(LocalAlbumSubmitBigPic.SHOW_DELETE, isShowDeletePicture);
						LocalAlbumSubmitBigPic.files = localFiles;
						// Keeps listRows in step when the viewer deletes a photo; the grid itself
						// is not refreshed here.
						LocalAlbumSubmitBigPic.setOnDeleteListner(new OnDeleteListener() {
							@Override
							public void onDelete(int index) {
								listRows.remove(index);
							}
						});
						((Activity) context).startActivityForResult(intent, 103);
					}
				}
			}
		});
		if (list.size() < maxSize && isShowAdd) {// 添加按钮
			ListRow listRow = new ListRow();
			listRow.setLayout_id(R.layout.item_select_photo);
			List<RowContent> rowContents = new ArrayList<RowContent>();

			ImageViewContent imageIconContent = new ImageViewContent();
			imageIconContent.setLayout_id(R.id.iv_photo);
			imageIconContent.setImageAsynResource_id(R.drawable.add_photo_btn);
			rowContents.add(imageIconContent);

			ImageViewContent deleteIconContent = new ImageViewContent();
			deleteIconContent.setLayout_id(R.id.iv_videodelet);
			deleteIconContent.setIsOnClickable(false);
			deleteIconContent.setVisible(View.GONE);
			rowContents.add(deleteIconContent);

			listRow.setRowContents(rowContents);
			listRows.add(listRow);
		}

		updateCaseList();
	}

	/**
	 * Creates the adapter lazily on the first call and only notifies it afterwards.
	 */
	private void updateCaseList() {
		if (simpleModeAdapter == null) {
			simpleModeAdapter = new SimpleModeAdapter(context, listRows, simpleAdapterListeners);
			gridview.setAdapter(simpleModeAdapter);
		} else {
			simpleModeAdapter.notifyDataSetChanged();
		}
	}

}
