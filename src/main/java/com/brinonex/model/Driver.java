/*
 * Mutable driver record holding profile text, phone, status flags, position, credit, distance,
 * rating and comments; strings start empty and numbers start at zero.
 */
package com.brinonex.model;

import java.util.ArrayList;

public class Driver {
	
	public static enum SUSPENDED
	{
		DRIVER_NOT_SUSPENDED, DRIVER_SUSPENDED,
	}
	
	public static enum STATE
	{
		DRIVER_FREE, DRIVER_BUSY,
	}
	
	public static enum ONLINE
	{
		DRIVER_ONLINE, DRIVER_OFFLINE,
	}
	
	public String driverID = "";
	public String name = "";
	public String photo = "";
	public String licenseNumber = "";
	public String experienceYear = "";
	public String completedOrder = "";
	public String homeTown = "";
	
	public String phoneNumber = "";
	/**
	 * These flags are plain ints, so nothing here limits them to the nested enums' ordinals 0 and
	 * 1.
	 */
	public int isOnline = 0;
	public int suspended = 0;
	public int state = 0;
	
	public double longitude = 0;
	public double latitude = 0;
	
	public int creditBalance = 0;
	public double distance = 0;
	public int numberOfStars = 0;
	
	/**
	 * Stays null until assigned.
	 */
	public ArrayList<DriverComment> commentList;
	
	public String companyName = "";
}
