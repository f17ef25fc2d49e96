package com.dorlera.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mitano.newseye.R;
import com.mitano.newseye.activity.PluginBaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at "picturePath" under the SnsClipView frame. Confirming saves what the square
 * frame covers as a JPEG at "path_modify".
 */
public class SnsModifyBackgroundActivity extends PluginBaseActivity implements View.OnClickListener {

	ImageView imageView;
	SnsClipView clipView;
	String picturePath;
	String pathModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_modify_background);
		imageView = (ImageView) findViewById(R.id.iv_sns_picture);
		clipView = (SnsClipView) findViewById(R.id.sns_clip_view);
		findViewById(R.id.tv_sns_cancel).setOnClickListener(this);
		findViewById(R.id.tv_sns_confirm).setOnClickListener(this);

		picturePath = getIntent().getStringExtra("picturePath");
		pathModify = getIntent().getStringExtra("path_modify");
		imageView.setImageBitmap(decodePicture(picturePath));
	}

	/**
	 * Decodes the picture scaled down by a power of two while it stays at least the screen's width,
	 * so a camera photo does not fill the memory.
	 */
	private Bitmap decodePicture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= screenWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sns_cancel:
			finish();
			break;
		case R.id.tv_sns_confirm:
			if (saveClip()) {
				setResult(RESULT_OK);
				finish();
			} else {
				showToast("保存失败");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the picture as shown and keeps the part inside the SnsClipView frame: a square of side width - 2 *
	 * BORDERDISTANCE, centred vertically.
	 */
	private boolean saveClip() {
		Bitmap shown = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
		imageView.draw(new Canvas(shown));
		int side = clipView.getWidth() - 2 * SnsClipView.BORDERDISTANCE;
		int top = (clipView.getHeight() - side) / 2;
		Bitmap clip = Bitmap.createBitmap(shown, SnsClipView.BORDERDISTANCE, top, side, side);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pathModify);
			return clip.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
