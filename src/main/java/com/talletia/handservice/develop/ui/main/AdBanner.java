package com.talletia.handservice.develop.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * One banner of the online page: picture, title and link. The banners last fetched are kept
 * under banner_dir: their pictures and the file "bannerFile", four lines per banner (link,
 * title, picture link, picture path).
 */
public class AdBanner {
	public static String banner_dir = Environment.getExternalStorageDirectory() + "/handservice/banner";

	private Drawable drawable;
	private String title;
	private String url;

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/** Stores the picture of banner index and returns its path. */
	public static String writeImageFile(byte[] data, int index) throws IOException {
		File dir = new File(banner_dir);
		dir.mkdirs();
		File file = new File(dir, "banner_" + index);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/** Stores the banners' four lines each in bannerFile. */
	public static void writeBannerDataFile(ArrayList<String[]> banners) {
		File dir = new File(banner_dir);
		dir.mkdirs();
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "bannerFile")), "UTF-8");
			try {
				for (String[] banner : banners) {
					for (String line : banner) {
						out.write(line + "\n");
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
