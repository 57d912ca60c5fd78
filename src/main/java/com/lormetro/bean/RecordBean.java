/*
 * Holds five String fields with no behaviour, each null until assigned.
 */
package com.lormetro.bean;

public class RecordBean {
	public String plantsname;
	public String createTime;
	public String number;
	public String ghname;
	public String landname;
}
