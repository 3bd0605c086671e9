/*
 * Carries rows for several list displays in one Serializable class. These are a team summary
 * (image, name, mark, time), a score line (number, name, description, entry, attack, score), a
 * member row (role, number, name, age) and message sender details. Each constructor fills only its
 * own group of fields and leaves the rest at null or 0, so readers should use the getters that
 * match the constructor used.
 */
package cn.peltetia.aresbook.entity;

import java.io.Serializable;

public class TeamGroup implements Serializable{

	/**
	 * No-argument form, for objects filled through setters alone.
	 */
	public TeamGroup() {
		super();
	}

	private String attack;
	private String des;
	private String enter;
	/**
	 * An int, whereas headImg is a String; the two image fields are kept separately.
	 */
	private int img;
	private String js;// 角色
	private String teamMark;
	private String teamName;
	private String time;
	private String number;
	private String select;
	private String name;
	private String score;
	private String age;
	/**
	 * Stays 0 until setUserId is called, since no constructor sets it.
	 */
	private long userId;
	private String headImg;
	private String userName;// 消息发送人的用户名

	public TeamGroup(int img, String teamName, String teamMark, String time) {
		super();
		this.img = img;
		this.teamName = teamName;
		this.teamMark = teamMark;
		this.time = time;
	}

	/**
	 * Also copies number into select, so getSelect returns the number until setSelect changes it.
	 * For example, number "7" gives select "7".
	 */
	public TeamGroup(String number, String name, String des, String enter,
			String attack, String score) {
		super();
		this.number = number;
		this.select = number;
		this.name = name;
		this.des = des;
		this.enter = enter;
		this.attack = attack;
		this.score = score;
	}

	/**
	 * Leaves select null, unlike the six-argument constructor.
	 */
	public TeamGroup(String js, String number, String name, String age) {
		super();
		this.js = js;
		this.number = number;
		this.name = name;
		this.age = age;
	}

	public int getImg() {
		return img;
	}

	public String getTeamMark() {
		return teamMark;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getTime() {
		return time;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public void setTeamMark(String teamMark) {
		this.teamMark = teamMark;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getEnter() {
		return enter;
	}

	public void setEnter(String enter) {
		this.enter = enter;
	}

	public String getAttack() {
		return attack;
	}

	public void setAttack(String attack) {
		this.attack = attack;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public String getAge() {
		return age;
	}

	public String getJs() {
		return js;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public String getSelect() {
		return select;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

}
