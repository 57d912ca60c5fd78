/*
 * Upload payload of five strings plus an image list that starts empty, so callers can add images
 * without a null check.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class BreedUploadBean {
	public String type;
	public String pNumber;
	public String title;
	public String ptUserId;
	public String ptOrderId;
	public ArrayList<CImageBean> cImage = new ArrayList<CImageBean>();
}
