/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Shows images in ImageViews, handing the work to Picasso. The defaults set here apply to every
 * later display call of this object.
 */
public class BitmapUtils {

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The picture shown while an image loads; 0 shows none. */
	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** The picture shown when an image cannot be loaded; 0 shows none. */
	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/**
	 * Loads uri into view. The uri is a URL, a content or file URI, or a plain file path starting
	 * with "/". A null or empty uri shows the load-failed picture.
	 */
	public void display(ImageView view, String uri) {
		Picasso picasso = Picasso.with(context);
		if (uri == null || uri.trim().length() == 0) {
			picasso.cancelRequest(view);
			if (loadFailedImage != 0) {
				view.setImageResource(loadFailedImage);
			}
			return;
		}
		RequestCreator request = uri.startsWith("/") ? picasso.load(new File(uri)) : picasso.load(uri);
		if (loadingImage != 0) {
			request.placeholder(loadingImage);
		}
		if (loadFailedImage != 0) {
			request.error(loadFailedImage);
		}
		if (bitmapConfig != null) {
			request.config(bitmapConfig);
		}
		request.into(view);
	}
}
