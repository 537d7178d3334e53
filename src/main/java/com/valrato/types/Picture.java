/*
 * Plain holder of two strings, path and video, with no parsing or behavior of its own.
 */
package com.valrato.types;

public class Picture {

	public String path;
	public String video;
	
	public Picture(){}
}
