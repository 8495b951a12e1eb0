/*
 * Mutable coupon record; every string field starts empty rather than null, and the int fields
 * start at zero.
 */
package com.brinonex.model;

public class Coupon {
	public String couponID = "";
	public String description = "";
	public String discountAmount = "";

	public String expiryDate = "";
	public int enabled = 0;
	
	public String orderId = "";

	//Bitmap file in local path.
	public String imageLocalPath = "";
	public int imageLocalResourceId;
}
