/*
 * Order record tying an order to a driver; orderID starts as "10", driverID as "1", driver as null
 * and state as zero.
 */
package com.brinonex.model;

public class Record {
	
	public static enum STATE
	{
		ORDER_WAITING, ORDER_REJECT, ORDER_ACCEPT, ORDER_COMPLETE, ORDER_CANCELING, ORDER_CANCELED, ORDER_CHECK_VEHICLE, 
	}
	
	public String orderID = "10";
	public String driverID = "1";
	public String orderTime = "";
	public String startingPoint = "";
	public Driver driver = null;
	public int state = 0;

}
