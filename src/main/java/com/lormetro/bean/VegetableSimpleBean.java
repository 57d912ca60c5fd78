/*
 * Holds an id and a name plus a list of Foo entries that starts empty. Foo is a static nested
 * class, so it can be built with new VegetableSimpleBean.Foo() without an outer instance.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class VegetableSimpleBean {
	public String id1;
	public String kname1;
	public ArrayList<Foo> foos = new ArrayList<Foo>();

	public static class Foo {
		public String id2;
		public String kname2;
		public String knum;
		public String kprice;

		@Override
		public String toString() {
			// Prints all four Foo fields; unset ones appear as null.
			return "Foo[id2=" + id2 + ",kname2=" + kname2 + ",knum=" + knum
					+ ",kprice=" + kprice + "]";
		}
	}

	@Override
	public String toString() {
		// Uses the short prefix Vsb and prints foos through each Foo's toString, so a fresh bean
		// with id1 set to 1 gives Vsb[id1=1,kname1=null,foos=[]].
		return "Vsb[id1=" + id1 + ",kname1=" + kname1 + ",foos=" + foos + "]";
	}
}
