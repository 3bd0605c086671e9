/*
 * Holds a team while the create or edit steps fill it in: each step writes its own fields and
 * later steps read them back from the same object. The image fields are strings that may be a
 * local path or a server address, so code sending them must check which one it holds. The
 * friend-id list is a public field as well as having accessors, so it can be changed directly.
 */
package cn.peltetia.aresbook.model;

import java.util.List;

/**
 * The team being created or edited; the create/edit steps fill it in turn.
 * bannerFile and logoFile hold a local picture path or the server's URL.
 */
public class AbTeam {
	/**
	 * An int, unlike the long ids used elsewhere; 0 until set.
	 */
	private int id;
	private String name;
	/**
	 * Found date kept as text; no format is checked here.
	 */
	private String foundDate;// 成立日期
	private String city;
	private String level;
	private String industry;
	private String age;
	private String area;
	private String description;
	private String bannerFile;
	private String logoFile;
	/**
	 * The creator's user id is a long, while the team's own id is an int.
	 */
	private long createUserId;
	/**
	 * Friend ids are strings rather than longs; the list is null until set and is stored by
	 * reference.
	 */
	public List<String> friendIdList;// 邀请的好友id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFoundDate() {
		return foundDate;
	}

	public void setFoundDate(String foundDate) {
		this.foundDate = foundDate;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBannerFile() {
		return bannerFile;
	}

	public void setBannerFile(String bannerFile) {
		this.bannerFile = bannerFile;
	}

	public String getLogoFile() {
		return logoFile;
	}

	public void setLogoFile(String logoFile) {
		this.logoFile = logoFile;
	}

	public long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}

	public List<String> getFriendIdList() {
		return friendIdList;
	}

	public void setFriendIdList(List<String> friendIdList) {
		this.friendIdList = friendIdList;
	}
}
