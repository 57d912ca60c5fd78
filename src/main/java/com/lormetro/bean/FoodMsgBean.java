/*
 * Groups one plant-details record with a list of growth entries, and each growth entry holds its
 * own list of file records. The three nested classes implement Serializable and the outer class
 * does not. They are non-static inner classes, so an instance can only be created through an
 * enclosing object. Numeric-looking values such as prices and counts are kept as Strings, while
 * GrowthDetails.type is an int that defaults to 0.
 */
package com.lormetro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodMsgBean {
	public PlantsDetails plantsDetails;
	/**
	 * Creating one by hand needs a FoodMsgBean, as in bean.new PlantsDetails().
	 */
	public class PlantsDetails implements Serializable {
		public String id;
		public String plantsPrice;
		public String sowtime;
		public String pnumber;
		public String orderId;
		public String plantsUrl;
		public String growthCycle;
		public String snumber;
		public String expecttime1;
		public String fglname;
		public String isonsale;
		public String plantsDescribe;
		public String plantsName;
		public String earlyripe;
		public String expecttime2;
		public String fgname;
		public String species;
		public String plantsStatus;
		public String lateripe;
		public String szbfb;
	}
	public ArrayList<GrowthDetails> growthDetails;
	public class GrowthDetails implements Serializable {
		public String id;
		public int type;
		public ArrayList<FarmPlantingMsgFile> farmPlantingMsgFile;
		public String ptUserId;
		public String pNumber;
		public String farmername;
		public String title;
		public String remark;
		public String ptOrderId;
		public String createTime;
		/**
		 * Nested two levels deep, so hand construction needs a GrowthDetails instance, which in
		 * turn needs a FoodMsgBean.
		 */
		public class FarmPlantingMsgFile implements Serializable {
			public String id;
			public String ptMsgId;
			public String fileUrl;
			/**
			 * Primitive flag that starts false for each file record.
			 */
			public boolean isChecked;
		}
	}
}
