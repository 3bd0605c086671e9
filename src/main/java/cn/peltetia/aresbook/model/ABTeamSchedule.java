/*
 * Serializable record of one scheduled match for a team: venue, time, event, opponent, chosen
 * tactics, status and score. All fields are private and reached only through plain getters and
 * setters. Nothing is validated or derived, so whatever a caller stores comes back unchanged.
 */
package cn.peltetia.aresbook.model;

import java.io.Serializable;

public class ABTeamSchedule implements Serializable {
    private String address;//比赛地点
    private int abTeamTacticsId;
    private String abTeamTacticsName;
    private String opponentTeamName;
    /**
     * The time is kept as text and never parsed here, so whoever fills it decides its format.
     */
    private String matchTime; //比赛时间
    private int id;
    private int abTeamId;
    private String eventName;//赛事名称
    /**
     * Status is free text; this class neither checks nor lists its allowed values.
     */
    private String status;
    /**
     * An int, so it reads as 0 until setPic is called.
     */
    private int pic;
    /**
     * Both scores are strings rather than numbers, so any arithmetic needs the caller to parse
     * them and to handle empty or null values.
     */
    private String opponentGoalNum;
    private String teamGoalNum;
    public ABTeamSchedule() {
        super();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAbTeamTacticsName(String abTeamTacticsName) {
        this.abTeamTacticsName = abTeamTacticsName;
    }

    public void setAbTeamId(int abTeamId) {
        this.abTeamId = abTeamId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setOpponentTeamName(String opponentTeamName) {
        this.opponentTeamName = opponentTeamName;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public void setAbTeamTacticsId(int abTeamTacticsId) {
        this.abTeamTacticsId = abTeamTacticsId;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getAbTeamTacticsName() {
        return abTeamTacticsName;
    }

    public int getAbTeamId() {
        return abTeamId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getOpponentTeamName() {
        return opponentTeamName;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public int getAbTeamTacticsId() {
        return abTeamTacticsId;
    }
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }
    public String getTeamGoalNum() {
        return teamGoalNum;
    }

    public String getOpponentGoalNum() {
        return opponentGoalNum;
    }

    public void setOpponentGoalNum(String opponentGoalNum) {
        this.opponentGoalNum = opponentGoalNum;
    }

    public void setTeamGoalNum(String teamGoalNum) {
        this.teamGoalNum = teamGoalNum;
    }
}
