/*
 * Upload payload of three strings and an image list that starts empty.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class PickUploadBean {
	public String id;
	public String title;
	public String pNumber;
	public ArrayList<CImageBean> cImage = new ArrayList<CImageBean>();
}
