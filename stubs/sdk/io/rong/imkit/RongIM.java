/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * The kit: keeps the app's providers and listeners, counts unread messages for the app, and opens
 * conversations. A conversation opens as
 * rong://<package>/conversation/<type in lower case>?targetId=<id>&title=<title>, which the app's
 * manifest sends to its conversation activity; that activity hosts ConversationFragment.
 */
public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	/** Told of taps in a conversation; true means the tap is handled. */
	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	/** Told of taps in a conversation list; this stand-in has no such list. */
	public interface ConversationListBehaviorListener {
		boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

		boolean onConversationClick(Context context, View view, UIConversation uiConversation);
	}

	/** Told the number of unread received messages, now and whenever it changes. */
	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	private static final RongIM instance = new RongIM();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;
	private static GroupInfoProvider groupInfoProvider;
	private static boolean cacheGroupInfo;
	private static ConversationBehaviorListener conversationBehaviorListener;
	private static ConversationListBehaviorListener conversationListBehaviorListener;

	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
			new EnumMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>(Conversation.ConversationType.class);
	private OnReceiveUnreadCountChangedListener unreadCountListener;
	private Conversation.ConversationType[] unreadCountTypes;
	private boolean watchingMessages;

	private RongIM() {
	}

	/** Keeps the application context; call once, before anything else here. */
	public static void init(Context context) {
		RongContext.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public static RongIM getInstance() {
		return instance;
	}

	/** See RongIMClient.connect; before init it answers onError(NOT_INIT). */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		if (RongContext.getInstance() == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(RongIMClient.ErrorCode.NOT_INIT);
				}
			});
			return;
		}
		RongIMClient.connect(token, callback);
	}

	/** isCacheUserInfo keeps each answer, so a user is asked for once. */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		groupInfoProvider = provider;
		cacheGroupInfo = isCacheGroupInfo;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		conversationListBehaviorListener = listener;
	}

	public RongIMClientWrapper getRongIMClient() {
		return new RongIMClientWrapper();
	}

	/** Counts unread received messages of these conversation types only. */
	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... conversationTypes) {
		unreadCountListener = listener;
		unreadCountTypes = conversationTypes;
		if (!watchingMessages) {
			watchingMessages = true;
			RongIMClient.addOnMessagesChangedListener(new RongIMClient.OnMessagesChangedListener() {
				@Override
				public void onMessagesChanged() {
					tellUnreadCount();
				}
			});
		}
		tellUnreadCount();
	}

	private void tellUnreadCount() {
		if (unreadCountListener != null) {
			unreadCountListener.onMessageIncreased(RongIMClient.getInstance().getUnreadCount(unreadCountTypes));
		}
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startGroupChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
	}

	private static void startConversation(Context context, Conversation.ConversationType type, String targetId,
			String title) {
		Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The plugins shown under a conversation's input, replacing those set before for the type. */
	public void resetInputExtensionProvider(Conversation.ConversationType conversationType,
			InputProvider.ExtendProvider[] providers) {
		extendProviders.put(conversationType, providers.clone());
	}

	public InputProvider.ExtendProvider[] getExtendProviders(Conversation.ConversationType conversationType) {
		InputProvider.ExtendProvider[] providers = extendProviders.get(conversationType);
		return providers != null ? providers : new InputProvider.ExtendProvider[0];
	}

	/** The app's listener for taps in a conversation, or null. */
	public ConversationBehaviorListener getConversationBehaviorListener() {
		return conversationBehaviorListener;
	}

	/**
	 * A user's info from the app's provider (null without one). The provider may block, so call
	 * this off the main thread.
	 */
	public UserInfo getUserInfo(String userId) {
		synchronized (userInfoCache) {
			if (userInfoCache.containsKey(userId)) {
				return userInfoCache.get(userId);
			}
		}
		UserInfoProvider provider = userInfoProvider;
		UserInfo info = provider != null ? provider.getUserInfo(userId) : null;
		if (info != null && cacheUserInfo) {
			synchronized (userInfoCache) {
				userInfoCache.put(userId, info);
			}
		}
		return info;
	}
}
