/*
 * Plain data holder for one team's application to a campaign, pairing the campaign's name, city
 * and logo with the applying team's name, the creation time and the review state; values go in
 * through setters and come out through getters unchanged.
 */
package cn.peltetia.aresbook.model;

/**
 * One team application in the "joined" campaign list.
 */
public class AbCampaignJoin {
	/**
	 * Identifies the application itself, not the campaign or the team, so it is the value to use
	 * when referring to this one application.
	 */
	private long id;// 报名id
	private String eventName;
	private String city;
	private String createTime;
	private String logo;
	private String teamName;
	/**
	 * A one-letter code kept as a string; the setter accepts any value, so only the codes listed
	 * here carry meaning.
	 */
	private String status;// E：审核中  A：已通过  R：已拒绝

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
