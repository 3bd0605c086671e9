/*
 * Mutable description of one team tactic: its own id and owning team, a set of free-text style
 * settings, the chosen players and their pitch locations, and five numbered slots each for
 * penalty, free-kick and corner-kick takers. Every setting is stored as given and read back by a
 * matching getter. Nothing is validated, derived or kept consistent between fields. Most fields
 * are public as well as wrapped by accessors, so callers may read or write either way with the
 * same effect. Only abTeamId, tacticsId and isDefault are private and reachable solely through
 * their accessors. Unlike the schedule and group records beside it, this class does not implement
 * Serializable.
 */
package cn.peltetia.aresbook.model;

import cn.peltetia.aresbook.adapter.locker.PlayerSelectHolder;
import cn.peltetia.aresbook.entity.PlayerLocation;

import java.util.List;

public class ABTeamTactics {
    /**
     * Id of the team the tactic belongs to; it stays 0 until setAbTeamId is called.
     */
    private int abTeamId;
    /**
     * Identifier of this tactic itself, separate from the owning team's id above.
     */
    private int tacticsId;
    /**
     * Whether this tactic is the team's default; false until set. Nothing here ensures that only
     * one tactic per team has it set.
     */
    private boolean isDefault;
    /**
     * Public like the style fields below, so a direct assignment and the setter are
     * interchangeable.
     */
    public String name;//名字
    /**
     * Headcount is stored as a string, so comparing or summing it needs parsing by the caller.
     */
    public String peopleNum;//人数
    public String remark;//描述
    /**
     * Formation is free text; no particular layout string is required here.
     */
    public String formation;//阵式
    public String discipline;//纪律
    public String mentality;//心态
    public String lineup;//当家阵容出场游戏
    public String breakThrough; //短传突破
    public String coordination;//层次协调
    public String attack;//是边进攻还是中央进攻
    public String goal; //进球手段
    public String rhythm;//快攻/传控
    public String lineOfDefense; //进攻防线
    public String defense;//盯人/区域
    /**
     * Because the field is named getHelp, its accessors come out as getGetHelp and setGetHelp.
     */
    public String getHelp;//保护/伤停补时
    public String possessingAndPassing;//控球传球
    public String place;//落点
    public String attackFreeKickPass;//进攻任意球传中
    public String attackCornerKickPass; //进攻角球传中
    /**
     * Another free-text setting, null until setPassCenter or a direct assignment fills it.
     */
    public String passCenter;
    /**
     * Selected players for this tactic. The list is null until assigned and is shared with whoever
     * set it, not copied.
     */
    public List<PlayerSelectHolder> playerList;
    /**
     * Pitch locations are kept in a list separate from the players, and no code here matches
     * entries between the two lists.
     */
    public List<PlayerLocation> playerLocationList;
    /**
     * Set-piece taker ids for slots 1 to 5 of penalties, free kicks and corner kicks. They are
     * boxed Long, so each is null until set, and unboxing an unset one into a long throws
     * NullPointerException.
     */
    public Long penalty2Id;
    public Long penalty3Id;
    public Long penalty1Id;
    public Long penalty4Id;
    public Long freeKick1Id;
    public Long freeKick2Id;
    public Long penalty5Id;
    public Long freeKick3Id;
    public Long freeKick4Id;
    public Long freeKick5Id;
    public Long cornerKick1Id;
    public Long cornerKick2Id;
    public Long cornerKick3Id;
    public Long cornerKick4Id;
    public Long cornerKick5Id;
    /**
     * Display names paired by slot with the ids above. Each name is stored on its own, so changing
     * an id does not update its name.
     */
    public String penalty1Name;
    public String penalty2Name;
    public String penalty3Name;
    public String penalty4Name;
    public String penalty5Name;
    public String freeKick1Name;
    public String freeKick2Name;
    public String freeKick3Name;
    public String freeKick4Name;
    public String freeKick5Name;
    public String cornerKick1Name;
    public String cornerKick2Name;
    public String cornerKick3Name;
    public String cornerKick4Name;
    public String cornerKick5Name;

