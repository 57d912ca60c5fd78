/*
 * Holds four int edge values set in one constructor call. The argument order is top, left, right,
 * bottom, not the clockwise order, and the fields stay public and mutable after construction.
 */
package com.lormetro.bean;

public class PagerDesc {
	public int top;
	public int left;
	public int right;
	public int bottom;
	
	public PagerDesc(int top, int left, int right, int bottom) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
	}
}
