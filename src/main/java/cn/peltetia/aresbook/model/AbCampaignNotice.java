/*
 * Plain data holder for one notice posted under a campaign: title, creation time as text, an icon
 * reference and the sponsor's name, set and read through accessors without checks.
 */
package cn.peltetia.aresbook.model;

/**
 * One notice of a campaign.
 */
public class AbCampaignNotice {
	/**
	 * Notice identifier; 0 until setId is called.
	 */
	private long id;
	private String title;
	private String createTime;
	private String icon;
	private String sponsor;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}
}
