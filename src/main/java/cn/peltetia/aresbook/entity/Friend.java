/*
 * Holds one friend entry for display: avatar address, name, id, a friend flag, and the label text
 * with its text color and background. The fields are public and also reachable through getters and
 * setters, none of which check or convert values.
 */
package cn.peltetia.aresbook.entity;

public class Friend {
	public String headImg;// 头像地址
	public String name;// 好友名字
	public int id;// 好友id
	public boolean isFriend;// 是否为好友
	public int textColor;// 好友 关注显示字体颜色
	public String text;// 好友 关注的文字
	/**
	 * Stored as an int like textColor; nothing here converts or checks it.
	 */
	public int TextViewBackground;// TextView的背景色
	/**
	 * Private, unlike the other fields, so only setTag and getTag reach it.
	 */
	private int tag;

	public String getHeadImg() {
		return headImg;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextViewBackground() {
		return TextViewBackground;
	}

	public void setTextViewBackground(int textViewBackground) {
		TextViewBackground = textViewBackground;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
