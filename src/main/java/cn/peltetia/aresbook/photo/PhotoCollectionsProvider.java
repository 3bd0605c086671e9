/*
 * Adds a gallery entry to the chat input panel. A click opens the system image picker, the chosen
 * image's Uri comes back in onActivityResult, and sendImage compresses it into a JPEG in the cache
 * folder and sends it as an image message to the current conversation. The camera entry calls
 * sendImage too, so it serves both entries.
 */
package cn.peltetia.aresbook.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.peltetia.aresbook.utils.BitmapCompressor;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/**
 * 聊天输入扩展：从相册选图片发送
 */
public class PhotoCollectionsProvider extends InputProvider.ExtendProvider {
	private static final int REQUEST_PICK = 0x31;

	public PhotoCollectionsProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable getPluginDrawable(Context context) {
		return null;
	}

	@Override
	public CharSequence getPluginTitle(Context context) {
		return "图片";
	}

	@Override
	public void onPluginClick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result intent can be null when the picker returns, so it is checked before its Uri
		// is read.
		if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null) {
			sendImage(this, data.getData());
		}
	}

	/** 压缩图片后作为图片消息发到当前会话 */
	static void sendImage(InputProvider provider, Uri picked) {
		try {
			// Compression runs on the calling thread and finishes before anything is sent.
			Uri local = BitmapCompressor.getImagePath4(provider.getContext(), picked);
			Conversation conversation = provider.getCurrentConversation();
			// The same compressed local Uri is passed as both arguments of ImageMessage.obtain.
			RongIMClient.getInstance().sendMessage(conversation.getConversationType(),
					conversation.getTargetId(), ImageMessage.obtain(local, local));
		} catch (Exception e) {
			// Any failure, from reading the picture to sending it, ends here and only shows a
			// short toast; nothing is retried.
			e.printStackTrace();
			Toast.makeText(provider.getContext(), "图片发送失败", Toast.LENGTH_SHORT).show();
		}
	}
}
