/*
 * Plain data holder for one team's registration to a campaign as seen by the manager who audits
 * it: campaign name, team name and logo, contact person and phone, a description, creation time
 * and review state, all passed through accessors without checks.
 */
package cn.peltetia.aresbook.model;

/**
 * One team registration waiting for (or past) the campaign manager's audit.
 */
public class AbCampaignRegistration {
	/**
	 * Identifies the registration itself, not the team or the campaign; 0 until set.
	 */
	private long id;
	private String campaignName;
	private String team;// 球队名称
	private String logo;
	private String contacts;// 联系人
	private String contactPhone;
	private String description;
	private String createTime;
	/**
	 * Review state as a one-letter code string; any string is accepted here, so the codes must be
	 * kept consistent by the code that sets them.
	 */
	private String status;// E：审核中  A：已通过  R：已拒绝

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
