/*
 * Aggregates one land record, three lists, and a list of cycles in which each cycle carries its
 * own plant list. The outer toString delegates to the land record's and the plant entries' own
 * toString. It prints only the identifiers, the land record and farmPlantsLogics, so notPlantings,
 * plantsCycles and plantsVegetable never appear in its output. All inner classes except none here
 * are non-static, so each needs an enclosing Vegetable to be created.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class Vegetable {
	public String id;
	public String landOrderId;
	public String landId;
	public String landNickname;
	public String ghName;
	public Greenhouseland greenhouseland;
	public ArrayList<FarmPlantsLogics> farmPlantsLogics;
	public String uid;
	public String loginid;
	/**
	 * Uses the same element type as farmPlantsLogics but is a separate list, and the outer
	 * toString does not print it.
	 */
	public ArrayList<FarmPlantsLogics> notPlantings;
	public ArrayList<PlantsCycles> plantsCycles;
	public ArrayList<SmallVaIconBean> plantsVegetable;

	public class Greenhouseland {
		public String id;
		public String landNumber;
		public String landName;
		public String merchantId;
		public String greenhousesId;
		public String marketPrice;
		public String landPrice;
		/**
		 * The two limits are ints that read 0 when unset, whereas the prices and landStatus are
		 * Strings.
		 */
		public int useLimit;
		public int usableLimit;
		public String landStatus;

		@Override
		public String toString() {
			// Prints every field of the land record, with null Strings shown as null and unset
			// ints as 0.
			return "Greenhouseland[id=" + id + ",landNumber=" + landNumber
					+ ",landName=" + landName + ",merchantId=" + merchantId
					+ ",greenhousesId=" + greenhousesId + ",marketPrice="
					+ marketPrice + ",landPrice=" + landPrice + ",useLimit="
					+ useLimit + ",usableLimit=" + usableLimit
					+ ",landStatus=" + landStatus + "]";
		}
	}

	public class FarmPlantsLogics {
		public String id;
		public String plantsName;
		public String species;
		public String isonsale;
		public String growthCycle;
		public String plantsPrice;
		public String orderId;
		public String plantsDescribe;
		public String plantsIcon;
		public String plantsUrl;
		public String earlyripe;
		public String lateripe;
		public int type;
		public String cycleId;
		/**
		 * Starts explicitly at 0, which matches Java's default; unlike type, it is included in
		 * toString.
		 */
		public int count = 0;
		public String timeDescribe;

		@Override
		public String toString() {
			// Omits plantsIcon, type, cycleId and timeDescribe, so two entries that differ only in
			// those fields print identically.
			return "FarmPlantsLogics[id=" + id + ",plantsName=" + plantsName
					+ ",species=" + species + ",isonsale=" + isonsale
					+ ",growthCycle=" + growthCycle + ",plantsPrice="
					+ plantsPrice + ",orderId=" + orderId
					+ ", plantsDescribe=" + plantsDescribe + ",plantsUrl="
					+ plantsUrl + ",earlyripe=" + earlyripe + ",lateripe="
					+ lateripe + ",count=" + count + "]";
		}
	}

	/**
	 * Groups plant entries under one time description, while each entry also has its own
	 * timeDescribe field.
	 */
	public class PlantsCycles {
		public String id;
		public ArrayList<FarmPlantsLogics> farmPlantsLogics;
		public String timeDescribe;
	}

	@Override
	public String toString() {
		// ArrayList.toString renders farmPlantsLogics as [a, b] using each entry's toString. A
		// null list or land record prints as null, giving for example
		// greenhouseland=null,farmPlantsLogics=[] for a land-less bean with an empty list.
		return "Vegetable[id=" + id + ",landOrderId=" + landOrderId
				+ ",landId=" + landId + ",landNickname=" + landNickname
				+ ",ghName=" + ghName + ",greenhouseland=" + greenhouseland
				+ ",farmPlantsLogics=" + farmPlantsLogics + ",uid=" + uid
				+ ",loginid=" + loginid + "]";
	}
}
