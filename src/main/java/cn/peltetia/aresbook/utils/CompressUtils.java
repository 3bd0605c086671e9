/*
 * Downscales an image file by a whole-number sample size chosen from the screen size and saves it
 * as a JPEG named after the current time. compressBitmap first reads only the image bounds and
 * divides each side by the matching screen side using integer division. It takes the larger ratio
 * as inSampleSize and decodes the file again. When external storage is mounted, it writes the
 * result into an arebook folder there. The file field carries the result between calls and is what
 * the method returns.
 */
package cn.peltetia.aresbook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.peltetia.aresbook.activity.campaign.CampaignNoticeAddActivity;
import cn.peltetia.aresbook.adapter.locker.BitmapHelp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 对图片进行压缩
 */
public class CompressUtils {

    CampaignNoticeAddActivity activity = new CampaignNoticeAddActivity();
    File file;
    /**
     * Built once per instance from the external storage root; compressBitmap creates the folder
     * when it does not exist.
     */
    String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/arebook";

    public File compressBitmap(String path) {
        // 获得图片的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: no pixels are allocated and decodeFile returns null, but outWidth
        // and outHeight are filled in for the ratio below.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int bmpHeight = options.outHeight;
        int bmpWidth = options.outWidth;

        // 获得屏幕的宽高
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        int scale = 1;
        // Integer division truncates. A 4000x3000 image on a 1080x1920 screen gives scaleWidth 3
        // and scaleHeight 1, so scale becomes 3. An image smaller than the screen on both sides
        // gives 0 and 0, so scale stays 1 and the image decodes at full size.
        int scaleWidth = bmpWidth / widthPixels;
        int scaleHeight = bmpHeight / heightPixels;
        if (scaleWidth >= scaleHeight && scaleWidth >= 1) {
            scale = scaleWidth;
        } else if (scaleWidth <= scaleHeight && scaleHeight >= 1) {
            scale = scaleHeight;
        }

        // 设置缩放比例
        options.inSampleSize = scale;
        // Has to go back to false, or the second decode would again return no bitmap and only
        // refill the bounds.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);

        // 写入sdcard
        BufferedOutputStream Out = null;
        // When storage is not mounted nothing is written and the file field comes back unchanged:
        // null on a fresh instance, or the file left by an earlier call.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(SDCardPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The output name is the current time in milliseconds plus .jpg, inside the arebook
            // folder made just above.
            file = new File(file, System.currentTimeMillis() + ".jpg");
            try {
                // Quality 100 keeps JPEG loss to a minimum, so the size reduction comes only from
                // the sampling above.
                Out = new BufferedOutputStream(new FileOutputStream(file));
                //避免压缩过后的图片质量太差，所以我们选择质量为100，
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, Out);
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed open or write the method returns null, not the file that was
                // being written.
                file = null;
            } finally {
                // Out stays null if the FileOutputStream could not be opened, so close runs only
                // when a stream exists.
                if (Out != null) {
                    try {
                        Out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file;
    }

    private String compressForPath(Context ctx, String imagePath) {
        // 获得图片的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        int bmpHeight = options.outHeight;
        int bmpWidth = options.outWidth;

        // 获得屏幕的宽高
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        int scale = 1;
        int scaleWidth = bmpWidth / widthPixels;
        int scaleHeight = bmpHeight / heightPixels;
        if (scaleWidth >= scaleHeight && scaleWidth >= 1) {
            scale = scaleWidth;
        } else if (scaleWidth <= scaleHeight && scaleHeight >= 1) {
            scale = scaleHeight;
        }

        // 设置缩放比例
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(imagePath, options);
        BitmapHelp.getBitmapUtils(ctx);
        bitmap.getConfig().toString();
        return "";
    }


}
