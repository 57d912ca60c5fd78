/*
 * Mutable record of one area with a nested list of land entries. Both levels carry an isChecked
 * flag that starts false, so selection can be tracked separately for each area and each land.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class AreaBean {
	public String id;
	public int ghStatus;
	public String ghName;
	public String remark;
	public ArrayList<FarmGreenhousesLands> farmGreenhousesLandLogics;
	public boolean isChecked = false;
	/**
	 * This is a non-static inner class, so hand-built instances need an enclosing AreaBean, for
	 * example area.new FarmGreenhousesLands().
	 */
	public class FarmGreenhousesLands {
		public String id;
		public String greenhousesId;
		public String landName;
		public String usableLimit;
		public String landNumber;
		public String merchantId;
		public String marketPrice;
		public String useLimit;
		public String  landPrice;
		public String ghName;
		public int landStatus;
		public boolean isChecked = false;
	}
}
