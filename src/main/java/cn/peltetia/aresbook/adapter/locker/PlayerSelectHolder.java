/*
 * Holds one player row of a selection list: a checked flag, the player's number, name, position,
 * attack and score as text, an id and a head image. Every field except id and headImg is public,
 * and name, position, attack and score have setters but no getters, so callers read those fields
 * directly.
 */
package cn.peltetia.aresbook.adapter.locker;

/**
 * A team player in the tactics roll call; checked means picked for the tactic.
 */
public class PlayerSelectHolder {

	public boolean checked;
	public String number;
	public String name;
	public String position;
	public String attack;
	public String score;
	private long id;
	private String headImg;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setAttack(String attack) {
		this.attack = attack;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
