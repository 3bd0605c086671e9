/*
 * Plain data holder for one campaign: each field is set through its setter and read back through
 * its getter, with nothing computed or checked, so any field left unset stays null, or 0 for the
 * id.
 */
package cn.peltetia.aresbook.model;

/**
 * One campaign in the hot, followed and created lists.
 */
public class AbCampaign {
	/**
	 * Campaign identifier; a long field defaults to 0, so it reads 0 until setId is called.
	 */
	private long id;
	private String name;
	private String banner;
	private String city;
	/**
	 * Kept as text exactly as given, so no date parsing, formatting or ordering happens in this
	 * class.
	 */
	private String time;// 创建时间
	private String logo;
	private String sponsor;// 主办方
	/**
	 * Compared as a plain string, so case and spelling must match the codes exactly; any other
	 * value is accepted without complaint.
	 */
	private String status;// D：草稿  V：已发布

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

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
