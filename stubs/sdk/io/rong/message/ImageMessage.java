/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * An image message. There is no upload server here, so the picture stays where it is: the
 * remote URI is the local one.
 */
public class ImageMessage extends MessageContent {

	private final Uri thumUri;
	private final Uri localUri;

	private ImageMessage(Uri thumUri, Uri localUri) {
		this.thumUri = thumUri;
		this.localUri = localUri;
	}

	/** thumUri is a small copy of the picture, localUri the picture (file or content URI). */
	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		return new ImageMessage(thumUri, localUri);
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return localUri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(thumUri, flags);
		dest.writeParcelable(localUri, flags);
	}

	public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
		@Override
		public ImageMessage createFromParcel(Parcel in) {
			Uri thumUri = in.readParcelable(Uri.class.getClassLoader());
			Uri localUri = in.readParcelable(Uri.class.getClassLoader());
			return new ImageMessage(thumUri, localUri);
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};
}
