/*
 * One holder serves every kind of ranking row, and nothing in it records which kind a row is, so
 * each row fills only the fields its list uses. Fields a row does not use stay 0 for numbers and
 * null for text, and a reader has to know which list produced the row to tell an unused field from
 * a real value.
 */
package cn.peltetia.aresbook.model;

/**
 * One row of a campaign ranking: team table, player table or honor list.
 */
public class AbCampaignRank {
	private long abEventPlayerRankId;// 荣誉id
	private String rankName;// 荣誉名称
	/**
	 * Stored as given; nothing here keeps positions unique or sorts rows by them, so order depends
	 * on whoever builds the list.
	 */
	private long rankingNum;// 排名
	private long teamId;
	private String teamName;
	private String teamIcon;
	/**
	 * Group label as text; null unless set.
	 */
	private String group;// 分组
	private long playerId;
	private String playerName;
	/**
	 * Every count below is a long that defaults to 0, so an unset statistic cannot be told apart
	 * from a real zero.
	 */
	private long matchNum;// 场次
	private long goalInNum;// 进球
	private long missGoalNum;// 失球
	/**
	 * The points total is stored, not derived from goals, matches or results; this class never
	 * recomputes it, so it stays as given even if the other counts change.
	 */
	private long sumScore;// 积分
	private long assistsNum;// 助攻
	private long redNum;// 红牌
	private long yellowNum;// 黄牌

	public long getAbEventPlayerRankId() {
		return abEventPlayerRankId;
	}

	public void setAbEventPlayerRankId(long abEventPlayerRankId) {
		this.abEventPlayerRankId = abEventPlayerRankId;
	}

	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}

	public long getRankingNum() {
		return rankingNum;
	}

	public void setRankingNum(long rankingNum) {
		this.rankingNum = rankingNum;
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getTeamIcon() {
		return teamIcon;
	}

	public void setTeamIcon(String teamIcon) {
		this.teamIcon = teamIcon;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public long getPlayerId() {
		return playerId;
	}

	public void setPlayerId(long playerId) {
		this.playerId = playerId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public long getMatchNum() {
		return matchNum;
	}

	public void setMatchNum(long matchNum) {
		this.matchNum = matchNum;
	}

	public long getGoalInNum() {
		return goalInNum;
	}

	public void setGoalInNum(long goalInNum) {
		this.goalInNum = goalInNum;
	}

	public long getMissGoalNum() {
		return missGoalNum;
	}

	public void setMissGoalNum(long missGoalNum) {
		this.missGoalNum = missGoalNum;
	}

	public long getSumScore() {
		return sumScore;
	}

	public void setSumScore(long sumScore) {
		this.sumScore = sumScore;
	}

	public long getAssistsNum() {
		return assistsNum;
	}

	public void setAssistsNum(long assistsNum) {
		this.assistsNum = assistsNum;
	}

	public long getRedNum() {
		return redNum;
	}

	public void setRedNum(long redNum) {
		this.redNum = redNum;
	}

	public long getYellowNum() {
		return yellowNum;
	}

	public void setYellowNum(long yellowNum) {
		this.yellowNum = yellowNum;
	}
}
