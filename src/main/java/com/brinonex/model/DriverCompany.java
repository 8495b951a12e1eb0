/*
 * Company record of ID, name, phoneNumber, wechatID and address strings, all starting null.
 */
package com.brinonex.model;

public class DriverCompany {
	
	public String companyID;
	public String companyName;
	public String phoneNumber;
	public String wechatID;
	public String address;

}
