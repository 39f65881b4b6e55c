package com.jallezo;

/**
 * One search result: dish path (id), name, main ingredients, features and method.
 */
public class InfoBean
{
	public String id="";
	public String menuName="";
	public String material="";
	public String features="";
	public String msg="";
}
