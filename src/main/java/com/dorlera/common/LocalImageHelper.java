/*
 * Scans the device's external image store into albums and holds one picker's selection state.
 * initImage queries MediaStore for every image, newest taken first, and builds paths: a
 * placeholder entry whose thumbnail is "camera", then each image file that still exists. The same
 * items are grouped by parent folder name. folders then gets the full list under "相机胶卷", followed
 * by one list per folder in sorted name order. checkedItems, submitItems and maxsize track what
 * was picked and how many more may be, and getCameraImgPath gives a file path for a new camera
 * shot.
 */
package com.dorlera.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.mitano.newseye.app.AppContext;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalImageHelper {

	private final Context context = AppContext.getInstance();

	private int maxsize;

	/**
	 * The column order sets the cursor indexes read in initImage: 0 is the id and 1 is the file
	 * path.
	 */
	private static final String[] STORE_IMAGES = { Media._ID, Media.DATA, Media.ORIENTATION };

	private static final String[] THUMBNAIL_STORE_IMAGE = { MediaStore.Images.Thumbnails._ID,
			MediaStore.Images.Thumbnails.DATA };
	
	/*
	 * 被选择了的item
	 */
	private List<LocalFile> checkedItems = new ArrayList<LocalFile>();
	
	/*
	 * 被提交的item
	 */
	List<LocalFile> submitItems = new ArrayList<LocalFile>();


	/**
	 * Each scan replaces it with a new list, so anyone still holding the old list keeps the old
	 * contents.
	 */
	CopyOnWriteArrayList<LocalFile> paths = new CopyOnWriteArrayList<LocalFile>();

	/**
	 * Insertion order is kept, so the all-images entry, put first, is listed first, and the
	 * folders follow in the TreeMap's sorted order.
	 */
	final Map<String, List<LocalFile>> folders = new LinkedHashMap<String, List<LocalFile>>();

	public static final String SYS_CAMERA = "Camera";

	private boolean isRunning= false;
	
	private boolean resultOk;

	private String cameraImgPath;
	
	public void setCheckedItems(List<LocalFile> checkedItems) {
		this.checkedItems = checkedItems;
	}
	public void setSubmitItems(List<LocalFile> submitItems) {
		this.submitItems = submitItems;
	}
	
	/*
	 * 获取最大允许选择的图片数
	 */
	public int getMaxsize() {
		return maxsize;
	}

	public void setMaxsize(int maxsize) {
		this.maxsize = maxsize;
	}
	
	public int getRemineSize(){
		// Goes below zero if more items were submitted than maxsize allows. With maxsize 9 and 3
		// submitted it returns 6.
		return maxsize - submitItems.size();
	}
	
	public List<LocalFile> getSubmitItems() {
		return submitItems;
	}

	public String getCameraImgPath(){
		File rootDir = new File(Environment.getExternalStorageDirectory()+ File.separator + Environment.DIRECTORY_DCIM+ File.separator + SYS_CAMERA);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		// The 14-digit second-resolution name means two calls in the same second give the same
		// path, and each call overwrites cameraImgPath.
		String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		filename = filename + ".jpg";
		cameraImgPath = rootDir.getAbsolutePath() + File.separator + filename;
		return cameraImgPath;
	}
	
	public Map<String, List<LocalFile>> getFolderMap(){
		return folders;
	}
	
	public boolean isInited() {
		// False only before the first scan that gets a cursor. After that, paths holds at least
		// the camera placeholder, even when no images were found.
		return paths.size() > 0;
	}

	public List<LocalFile> getCheckedItems() {
		return checkedItems;
	}
	
	public boolean remvoeSubmitItems(int index){
		// List.remove throws IndexOutOfBoundsException for an index outside the list. False comes
		// back only when the stored element was null.
		LocalFile item = submitItems.remove(index);
		if (item!=null) {
			return true;
		}
		return false;
	}
	
	public boolean isResultOk() {
		return resultOk;
	}
	
	public void setResultOk(boolean resultOk) {
		this.resultOk = resultOk;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 初始化该类
	 */
	public synchronized void initImage() {
		// Since the method is synchronized, a second caller blocks until the first finishes and
		// then scans again. The flag is what isRunning() reports while a scan runs.
		if (isRunning) {
			return;
		}
		isRunning =true;
		
		final Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null,
				Media.DATE_TAKEN +" DESC");
		if (cursor == null) {
			// A null cursor leaves paths and folders from any earlier scan unchanged.
			isRunning = false;
			return;
		}
		Map<String, List<LocalFile>> groupMap = new TreeMap<String, List<LocalFile>>();
		LocalFile cameraFile = new LocalFile();
		cameraFile.setThumbnailUri("camera");
		paths = new CopyOnWriteArrayList<LocalFile>();
		// The placeholder comes first only in the all-images list, not in the per-folder lists.
		paths.add(cameraFile);

		// The cursor is closed and the flag cleared even when a row throws, so later scans still run.
		try {
			while (cursor.moveToNext()) {
				cursor.getInt(0);
				// 获取图片的路径
				String imgPath = cursor.getString(1);
				if (StringUtils.isEmpty(imgPath)) {
					continue;
				}
				File imgFile = new File(imgPath);
				// Rows whose file no longer exists on disk are dropped.
				if (!imgFile.exists()) {
					continue;
				}
				String thumbnail = null;

				if (StringUtils.isEmpty(thumbnail)) {
					// thumbnail is always null here, so every item also uses its original file
					// path as its thumbnail.
					thumbnail = imgPath;
				}
				// 获取该图片的父路径名，含"."则跳过
				String dirPath = imgFile.getParentFile().getAbsolutePath();
				// A dot anywhere in the parent's absolute path skips the image, e.g.
				// /storage/app.data/pics/a.jpg as well as a hidden folder.
				if (dirPath.contains(".")) {
					continue;
				}
				// Only the last folder name is the key, so /a/Screenshots and /b/Screenshots share
				// one group.
				String title = imgFile.getParentFile().getName();
				LocalFile item = new LocalFile();
				item.setOriginalUri(imgPath);
				item.setThumbnailUri(thumbnail);

				paths.add(item);

				// 按父文件夹名分组
				if (groupMap.containsKey(title)) {
					groupMap.get(title).add(item);
				} else {
					CopyOnWriteArrayList<LocalFile> folderFiles = new CopyOnWriteArrayList<LocalFile>();
					folderFiles.add(item);
					groupMap.put(title, folderFiles);
				}
			}
			// The map is added to, not cleared, so folders seen again get their new lists in place
			// of the old ones.
			folders.put("相机胶卷", paths);
			for (String key : groupMap.keySet()) {
				folders.put(key, groupMap.get(key));
			}
		} finally {
			cursor.close();
			isRunning = false;
		}
	}

	private String getThumbnail(int id, String path) {
		// Finds the thumbnail row for an image id and returns a content URI ending in that
		// thumbnail's id, or null when no row matches.
		String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
		final Cursor cursor = context.getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI,
				THUMBNAIL_STORE_IMAGE, selection, new String[] { id + "" }, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int thumId = cursor.getInt(0);
			String uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.buildUpon()
					.appendPath(Integer.toString(thumId)).build().toString();
			cursor.close();
			return uri;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * 获取指定文件夹的图片
	 * 
	 * @param folderName
	 */
	public List<LocalFile> getFolder(String folderName) {
		
		// Returns null for a name that is not in folders.
		return folders.get(folderName);
	}

	public static class LocalFile implements Serializable {
		private String id;
		/*
		 * 缩略图路径
		 */
		private String thumbnailUri;
		/*
		 * 本地原图路径
		 */
		private String originalUri;

		private String image_url;
		private String image_url_10;
		private String image_url_20;

		public String getImage_url_10() {
			return image_url_10;
		}

		public void setImage_url_10(String image_url_10) {
			this.image_url_10 = image_url_10;
		}

		public String getImage_url_20() {
			return image_url_20;
		}

		public void setImage_url_20(String image_url_20) {
			this.image_url_20 = image_url_20;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public String getThumbnailUri() {
			return thumbnailUri;
		}

		public void setThumbnailUri(String thumbnailUri) {
			this.thumbnailUri = thumbnailUri;
		}

		public String getOriginalUri() {
			return originalUri;
		}

		public void setOriginalUri(String originalUri) {
			this.originalUri = originalUri;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof LocalFile) {
				LocalFile u = (LocalFile) o;
				// Items are equal when both their thumbnail and original paths match, so
				// List.contains and remove find an item by its paths rather than by identity.
				return u.getThumbnailUri().equals(getThumbnailUri()) && u.getOriginalUri().equals(getOriginalUri());
			}
			return super.equals(o);
		}

	}
}
