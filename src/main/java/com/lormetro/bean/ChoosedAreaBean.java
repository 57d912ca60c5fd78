/*
 * Holds two name strings with no behaviour, each null until set.
 */
package com.lormetro.bean;

public class ChoosedAreaBean {
	public String bigName;
	public String littleName;
}
