/*
 * One price for a time span; times and price are kept as strings.
 */
package com.brinonex.model;

public class Price {
	public String startTime;
	public String endTime;
	public String price;
}
