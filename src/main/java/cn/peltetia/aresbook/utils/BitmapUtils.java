package cn.peltetia.aresbook.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Saves a bitmap as a JPEG file on external storage, in /.AresBook/. */
public class BitmapUtils {

	/** Writes bitmap to /.AresBook/fileName (replacing an older file) and returns its path. */
	public static String saveFile(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.AresBook/");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
