/*
 * Holds an id, an int pnumber that defaults to 0, and an icon string.
 */
package com.lormetro.bean;

public class SmallVaIconBean {
	public String id;
	public int pnumber;
	public String plantsIcon;
}
