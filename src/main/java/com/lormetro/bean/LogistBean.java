/*
 * Serializable shipment record of six Strings and an int type. Its toString gives a single
 * bracketed line with every field.
 */
package com.lormetro.bean;

import java.io.Serializable;

public class LogistBean implements Serializable {
	public String companyName;
	public String expressNo;
	public String deliveryTime;
	public String arriveTime;
	public String startCity;
	public String endCity;
	public int expressType;

	@Override
	public String toString() {
		// String concatenation prints unset fields as the text null, so a fresh bean gives
		// companyName=null and so on, ending with expressType=0].
		return "[companyName=" + companyName + ", expressNo=" + expressNo
				+ ", deliveryTime=" + deliveryTime + ", arriveTime="
				+ arriveTime + ", startCity=" + startCity + ", endCity="
				+ endCity + ", expressType=" + expressType + "]";
	}
}
