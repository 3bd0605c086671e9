/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * The message store of this process: the messages sent and received, and which received ones are
 * unread. Listeners are told on the main thread.
 *
 * Received messages come in through receiveMessage, which stands where the IM server would push
 * a message: nothing else here produces one.
 */
public class RongIMClient {

	public enum ErrorCode {
		/** connect was called before RongIM.init. */
		NOT_INIT
	}

	/** Answers an operation: onSuccess or onError, on the main thread. */
	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	/** Answers connect: onSuccess with the user id, onTokenIncorrect, or onError. */
	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	/** Told of each received message; left is how many more are waiting (always 0 here). */
	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	/** The kit's own hook: told whenever messages or their read state change. */
	public interface OnMessagesChangedListener {
		void onMessagesChanged();
	}

	private static final RongIMClient instance = new RongIMClient();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static OnReceiveMessageListener receiveMessageListener;
	private static final List<OnMessagesChangedListener> changedListeners =
			new CopyOnWriteArrayList<OnMessagesChangedListener>();

	private final List<Message> messages = new ArrayList<Message>();
	private final Set<Integer> unread = new HashSet<Integer>();
	private int nextMessageId = 1;
	private String currentUserId;

	private RongIMClient() {
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	/**
	 * Connects as the user the token names. With no IM server the token itself is read: the user
	 * id is what follows its last '-' (the backend replacement gives out "chat-<id>"), or the
	 * whole token when it has none. An empty token is incorrect.
	 */
	public static void connect(final String token, final ConnectCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onTokenIncorrect();
					return;
				}
				String userId = token.substring(token.lastIndexOf('-') + 1);
				synchronized (instance) {
					instance.currentUserId = userId;
				}
				callback.onSuccess(userId);
			}
		});
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public static void addOnMessagesChangedListener(OnMessagesChangedListener listener) {
		changedListeners.add(listener);
	}

	public static void removeOnMessagesChangedListener(OnMessagesChangedListener listener) {
		changedListeners.remove(listener);
	}

	/** The id of the connected user, or null before connect succeeds. */
	public synchronized String getCurrentUserId() {
		return currentUserId;
	}

	/** Stores a message from the connected user. */
	public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
		Message message;
		synchronized (this) {
			message = new Message(nextMessageId++, type, targetId, currentUserId, content,
					System.currentTimeMillis());
			messages.add(message);
		}
		notifyChanged();
		return message;
	}

	/**
	 * A message from another user arrives: it is stored unread and handed to the receive
	 * listener. For a private conversation targetId is the sender; for a group, the group.
	 */
	public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content) {
		final Message message;
		synchronized (this) {
			message = new Message(nextMessageId++, type, targetId, senderUserId, content,
					System.currentTimeMillis());
			messages.add(message);
			unread.add(message.getMessageId());
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				OnReceiveMessageListener listener = receiveMessageListener;
				if (listener != null) {
					listener.onReceived(message, 0);
				}
			}
		});
		notifyChanged();
		return message;
	}

	/** The messages of one conversation, oldest first. */
	public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
		List<Message> result = new ArrayList<Message>();
		for (Message message : messages) {
			if (isIn(message, type, targetId)) {
				result.add(message);
			}
		}
		return result;
	}

	/** How many received messages of these conversation types are unread. */
	public synchronized int getUnreadCount(Conversation.ConversationType... types) {
		int count = 0;
		for (Message message : messages) {
			if (unread.contains(message.getMessageId())) {
				for (Conversation.ConversationType type : types) {
					if (message.getConversationType() == type) {
						count++;
						break;
					}
				}
			}
		}
		return count;
	}

	/** Deletes the conversation's messages. */
	public void removeConversation(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		boolean changed = false;
		synchronized (this) {
			for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
				Message message = it.next();
				if (isIn(message, type, targetId)) {
					it.remove();
					unread.remove(message.getMessageId());
					changed = true;
				}
			}
		}
		if (changed) {
			notifyChanged();
		}
		answer(callback);
	}

	/** Marks the conversation's received messages read. */
	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		boolean changed = false;
		synchronized (this) {
			for (Message message : messages) {
				if (isIn(message, type, targetId)) {
					changed |= unread.remove(message.getMessageId());
				}
			}
		}
		if (changed) {
			notifyChanged();
		}
		answer(callback);
	}

	private static boolean isIn(Message message, Conversation.ConversationType type, String targetId) {
		return message.getConversationType() == type && message.getTargetId().equals(targetId);
	}

	private static void answer(final ResultCallback<Boolean> callback) {
		if (callback != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(true);
				}
			});
		}
	}

	private static void notifyChanged() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnMessagesChangedListener listener : changedListeners) {
					listener.onMessagesChanged();
				}
			}
		});
	}

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}
}
