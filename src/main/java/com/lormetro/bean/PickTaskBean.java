/*
 * Task record of String fields plus one nested address object, with no logic beyond the address's
 * toString. The address is a non-static inner class, so creating one needs an enclosing
 * PickTaskBean.
 */
package com.lormetro.bean;

public class PickTaskBean {
	public String id;
	public String farmerId;
	public String poId;
	public String pNumber;
	public String preTime;
	public String tdnickname;
	public String playurl;
	public String fglname;
	public String plantsname;
	public String realTime;
	public String bCreatetime;
	public String taskTime;
	public String fgname;
	public String bStatus;
	public String wId;
	public String rNumber;
	public String taskDetailLogic;
	public UserAddress userAddress;
	public class UserAddress {
		public String id;
		public String consignee;
		public String lid;
		public String receivingArea;
		public String createTime;
		public String isdefault;
		public String updateTime;
		public String zipcode;
		public String phone;
		public String status;
		public String address;
		public String wid;
		
		@Override
		public String toString() {
			// Joins consignee, phone, address and id with hyphens. A null part prints as null:
			// consignee A, phone 1, no address and id 7 give A-1-null-7.
			return this.consignee+"-"+this.phone+"-"+this.address+"-"+this.id;
		}
	}
}
