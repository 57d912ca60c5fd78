/*
 * Flat record of String fields plus one int type, with no behaviour. String fields start null and
 * type starts at 0.
 */
package com.lormetro.bean;

public class CollectRecord {
	public String id;
	public String farmerId;
	public String poId;
	public String pNumber;
	public String preTime;
	public String realTime;
	public String tdnickname;
	public String playurl;
	public String fglname;
	public String plantsname;
	public String bCreatetime;
	public String wId;
	public String rNumber;
	public String taskDetailLogic;
	public String taskTime;
	public String fgname;
	public String userAddress;
	public String bStatus;
	public int type;
}
