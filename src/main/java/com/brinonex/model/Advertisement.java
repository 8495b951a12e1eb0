/*
 * Plain data holder for one advertisement: contact details, image and QR code paths, region, sort
 * order, hidden flag and map coordinates.
 */
package com.brinonex.model;

public class Advertisement {
	
	public static enum ISHIDDEN
	{
		AD_NOT_HIDDEN, AD_HIDDEN,
	}

	public String advertisementID;
	public String name;
	public String phoneNumber;
	public String websiteLink;
	public String picPath;
	public int sortOrder;
	public String address;
	public String qrcodePath;
	public int regionID;
	public int is_hidden;
	public double latitude;
	public double longitude;
	public String description;
	

	
}
