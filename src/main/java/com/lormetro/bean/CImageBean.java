/*
 * Holds one image's raw bytes with its MIME type and name.
 */
package com.lormetro.bean;

public class CImageBean {
	public byte[] bytes;
	public String mime;
	public String name;
}
