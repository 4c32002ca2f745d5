package com.talletia.handservice.develop.ui.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talletia.handservice.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture at extra "path". As a preview before sending (no "userclick"), send writes a
 * compressed copy and returns RESULT_OK with "path" and "compresspath"; cancel returns
 * RESULT_CANCELED. As a viewer of a sent picture ("userclick" true), a tap closes it.
 */
public class ShowImgActivity extends Activity {
	private static final String TAG = "ShowImgActivity";
	/** Longest side of the compressed copy, in pixels. */
	private static final int COMPRESS_MAX_SIDE = 800;
	private static final int COMPRESS_QUALITY = 70;

	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_img_activity);
		path = getIntent().getStringExtra("path");
		boolean userClick = getIntent().getBooleanExtra("userclick", false);

		ImageView imageView = (ImageView) findViewById(R.id.show_img_view);
		Bitmap bitmap = decode(path, COMPRESS_MAX_SIDE * 2);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		LinearLayout buttons = (LinearLayout) findViewById(R.id.show_img_button_layout);
		if (userClick) {
			buttons.setVisibility(View.GONE);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return;
		}
		findViewById(R.id.show_img_send_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String compressPath = compress();
				if (compressPath == null) {
					Toast.makeText(ShowImgActivity.this, R.string.show_img_failure, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("path", path);
				data.putExtra("compresspath", compressPath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.show_img_cancel_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** Decodes the file scaled down by powers of two until its longest side is at most maxSide. */
	private static Bitmap decode(String file, int maxSide) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file, options);
	}

	/** Writes a JPEG copy of the picture to the cache folder and returns its path, or null. */
	private String compress() {
		Bitmap bitmap = decode(path, COMPRESS_MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		File out = new File(getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos);
			return out.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "compress failed", e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
