/*
 * Groups a boolean flag, which starts false, with two Strings.
 */
package com.lormetro.bean;

public class ApplyUploadBean {
	public boolean flag;
	public String msg;
	public String agApplyforId;
}
