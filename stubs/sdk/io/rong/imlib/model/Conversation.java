/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imlib.model;

/** One conversation: its type and the id of the user or group talked to. */
public class Conversation {

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE
	}

	private final ConversationType conversationType;
	private final String targetId;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}
}
