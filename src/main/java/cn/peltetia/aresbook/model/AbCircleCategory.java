/*
 * Groups circles under a named category; the circle list is held by reference and the getter
 * returns that same object, so changes made through it change this category.
 */
package cn.peltetia.aresbook.model;

import java.util.List;

/**
 * A category of circles with the circles it holds.
 */
public class AbCircleCategory {
	private String name;
	private int circleNum;
	/**
	 * Null until setAbCircleList is called.
	 */
	private List<AbCircle> abCircleList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCircleNum(int circleNum) {
		this.circleNum = circleNum;
	}

	public List<AbCircle> getAbCircleList() {
		return abCircleList;
	}

	public void setAbCircleList(List<AbCircle> abCircleList) {
		this.abCircleList = abCircleList;
	}
}
