/*
 * Plain data holder for one circle in the circle lists: id, name, icon path and two display
 * counters.
 */
package cn.peltetia.aresbook.model;

/**
 * One circle (forum).
 */
public class AbCircle {
	private long id;
	private String name;
	private String iconPath;
	/**
	 * Both counters are int values stored as given; nothing here increments them, so they show the
	 * numbers at the time they were set.
	 */
	private int popularity;// 人气
	private int postNum;// 帖子数

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getPopularity() {
		return popularity;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public int getPostNum() {
		return postNum;
	}

	public void setPostNum(int postNum) {
		this.postNum = postNum;
	}
}
