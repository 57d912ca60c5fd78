/*
 * Pairs a list of work types with a single task record, with no behaviour. All fields are public
 * and mutable; String fields start null and primitives start at their defaults.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class BreedBean {
	public ArrayList<WorkTypes> workTypes;
	public FosterTask fosterTask;
	/**
	 * As a non-static inner class, each instance needs an existing BreedBean to be created.
	 */
	public class WorkTypes {
		public int id;
		public String name;
		public String status;
		public String remark;
		/**
		 * Primitive flag that starts false, unlike the String fields, which start null.
		 */
		public boolean isChoosed;
	}
	public class FosterTask {
		public String number;
		/**
		 * This is a separate field from pnumber below, because Java field names are
		 * case-sensitive.
		 */
		public String pNumber;
		public String tradeno;
		public String createTime;
		public String updateTime;
		public String remark;
		public String fpid; 
		public String tdnickname; 
		public String id;
		public String fglid;
		public String wId;
		public String farmUserAddress; 
		public String pnumber;
		public String sowTime;
		public String plantsStatus;
		public String plantingUserId;
		public String landId;
		public String landname;
		/**
		 * Boxed Double, so it can hold null; unboxing a null into a double throws
		 * NullPointerException.
		 */
		public Double szbfb;
		public String psid;
		public String plantingAmount;
		public String harvestTime;
		public String growthcycle;
		public String plantsname;
		public String greenhouses;
		public String pretime;
		public String ghname;
		public String fgid;
		public String plantsId;
		public String choosed;
	}
}
