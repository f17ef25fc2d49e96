/*
 * Row content for an image element whose picture can come from a resource id, a Bitmap, or an
 * ImageFile holding a local file URI and a network URL, plus a resource id for a default picture.
 * Both resource ids start at -1 until set. The class only stores these values, and choosing among
 * them is left to whoever reads it.
 */
package com.dorlera.adapter;

import android.graphics.Bitmap;

import uk.co.senab.photoview.util.Validator;

public class ImageViewContent extends RowContent {
	/* ImageContent*/
	public final static int TYPE_IMAGEVIEW = 2;
	private int imageResource_id = -1;
	protected Bitmap imageBitmap;
	private int imageAsynResource_id = -1;//异步加载时显示的默认图片
	/**
	 * ImageFile is a non-static inner class, so creating one needs an enclosing ImageViewContent
	 * instance, as in outer.new ImageFile().
	 */
	private ImageFile imageFile;
	
	//图片通过原始资源的ID设置
	public int getImageResource_id() {
		return imageResource_id;
	}
	public void setImageResource_id(int imageResource_id) {
		this.imageResource_id = imageResource_id;
	}
	
	//图片通过图片对象设置
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
	public ImageFile getImageFile() {
		return imageFile;
	}
	public void setImageFile(ImageFile imageFile) {
		this.imageFile = imageFile;
	}
	
	//图片通过网络URL方式设置
	public int getImageAsynResource_id() {
		return imageAsynResource_id;
	}
	public void setImageAsynResource_id(int imageAsynResource_id) {
		this.imageAsynResource_id = imageAsynResource_id;
	}

	/*实体类*/
	public class ImageFile {
		private String fileUri;
		private String url;

		public String getFileUri() {
			return fileUri;
		}
		public String getUrl() {
			return url;
		}
		public void setFileUri(String fileUrl) {
			this.fileUri = fileUrl;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		/**
		 * Looks only at url and ignores fileUri when deciding.
		 */
		public boolean isNetURI(){
			return Validator.isStringValid(this.url);
		}
	}
}
