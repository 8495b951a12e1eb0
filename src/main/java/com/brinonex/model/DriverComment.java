/*
 * One comment on an order, with phone number and timestamp text.
 */
package com.brinonex.model;

public class DriverComment {
	
	public String orderID = "";
	public String phoneNumber = "";
	public String comment = "";
	public String commentTimestamp = "";
}
