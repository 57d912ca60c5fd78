/*
 * Land record holding a camera object and a list of order entries, both inner classes that need an
 * enclosing ReceiveFoodBean. int fields default to 0 and String fields default to null.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class ReceiveFoodBean {
	public String id;
	public int landStatus;
	public String landName;
	public String landNumber;
	public String greenhousesId;
	public String usableLimit;
	public String ghName;
	public String merchantId;
	public String marketPrice;
	public String useLimit;
	public String landPrice;
	public String tdnickname;
	public String playUrl;
	public int type;
	public Camera camera;
	public ArrayList<FarmPlantingOrderLogic> farmPlantingOrderLogic;
	public class FarmPlantingOrderLogic {
		public String growthCycle;
		public String plantsUrl;
		public String id;
		public String plantsName;
		public String lateripe;
		public String orderId;
		public String isonsale;
		public String fglid;
		public String fpid;
		/**
		 * Boxed Double that may be null; unboxing a null value throws NullPointerException.
		 */
		public Double szbfb;
		public String plantsDescribe;
		public String species;
		/**
		 * pNumber, plantsStatus and type are primitive ints here, so an absent value reads as 0
		 * rather than null.
		 */
		public int pNumber;
		public int plantsStatus;
		public String plantsPrice;
		public String earlyripe;
		public String plantsname;
		public int type;
		/**
		 * Primitive flag that starts false for every entry.
		 */
		public boolean isChoosed;
	}
	/**
	 * Holds only a play URL, which is separate from the outer bean's own playUrl field.
	 */
	public class Camera {
		public String playUrl;
	}
}
