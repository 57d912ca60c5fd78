/*
 * Plain holder of six public String fields, each null until assigned.
 */
package com.lormetro.bean;

public class AddressBean {
	public String id;
	public String name;
	public String remark;
	public String state;
	public String type;
	public String price;
}
