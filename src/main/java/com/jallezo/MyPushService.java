/*
 * Declares a public class with no fields or methods.
 */
package com.jallezo;


	public class MyPushService {
		
	}
