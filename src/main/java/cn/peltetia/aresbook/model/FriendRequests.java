/*
 * One friend request sent to me, plus the state its list button needs: the request and sender
 * data, a status code, and the button's text, colour and background. Keeping the button's look in
 * the row lets the list draw each button from its own row, and lets one row be changed and redrawn
 * after its status changes.
 */
package cn.peltetia.aresbook.model;

/**
 * One friend request sent to me, with the text and look of its button.
 */
public class FriendRequests {
	private long requestId;
	private long fromId;
	private String fromUsername;
	private String headImg;
	private String message;
	private String status;// S：待处理  A：已添加  R：拒绝
	private String text;// 按钮文字
	/**
	 * Colour and background are stored as int values to be applied to the button; both are 0 until
	 * set.
	 */
	private int textColor;
	private int textViewBackground;
	private int tag;// 列表中的位置

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextViewBackground() {
		return textViewBackground;
	}

	public void setTextViewBackground(int textViewBackground) {
		this.textViewBackground = textViewBackground;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
