/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

/** The body of a message: text, image. */
public abstract class MessageContent implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}
}
