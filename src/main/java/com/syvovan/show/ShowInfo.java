/*
 * Plain holder for one show entry's text fields, each defaulting to an empty string.
 */
package com.syvovan.show;

public class ShowInfo{
	public String previewImg="";
	public String desc="";
	public String title="";
	public String type="";
	public String author="";
	public String path="";
}
