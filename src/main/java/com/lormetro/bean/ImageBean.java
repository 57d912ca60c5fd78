/*
 * Serializable pair of a list of image strings and an int position that defaults to 0.
 */
package com.lormetro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageBean implements Serializable {
	public ArrayList<String> imageList;
	public int position;
}
