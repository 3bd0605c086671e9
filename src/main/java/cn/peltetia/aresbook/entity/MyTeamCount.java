/*
 * Pairs a status string with an int count in two public fields.
 */
package cn.peltetia.aresbook.entity;

public class MyTeamCount {
	public String status;
	public int data;
}
