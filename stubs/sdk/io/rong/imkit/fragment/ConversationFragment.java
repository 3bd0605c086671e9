/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * One conversation: the messages of this process, an input, a send button and the plugins set
 * with RongIM.resetInputExtensionProvider. The conversation comes from the hosting activity's data
 * URI (last path segment = type, query targetId). Each row shows the sender's portrait and
 * "name：text"; names and portraits come from the app's user info provider. While the fragment is
 * resumed its conversation's messages count as read.
 */
public class ConversationFragment extends Fragment implements RongIMClient.OnMessagesChangedListener {

	/** Portrait placeholders: the connected user's own, and everyone else's. */
	private static final int MY_PORTRAIT_COLOR = 0xFF90CAF9;
	private static final int OTHER_PORTRAIT_COLOR = 0xFFBDBDBD;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
	private Conversation conversation;
	private InputProvider.ExtendProvider[] providers;
	private MessageAdapter adapter;
	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri data = getActivity().getIntent().getData();
		conversation = new Conversation(
				Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US)),
				data.getQueryParameter("targetId"));
		Context context = getActivity();

		// The screen is built in code as a plain message list, a text input and a send button,
		// with no voice or emoji input as in the real kit, whose conversation screen offers both.
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		ListView list = new ListView(context);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		providers = RongIM.getInstance().getExtendProviders(conversation.getConversationType());
		for (final InputProvider.ExtendProvider provider : providers) {
			provider.onAttached(this, conversation);
			Button plugin = new Button(context);
			plugin.setText(provider.getPluginTitle(context));
			Drawable picture = provider.getPluginDrawable(context);
			if (picture != null) {
				plugin.setCompoundDrawablesWithIntrinsicBounds(null, picture, null, null);
			}
			plugin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					provider.onPluginClick(v);
				}
			});
			bar.addView(plugin);
		}
		input = new EditText(context);
		input.setHint("请输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				RongIMClient.getInstance().sendMessage(conversation.getConversationType(),
						conversation.getTargetId(), TextMessage.obtain(text));
				input.setText("");
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		RongIMClient.addOnMessagesChangedListener(this);
		refresh();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		markRead();
	}

	@Override
	public void onDestroyView() {
		RongIMClient.removeOnMessagesChangedListener(this);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (InputProvider.ExtendProvider provider : providers) {
			provider.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onMessagesChanged() {
		refresh();
		if (isResumed()) {
			markRead();
		}
	}

	private void markRead() {
		RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(),
				conversation.getTargetId(), null);
	}

	private void refresh() {
		messages.clear();
		messages.addAll(RongIMClient.getInstance().getHistoryMessages(conversation.getConversationType(),
				conversation.getTargetId()));
		for (Message message : messages) {
			String senderId = message.getSenderUserId();
			if (senderId != null && !users.containsKey(senderId)) {
				lookUpUser(senderId);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Asks the app's user info provider on a worker thread; the rows are redrawn with the answer. */
	private void lookUpUser(final String userId) {
		users.put(userId, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UserInfo info = RongIM.getInstance().getUserInfo(userId);
				if (info == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						users.put(userId, info);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}, "ConversationFragment").start();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Message getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getMessageId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context context = parent.getContext();
			final Message message = getItem(position);
			final String senderId = message.getSenderUserId();
			UserInfo known = users.get(senderId);
			final UserInfo user = known != null ? known : new UserInfo(senderId, null, null);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			int pad = dp(context, 6);
			row.setPadding(pad, pad, pad, pad);

			ImageView portrait = new ImageView(context);
			portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
			boolean mine = senderId != null && senderId.equals(RongIMClient.getInstance().getCurrentUserId());
			Drawable placeholder = new ColorDrawable(mine ? MY_PORTRAIT_COLOR : OTHER_PORTRAIT_COLOR);
			if (user.getPortraitUri() != null) {
				Picasso.with(context).load(user.getPortraitUri()).placeholder(placeholder).into(portrait);
			} else {
				portrait.setImageDrawable(placeholder);
			}
			portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
					if (listener != null) {
						listener.onUserPortraitClick(getActivity(), conversation.getConversationType(), user);
					}
				}
			});
			portrait.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
					return listener != null
							&& listener.onUserPortraitLongClick(getActivity(), conversation.getConversationType(), user);
				}
			});
			int size = dp(context, 40);
			row.addView(portrait, new LinearLayout.LayoutParams(size, size));

			TextView text = new TextView(context);
			text.setTextColor(Color.BLACK);
			text.setPadding(pad, 0, 0, 0);
			String name = user.getName() != null ? user.getName() : String.valueOf(senderId);
			text.setText(name + "：" + describe(message));
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
					if (listener != null) {
						listener.onMessageClick(getActivity(), v, message);
					}
				}
			});
			text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
					return listener != null && listener.onMessageLongClick(getActivity(), v, message);
				}
			});
			row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			return row;
		}
	}

	/**
	 * Only text and image messages get a description here, and any other type shows an empty text
	 * after the name; the real kit draws each message type through the message provider registered
	 * for it.
	 */
	private static String describe(Message message) {
		if (message.getContent() instanceof TextMessage) {
			return ((TextMessage) message.getContent()).getContent();
		}
		if (message.getContent() instanceof ImageMessage) {
			return "[图片]";
		}
		return "";
	}

	private static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
