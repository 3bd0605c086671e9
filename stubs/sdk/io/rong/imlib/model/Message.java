/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A message sent or received in one conversation. */
public class Message implements Parcelable {

	private final int messageId;
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String senderUserId;
	private final MessageContent content;
	private final long sentTime;

	public Message(int messageId, Conversation.ConversationType conversationType, String targetId,
			String senderUserId, MessageContent content, long sentTime) {
		this.messageId = messageId;
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.senderUserId = senderUserId;
		this.content = content;
		this.sentTime = sentTime;
	}

	public int getMessageId() {
		return messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}

	public long getSentTime() {
		return sentTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(messageId);
		dest.writeString(conversationType.name());
		dest.writeString(targetId);
		dest.writeString(senderUserId);
		dest.writeParcelable(content, flags);
		dest.writeLong(sentTime);
	}

	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			int messageId = in.readInt();
			Conversation.ConversationType type = Conversation.ConversationType.valueOf(in.readString());
			String targetId = in.readString();
			String senderUserId = in.readString();
			MessageContent content = in.readParcelable(Message.class.getClassLoader());
			return new Message(messageId, type, targetId, senderUserId, content, in.readLong());
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
