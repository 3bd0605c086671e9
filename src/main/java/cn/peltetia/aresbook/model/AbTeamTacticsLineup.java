/*
 * One player's entry in a tactic's lineup: who the player is, their shirt number and position,
 * whether they start or play, free-text instructions for many phases of play, and a selection
 * flag. compareTo sorts entries by positionNum and then by name, so a sorted list groups players
 * by position slot in ascending order. Most fields are public and also have accessors; only id,
 * userId, remark and isSelect are private.
 */
package cn.peltetia.aresbook.model;

/**
 * Implements Comparable<Object> rather than Comparable<AbTeamTacticsLineup>, so compareTo must
 * check the argument's type itself.
 */
public class AbTeamTacticsLineup implements Comparable<Object> {
	private long id;
	private long userId;
	public String position;
	public String name;
	public String number;
	public long playerId;
	private String remark;
	/**
	 * The field name is capitalised; its getter and setter are getRelativeHeadImg and
	 * setRelativeHeadImg.
	 */
	public String RelativeHeadImg;// 球员头像
	/**
	 * Links the entry to its tactic by id only; no tactic object is held.
	 */
	public long abTeamTacticsId;
	public boolean isStarting;
	public int positionNum;
	public boolean isPlay;
	public String role;
	public String duty;
	public String possessingAndPassing;
	public String breakThrough;
	public String rhythm;
	public String space;
	public String positioning;
	public String goal;
	public String passCenter;
	public String defence;
	public String line;
	public String attackFreeKick;
	public String defenceFreeKick;
	public String openBall;
	public String attackCornerKick;
	public String defenceCornerKick;
	public String marking;
	/**
	 * Starts false for every new entry and changes only through setIsSelect.
	 */
	private boolean isSelect = false;

	public long getPlayerId() {
		return playerId;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getRelativeHeadImg() {
		return RelativeHeadImg;
	}

	public long getAbTeamTacticsId() {
		return abTeamTacticsId;
	}

	/**
	 * Boolean getters here use the getIs prefix, while isSelect uses the isX form.
	 */
	public boolean getIsStarting() {
		return isStarting;
	}

	public int getPositionNum() {
		return positionNum;
	}

	public boolean getIsPlay() {
		return isPlay;
	}

	public String getRole() {
		return role;
	}

	public String getDuty() {
		return duty;
	}

	public String getPossessingAndPassing() {
		return possessingAndPassing;
	}

	public String getRhythm() {
		return rhythm;
	}

	public String getBreakThrough() {
		return breakThrough;
	}

	public String getPositioning() {
		return positioning;
	}

	public String getSpace() {
		return space;
	}

	public String getGoal() {
		return goal;
	}

	public String getPassCenter() {
		return passCenter;
	}

	public String getDefence() {
		return defence;
	}

	public String getLine() {
		return line;
	}

	public String getAttackFreeKick() {
		return attackFreeKick;
	}

	public String getDefenceFreeKick() {
		return defenceFreeKick;
	}

	public String getOpenBall() {
		return openBall;
	}

	public String getAttackCornerKick() {
		return attackCornerKick;
	}

	public String getDefenceCornerKick() {
		return defenceCornerKick;
	}

	public String getMarking() {
		return marking;
	}

	public void setPlayerId(long playerId) {
		this.playerId = playerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the bare field
	 * name on the left needs no this prefix.
	 */
	public void setRelativeHeadImg(String relativeHeadImg) {
		RelativeHeadImg = relativeHeadImg;
	}

	public void setAbTeamTacticsId(long abTeamTacticsId) {
		this.abTeamTacticsId = abTeamTacticsId;
	}

	public void setIsStarting(boolean isStarting) {
		this.isStarting = isStarting;
	}

	public void setIsPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public void setPositionNum(int positionNum) {
		this.positionNum = positionNum;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public void setPossessingAndPassing(String possessingAndPassing) {
		this.possessingAndPassing = possessingAndPassing;
	}

	public void setBreakThrough(String breakThrough) {
		this.breakThrough = breakThrough;
	}

	public void setRhythm(String rhythm) {
		this.rhythm = rhythm;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public void setPositioning(String positioning) {
		this.positioning = positioning;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public void setPassCenter(String passCenter) {
		this.passCenter = passCenter;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public void setDefence(String defence) {
		this.defence = defence;
	}

	public void setAttackFreeKick(String attackFreeKick) {
		this.attackFreeKick = attackFreeKick;
	}

	public void setDefenceFreeKick(String defenceFreeKick) {
		this.defenceFreeKick = defenceFreeKick;
	}

	public void setOpenBall(String openBall) {
		this.openBall = openBall;
	}

	public void setAttackCornerKick(String attackCornerKick) {
		this.attackCornerKick = attackCornerKick;
	}

	public void setDefenceCornerKick(String defenceCornerKick) {
		this.defenceCornerKick = defenceCornerKick;
	}

	public void setMarking(String marking) {
		this.marking = marking;
	}

	public void setPosition(String position) {
		this.position = position;

	}

	public String getPosition() {
		return position;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isSelect() {
		return isSelect;
	}

	@Override
	public int compareTo(Object o) {
		int result = 0;
		// Any argument that is not a lineup entry, including null, leaves result at 0 and compares
		// as equal.
		if (o instanceof AbTeamTacticsLineup) {
			result = this.positionNum - ((AbTeamTacticsLineup) o).positionNum;
			// The name tie-break runs only when positions match. Both names must then be non-null,
			// or String.compareTo throws NullPointerException.
			if (result == 0)
				result = this.name.compareTo(((AbTeamTacticsLineup) o).name);
		}
		return result;
	}
}
