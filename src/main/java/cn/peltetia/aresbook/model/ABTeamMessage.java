/*
 * Mutable holder for one row of the team notice list. Each field has a plain getter and setter,
 * and nothing is checked or derived, so any value, null included, is stored as given.
 */
package cn.peltetia.aresbook.model;

/**
 * One row of the team notice list (type "R" join request, "T" tactics, "S" schedule).
 */
public class ABTeamMessage {
	/**
	 * Fields start at Java defaults: 0 for the numbers and null for the strings until a setter
	 * runs.
	 */
	private long id;
	private long requestUserId;
	private String headImg;
	private String type;
	private int imageViewBackground;// 图标资源id
	private String title;
	private String message;
	private String name;
	/**
	 * Kept as the text it was given; it is never parsed here.
	 */
	private String time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRequestUserId() {
		return requestUserId;
	}

	public void setRequestUserId(long requestUserId) {
		this.requestUserId = requestUserId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getImageViewBackground() {
		return imageViewBackground;
	}

	public void setImageViewBackground(int imageViewBackground) {
		this.imageViewBackground = imageViewBackground;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
