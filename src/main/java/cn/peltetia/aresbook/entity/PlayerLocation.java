package cn.peltetia.aresbook.entity;

/**
 * One slot of a formation on the pitch: its number ("1".."11", the button tag), where it stands
 * (x, y as laid out by MyRelativeLayout) and its role mark ("GK", "DC", "MR", "FC", ...).
 */
public class PlayerLocation {
	private String position;
	private int x;
	private int y;
	private String mark;

	public PlayerLocation(String position, int x, int y, String mark) {
		this.position = position;
		this.x = x;
		this.y = y;
		this.mark = mark;
	}

	public String getPosition() {
		return position;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getMark() {
		return mark;
	}
}
