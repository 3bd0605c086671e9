/*
 * Holds match and event statistics as Strings exactly as they are set, with one plain setter and
 * getter for each of the six values.
 */
package cn.peltetia.aresbook.entity;

public class Match {
	String matchTotalGoal;// 比赛总进球数
	String eventTotalGoal;// 赛事总进球数
	String winMatch;// 赛事赢球数
	String lostMatch;// 赛事失球数
	/**
	 * Nothing computes this from the win, draw and lost values; each value is stored on its own.
	 */
	String totalMatch;// 总共比赛
	String drawMatch;// 平局场次

	public void setMatchTotalGoal(String matchTotalGoal) {
		this.matchTotalGoal = matchTotalGoal;
	}

	public void setEventTotalGoal(String eventTotalGoal) {
		this.eventTotalGoal = eventTotalGoal;
	}

	public void setWinMatch(String winMatch) {
		this.winMatch = winMatch;
	}

	public void setLostMatch(String lostMatch) {
		this.lostMatch = lostMatch;
	}

	public void setTotalMatch(String totalMatch) {
		this.totalMatch = totalMatch;
	}

	public void setDrawMatch(String drawMatch) {
		this.drawMatch = drawMatch;
	}

	/**
	 * Each getter returns null until its matching setter has been called.
	 */
	public String getMatchTotalGoal() {
		return matchTotalGoal;
	}

	public String getEventTotalGoal() {
		return eventTotalGoal;
	}

	public String getWinMatch() {
		return winMatch;
	}

	public String getLostMatch() {
		return lostMatch;
	}

	public String getTotalMatch() {
		return totalMatch;
	}

	public String getDrawMatch() {
		return drawMatch;
	}
}
