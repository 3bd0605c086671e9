/*
 * Describes one team member: identity (id, userId, name, username, shirt number, age), a role name
 * and a set of independent boolean role flags such as captain, coach, doctor, scout or fan. Every
 * field is public and also has a plain setter and getter. The boolean getters are named isIsX
 * because each field already starts with "is". It implements Serializable so members can be
 * written with Java serialization.
 */
package cn.peltetia.aresbook.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the default one and stops
 * members serialized earlier from being read.
 */
public class TeamMember implements Serializable {

	public int age;
	/**
	 * The role flags are set one by one and never checked against each other, so a member can be
	 * both captain and fan, or have no flag set.
	 */
	public boolean isCaptain;
	public boolean isCoach;
	public boolean isCheerLeader;
	public boolean isChairman;
	public boolean isDoctor; // 医生
	public boolean isFootballBaby; // 球迷宝贝
	public boolean isFootballDirector; // 足球主管
	public boolean isCommentary; // 解说
	public boolean isLeader;
	public boolean isHeadCoach;
	public boolean isGeneralManager;
	public boolean isChiefInspector;// 总监
	public boolean isScout;// 球探
	public boolean isTeamMember; // 俱乐部成员
	public boolean isManager;
	public boolean isFan;
	/**
	 * An int, while userId is a long; the two are set separately and neither is derived from the
	 * other.
	 */
	public int id;
	public String number;
	public String name;
	public String username;
	/**
	 * Held separately from the flags; nothing here keeps it in step with them.
	 */
	public String roleName;// 角色名称
	/**
	 * Has no meaning inside this class; it is only stored and returned.
	 */
	public int tag;
	public long userId;
	public void setIsGeneralManager(boolean isGeneralManager) {
		this.isGeneralManager = isGeneralManager;
	}

	public void setIsChiefInspector(boolean isChiefInspector) {
		this.isChiefInspector = isChiefInspector;
	}

	public void setIsScout(boolean isScout) {
		this.isScout = isScout;
	}

	public void setIsChairman(boolean isChairman) {
		this.isChairman = isChairman;
	}

	public void setIsDoctor(boolean isDoctor) {
		this.isDoctor = isDoctor;
	}

	public void setIsFootballDirector(boolean isFootballDirector) {
		this.isFootballDirector = isFootballDirector;
	}

	public void setIsTeamMember(boolean isTeamMember) {
		this.isTeamMember = isTeamMember;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setIsLeader(boolean isLeader) {
		this.isLeader = isLeader;
	}

	public void setIsHeadCoach(boolean isHeadCoach) {
		this.isHeadCoach = isHeadCoach;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsCaptain(boolean isCaptain) {
		this.isCaptain = isCaptain;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setIsCoach(boolean isCoach) {
		this.isCoach = isCoach;
	}

	public void setIsCheerLeader(boolean isCheerLeader) {
		this.isCheerLeader = isCheerLeader;
	}

	public void setIsFootballBaby(boolean isFootballBaby) {
		this.isFootballBaby = isFootballBaby;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setIsCommentary(boolean isCommentary) {
		this.isCommentary = isCommentary;
	}

	public void setIsManager(boolean isManager) {
		this.isManager = isManager;
	}

	public void setIsFan(boolean isFan) {
		this.isFan = isFan;
	}

	public boolean isIsGeneralManager() {
		return isGeneralManager;
	}

	public boolean isIsChiefInspector() {
		return isChiefInspector;
	}

	public boolean isIsScout() {
		return isScout;
	}

	public boolean isIsChairman() {
		return isChairman;
	}

	public boolean isIsDoctor() {
		return isDoctor;
	}

	public boolean isIsFootballDirector() {
		return isFootballDirector;
	}

	public boolean isIsTeamMember() {
		return isTeamMember;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getNumber() {
		return number;
	}

	public boolean isIsLeader() {
		return isLeader;
	}

	public boolean isIsHeadCoach() {
		return isHeadCoach;
	}

	public int getId() {
		return id;
	}

	public boolean isIsCaptain() {
		return isCaptain;
	}

	public String getUsername() {
		return username;
	}

	public boolean isIsCoach() {
		return isCoach;
	}

	public boolean isIsCheerLeader() {
		return isCheerLeader;
	}

	public boolean isIsFootballBaby() {
		return isFootballBaby;
	}

	public String getName() {
		return name;
	}

	public int getAge() {
		return age;
	}

	public boolean isIsCommentary() {
		return isCommentary;
	}

	public boolean isIsManager() {
		return isManager;
	}

	public boolean isIsFan() {
		return isFan;
	}

	/**
	 * userId stays 0 until this setter is called.
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}


	public long getUserId() {
		return userId;
	}

	/**
	 * Returns 0 unless setTag has assigned a value, since nothing else writes tag.
	 */
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	
}
