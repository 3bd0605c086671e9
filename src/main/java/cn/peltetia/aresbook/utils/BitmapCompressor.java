package cn.peltetia.aresbook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 对选取的图片进行压缩: a picked picture is scaled down to about the screen size and written as a
 * JPEG file in the app's cache folder, ready to upload. Each call writes a new file.
 */
public class BitmapCompressor {

	private static final int QUALITY = 80;

	/** Compresses the picture at uri; returns the file path, or null when it cannot be read. */
	public static String getImagePath2(Context context, Uri uri) {
		try {
			return getImagePath4(context, uri).getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes bitmap as a JPEG file; returns its file Uri, or null when writing fails. */
	public static Uri getImagePath3(Context context, Bitmap bitmap) {
		try {
			return Uri.fromFile(save(context, bitmap));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Compresses the picture at uri; returns the file Uri of the JPEG. */
	public static Uri getImagePath4(Context context, Uri uri) throws IOException {
		return Uri.fromFile(save(context, decode(context, uri)));
	}

	private static Bitmap decode(Context context, Uri uri) throws IOException {
		// 获得图片的宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = open(context, uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		// 按屏幕宽高设置缩放比例
		int scaleWidth = options.outWidth / ScreenUtils.getScreenWidth(context);
		int scaleHeight = options.outHeight / ScreenUtils.getScreenHeight(context);
		options.inSampleSize = Math.max(1, Math.max(scaleWidth, scaleHeight));
		options.inJustDecodeBounds = false;

		Bitmap bitmap;
		in = open(context, uri);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("not a picture: " + uri);
		}
		return bitmap;
	}

	private static InputStream open(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return in;
	}

	private static File save(Context context, Bitmap bitmap) throws IOException {
		File file = File.createTempFile("img_", ".jpg", context.getCacheDir());
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} finally {
			out.close();
		}
		return file;
	}
}
