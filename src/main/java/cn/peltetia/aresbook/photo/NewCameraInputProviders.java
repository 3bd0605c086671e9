/*
 * Adds a camera entry to the chat input panel. A click starts the system camera with a new file to
 * write into, and when the camera returns OK that file is passed to
 * PhotoCollectionsProvider.sendImage, which compresses it and sends it to the current
 * conversation.
 */
package cn.peltetia.aresbook.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

import java.io.File;

/**
 * 聊天输入扩展：拍照发送
 */
public class NewCameraInputProviders extends InputProvider.ExtendProvider {
	/**
	 * Differs from the gallery entry's 0x31, so each provider's onActivityResult reacts only to
	 * its own request.
	 */
	private static final int REQUEST_CAMERA = 0x32;
	/**
	 * Replaced on every click and read when the result comes back, so it names the file of the
	 * most recent capture request.
	 */
	private File photoFile;

	public NewCameraInputProviders(RongContext context) {
		super(context);
	}

	@Override
	public Drawable getPluginDrawable(Context context) {
		return null;
	}

	@Override
	public CharSequence getPluginTitle(Context context) {
		return "拍照";
	}

	@Override
	public void onPluginClick(View view) {
		// A millisecond timestamp gives each capture a new file name in the external cache folder;
		// because EXTRA_OUTPUT is set, the camera writes the full picture there.
		photoFile = new File(getContext().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The null check covers a result that arrives on this instance without a click having set
		// photoFile first.
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && photoFile != null) {
			PhotoCollectionsProvider.sendImage(this, Uri.fromFile(photoFile));
		}
	}
}
