/*
 * Upload payload whose image list starts empty, while logistList stays null until assigned.
 */
package com.lormetro.bean;

import java.util.ArrayList;

public class DeliverUploadBean {
	public String id;
	public String details;
	public ArrayList<LogistBean> logistList;
	public ArrayList<CImageBean> cImage = new ArrayList<CImageBean>();
}
