/*
 * Holds a team's profile (name, logo, location, level, age limit, industry, description and
 * images) together with its match and event statistics and the manager and member flags. Each
 * field is private, with a plain getter and setter that store the value unchanged, so no statistic
 * is derived from another. It implements Serializable so a whole Team can be written and read with
 * Java serialization.
 */
package cn.peltetia.aresbook.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives a default one from the class shape. Adding,
 * removing or retyping a field makes Team objects serialized earlier unreadable.
 */
public class Team implements Serializable{
	
	private boolean isManager;// 是否是管理员
	private int totalMatch;// 总体比赛场次
	private int winMatch;//胜的场次
	/**
	 * Kept apart from abTeamId; the two ids are set and read independently.
	 */
	private int id;
	private int abTeamId;//球队id
	private String createTime;// 创建时间
	private String eventName;//赛事名称
	private String name;//名称
	private String age;//年龄限制
	private String city;//所在市
	private String level;//等级
	private String area;//所在区
	/**
	 * Int fields default to 0 and String fields to null until set, so a ranking of 0 cannot be
	 * told apart from an unset one.
	 */
	private int rankingNum;//排名
	private String year;//赛季
	private int matchTotalGoal;//总进球数
	private String logo;//logo
	private String description;//简述
	private String foundDate;//机构建立日期
	private String industry;//所在行业
	private String image;//图片
	private String trophy;//荣誉
	private String grantType;//授权类型
	private boolean isMember;//是否是成员
	/* 赛事统计  */
	private int eventTotalGoal;
	private int drawMatch;// 平局场次
	private int lostMatch;//球队总失球数
	/**
	 * Separate from eventTotalGoal; neither is computed from the other.
	 */
	private int campaignTotalGoal;//赛事总进球数
	private String createUserId;//机构创建者的userId
	private String banner;
	
	public int getEventTotalGoal() {
		return eventTotalGoal;
	}

	public void setEventTotalGoal(int eventTotalGoal) {
		this.eventTotalGoal = eventTotalGoal;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAbTeamId(int abTeamId) {
		this.abTeamId = abTeamId;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLogo() {
		return logo;
	}

	public String getLevel() {
		return level;
	}

	public String getArea() {
		return area;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public int getAbTeamId() {
		return abTeamId;
	}

	public String getIndustry() {
		return industry;
	}

	public String getCity() {
		return city;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTrophy(String trophy) {
		this.trophy = trophy;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setRankingNum(int rankingNum) {
		this.rankingNum = rankingNum;
	}

	public int getId() {
		return id;
	}

	public String getTrophy() {
		return trophy;
	}

	public String getImage() {
		return image;
	}

	public String getYear() {
		return year;
	}

	public String getEventName() {
		return eventName;
	}

	public int getRankingNum() {
		return rankingNum;
	}

	public int getDrawMatch() {
		return drawMatch;
	}

	public void setDrawMatch(int drawMatch) {
		this.drawMatch = drawMatch;
	}

	public int getCampaignTotalGoal() {
		return campaignTotalGoal;
	}

	public void setCampaignTotalGoal(int campaignTotalGoal) {
		this.campaignTotalGoal = campaignTotalGoal;
	}

	public String getFoundDate() {
		return foundDate;
	}

	public void setFoundDate(String foundDate) {
		this.foundDate = foundDate;
	}

	public int getLostMatch() {
		return lostMatch;
	}

	public void setLostMatch(int lostMatch) {
		this.lostMatch = lostMatch;
	}

	public int getMatchTotalGoal() {
		return matchTotalGoal;
	}

	public void setMatchTotalGoal(int matchTotalGoal) {
		this.matchTotalGoal = matchTotalGoal;
	}

	/**
	 * The boolean fields use an is/setIs accessor pair, so isManager is read with isManager() and
	 * written with setIsManager.
	 */
	public boolean isManager() {
		return isManager;
	}

	public void setIsManager(boolean isManager) {
		this.isManager = isManager;
	}

	public boolean isMember() {
		return isMember;
	}

	public void setIsMember(boolean isMember) {
		this.isMember = isMember;
	}

	/**
	 * totalMatch is stored independently of winMatch. For example, setting 10 and then 6 leaves
	 * both values exactly as given.
	 */
	public int getTotalMatch() {
		return totalMatch;
	}

	public void setTotalMatch(int totalMatch) {
		this.totalMatch = totalMatch;
	}

	public int getWinMatch() {
		return winMatch;
	}

	public void setWinMatch(int winMatch) {
		this.winMatch = winMatch;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getGrantType() {
		return grantType;
	}

	public String getBanner() {
		return banner;
	}

	/**
	 * grantType is free text, and no set of allowed values is enforced here.
	 */
	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}
	

}
