package cn.peltetia.aresbook.utils;

import android.os.Environment;

/** External storage ("SD card") state. */
public class SDCardUtils {

	/** True when external storage is mounted and writable. */
	public static boolean isSDCardEnable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
