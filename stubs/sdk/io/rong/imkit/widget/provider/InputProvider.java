/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

/**
 * Something the conversation input offers. The ConversationFragment showing the provider attaches
 * it, so getCurrentConversation and startActivityForResult work from then on.
 */
public abstract class InputProvider {

	private final RongContext context;
	private Fragment fragment;
	private Conversation currentConversation;

	public InputProvider(RongContext context) {
		this.context = context;
	}

	public RongContext getContext() {
		return context;
	}

	/** The conversation now showing this provider; null before one shows it. */
	public Conversation getCurrentConversation() {
		return currentConversation;
	}

	/**
	 * Starts an activity from the conversation; its result comes to onActivityResult. Every
	 * provider of the conversation is given every result, so check requestCode. The support
	 * library takes request codes of 16 bits only.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		fragment.startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Called by ConversationFragment when it shows this provider. */
	public final void onAttached(Fragment fragment, Conversation conversation) {
		this.fragment = fragment;
		this.currentConversation = conversation;
	}

	/** A plugin: a button under the input with a picture and a title, doing something on a tap. */
	public static abstract class ExtendProvider extends InputProvider {

		public ExtendProvider(RongContext context) {
			super(context);
		}

		/** The button's picture, or null for none. */
		public abstract Drawable getPluginDrawable(Context context);

		public abstract CharSequence getPluginTitle(Context context);

		public abstract void onPluginClick(View view);
	}
}