    /**
     * Leaves every field at its default: ints 0, booleans false, and all objects null, including
     * both lists.
     */
    public ABTeamTactics() {
        super();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeopleNum(String peopleNum) {
        this.peopleNum = peopleNum;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFormation(String formation) {
        this.formation = formation;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public void setMentality(String mentality) {
        this.mentality = mentality;
    }

    public void setLineup(String lineup) {
        this.lineup = lineup;
    }

    public void setBreakThrough(String breakThrough) {
        this.breakThrough = breakThrough;
    }

    public void setCoordination(String coordination) {
        this.coordination = coordination;
    }

    public void setAttack(String attack) {
        this.attack = attack;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setRhythm(String rhythm) {
        this.rhythm = rhythm;
    }

    public void setLineOfDefense(String lineOfDefense) {
        this.lineOfDefense = lineOfDefense;
    }

    public void setDefense(String defense) {
        this.defense = defense;
    }

    public void setGetHelp(String getHelp) {
        this.getHelp = getHelp;
    }

    /**
     * The parameter is called id, but it sets the owning team rather than tacticsId.
     */
    public void setAbTeamId(int id) {
        this.abTeamId = id;
    }

    public int getAbTeamId() {
        return abTeamId;
    }

    public void setPossessingAndPassing(String possessingAndPassing) {
        this.possessingAndPassing = possessingAndPassing;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setAttackFreeKickPass(String attackFreeKickPass) {
        this.attackFreeKickPass = attackFreeKickPass;
    }

    public void setAttackCornerKickPass(String attackCornerKickPass) {
        this.attackCornerKickPass = attackCornerKickPass;
    }

    public String getAttackCornerKickPass() {
        return attackCornerKickPass;
    }

    public String getAttackFreeKickPass() {
        return attackFreeKickPass;
    }

    public String getPlace() {
        return place;
    }

    public String getPossessingAndPassing() {
        return possessingAndPassing;
    }

    public String getGetHelp() {
        return getHelp;
    }

    public String getDefense() {
        return defense;
    }

    public String getLineOfDefense() {
        return lineOfDefense;
    }

    public String getRhythm() {
        return rhythm;
    }

    public String getGoal() {
        return goal;
    }

    public String getAttack() {
        return attack;
    }

    public String getBreakThrough() {
        return breakThrough;
    }

    public String getCoordination() {
        return coordination;
    }

    public String getLineup() {
        return lineup;
    }

    public String getDiscipline() {
        return discipline;
    }

    public String getMentality() {
        return mentality;
    }

    public String getFormation() {
        return formation;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public String getRemark() {
        return remark;
    }

    public String getName() {
        return name;
    }

    public String getPassCenter() {
        return passCenter;
    }

    public void setPassCenter(String passCenter) {
        this.passCenter = passCenter;
    }

    /**
     * Stores the given reference itself, so later changes to the caller's list show up here and
     * the other way round.
     */
    public void setPlayerList(List<PlayerSelectHolder> playerList) {
        this.playerList = playerList;
    }

    /**
     * Returns the stored list directly; callers that modify it change this tactic's player
     * selection.
     */
    public List<PlayerSelectHolder> getPlayerList() {
        return playerList;
    }

    /**
     * Same reference behaviour as setPlayerList: the list is kept, not copied.
     */
    public void setPlayerLocationList(List<PlayerLocation> playerLocationList) {
        this.playerLocationList = playerLocationList;
    }

    public List<PlayerLocation> getPlayerLocationList() {
        return playerLocationList;
    }
    /**
     * Each set-piece id getter returns the boxed value as stored, which is null for any slot never
     * filled.
     */
    public Long getPenalty2Id() {
        return penalty2Id;
    }

    public Long getPenalty3Id() {
        return penalty3Id;
    }

    public Long getPenalty1Id() {
        return penalty1Id;
    }

    public Long getPenalty4Id() {
        return penalty4Id;
    }

    public Long getFreeKick1Id() {
        return freeKick1Id;
    }

    public Long getFreeKick2Id() {
        return freeKick2Id;
    }

    public Long getPenalty5Id() {
        return penalty5Id;
    }

    public Long getFreeKick3Id() {
        return freeKick3Id;
    }

    public Long getFreeKick4Id() {
        return freeKick4Id;
    }

    public Long getFreeKick5Id() {
        return freeKick5Id;
    }

    public Long getCornerKick1Id() {
        return cornerKick1Id;
    }

    public Long getCornerKick2Id() {
        return cornerKick2Id;
    }

    public Long getCornerKick3Id() {
        return cornerKick3Id;
    }

    public Long getCornerKick4Id() {
        return cornerKick4Id;
    }

    public Long getCornerKick5Id() {
        return cornerKick5Id;
    }

    /**
     * Name getters return whatever string was last stored for that slot, with no lookup from the
     * matching id.
     */
    public String getPenalty1Name() {
        return penalty1Name;
    }

    public String getPenalty2Name() {
        return penalty2Name;
    }

    public String getPenalty3Name() {
        return penalty3Name;
    }

    public String getPenalty4Name() {
        return penalty4Name;
    }

    public String getPenalty5Name() {
        return penalty5Name;
    }

    public String getFreeKick1Name() {
        return freeKick1Name;
    }

    public String getFreeKick2Name() {
        return freeKick2Name;
    }

    public String getFreeKick3Name() {
        return freeKick3Name;
    }

    public String getFreeKick4Name() {
        return freeKick4Name;
    }

    public String getFreeKick5Name() {
        return freeKick5Name;
    }

    public String getCornerKick1Name() {
        return cornerKick1Name;
    }

    public String getCornerKick2Name() {
        return cornerKick2Name;
    }

    public String getCornerKick3Name() {
        return cornerKick3Name;
    }

    public String getCornerKick4Name() {
        return cornerKick4Name;
    }

    public String getCornerKick5Name() {
        return cornerKick5Name;
    }

    /**
     * These setters accept null, which returns a slot to its unset state.
     */
    public void setPenalty1Id(Long penalty1Id) {
        this.penalty1Id = penalty1Id;
    }

    public void setPenalty2Id(Long penalty2Id) {
        this.penalty2Id = penalty2Id;
    }

    public void setPenalty3Id(Long penalty3Id) {
        this.penalty3Id = penalty3Id;
    }

    public void setPenalty4Id(Long penalty4Id) {
        this.penalty4Id = penalty4Id;
    }

    public void setPenalty5Id(Long penalty5Id) {
        this.penalty5Id = penalty5Id;
    }

    public void setFreeKick1Id(Long freeKick1Id) {
        this.freeKick1Id = freeKick1Id;
    }

    public void setFreeKick2Id(Long freeKick2Id) {
        this.freeKick2Id = freeKick2Id;
    }

    public void setFreeKick3Id(Long freeKick3Id) {
        this.freeKick3Id = freeKick3Id;
    }

    public void setFreeKick4Id(Long freeKick4Id) {
        this.freeKick4Id = freeKick4Id;
    }

    public void setFreeKick5Id(Long freeKick5Id) {
        this.freeKick5Id = freeKick5Id;
    }

    public void setCornerKick1Id(Long cornerKick1Id) {
        this.cornerKick1Id = cornerKick1Id;
    }

    public void setCornerKick2Id(Long cornerKick2Id) {
        this.cornerKick2Id = cornerKick2Id;
    }

    public void setCornerKick3Id(Long cornerKick3Id) {
        this.cornerKick3Id = cornerKick3Id;
    }

    public void setCornerKick4Id(Long cornerKick4Id) {
        this.cornerKick4Id = cornerKick4Id;
    }

    public void setCornerKick5Id(Long cornerKick5Id) {
        this.cornerKick5Id = cornerKick5Id;
    }

    /**
     * Names are set apart from ids; to keep a slot consistent, set both its id and its name.
     */
    public void setPenalty1Name(String penalty1Name) {
        this.penalty1Name = penalty1Name;
    }

    public void setPenalty2Name(String penalty2Name) {
        this.penalty2Name = penalty2Name;
    }

    public void setPenalty3Name(String penalty3Name) {
        this.penalty3Name = penalty3Name;
    }

    public void setPenalty4Name(String penalty4Name) {
        this.penalty4Name = penalty4Name;
    }

    public void setPenalty5Name(String penalty5Name) {
        this.penalty5Name = penalty5Name;
    }

    public void setFreeKick1Name(String freeKick1Name) {
        this.freeKick1Name = freeKick1Name;
    }

    public void setFreeKick2Name(String freeKick2Name) {
        this.freeKick2Name = freeKick2Name;
    }

    public void setFreeKick3Name(String freeKick3Name) {
        this.freeKick3Name = freeKick3Name;
    }

    public void setFreeKick4Name(String freeKick4Name) {
        this.freeKick4Name = freeKick4Name;
    }

    public void setFreeKick5Name(String freeKick5Name) {
        this.freeKick5Name = freeKick5Name;
    }

    public void setCornerKick1Name(String cornerKick1Name) {
        this.cornerKick1Name = cornerKick1Name;
    }

    public void setCornerKick2Name(String cornerKick2Name) {
        this.cornerKick2Name = cornerKick2Name;
    }

    public void setCornerKick3Name(String cornerKick3Name) {
        this.cornerKick3Name = cornerKick3Name;
    }

    public void setCornerKick4Name(String cornerKick4Name) {
        this.cornerKick4Name = cornerKick4Name;
    }

    public void setCornerKick5Name(String cornerKick5Name) {
        this.cornerKick5Name = cornerKick5Name;
    }
    /**
     * Getter for the private default flag, named in the isX boolean form.
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The only way to change the default flag, since the field is private.
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Sets the tactic's own id; setAbTeamId, by contrast, sets the owning team.
     */
    public void setTacticsId(int tacticsId) {
        this.tacticsId = tacticsId;
    }

    /**
     * Returns 0 for a tactic whose id was never assigned, the default for an int field.
     */
    public int getTacticsId() {
        return tacticsId;
    }
}
