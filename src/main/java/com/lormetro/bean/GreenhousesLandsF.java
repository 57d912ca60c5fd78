/*
 * Describes a nested shape: a header with a count and two strings, then a list of greenhouses.
 * Each greenhouse lists products, and each product lists lands. Every level is a non-static inner
 * class with public fields and no behaviour, so the only rules are Java defaults: Strings and
 * lists start null and ints start at 0.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class GreenhousesLandsF {
	/**
	 * Kept as a String, so any arithmetic needs parsing first, for example
	 * Integer.parseInt(totalNum), which throws on null or non-numeric text.
	 */
	public String totalNum;
	public String AppKey;
	public String accessToken;
	public ArrayList<GreenhousesLands> greenhousesLands;
	public class GreenhousesLands {
		public String id;
		public String ghName;
		public ArrayList<FarmProductLogic> farmProductLogic;
		public String playUrl;
		public String bannerurl;
		public class FarmProductLogic {
			public String name;
			public String sqname;
			public String price;
			public String status;
			public String plantnumber;
			public String uId;
			public String label;
			public String pId;
			public String detail;
			public String gId;
			public String area;
			public String operation;
			public String delivernumber;
			public ArrayList<FarmGreenhousesLandLogics> farmGreenhousesLandLogics;
			/**
			 * This class sits three inner-class levels deep, so hand construction chains outer.new
			 * GreenhousesLands(), then that.new FarmProductLogic(), then that.new
			 * FarmGreenhousesLandLogics().
			 */
			public class FarmGreenhousesLandLogics {
				public String id;
				public String greenhousesId;
				public String landName;
				public String usableLimit;
				public String landNumber;
				public String merchantId;
				public String marketPrice;
				public String useLimit;
				public String landPrice;
				public String ghName;
				/**
				 * landStatus and watermark are ints that read 0 when unset, unlike the surrounding
				 * String fields, which read null.
				 */
				public int landStatus;
				public String playUrl;
				public String title1;
				public String vId;
				public String title2;
				public String uRealname;
				public String verson;
				public String createTime;
				public int watermark;
			}
		}
	}
}
