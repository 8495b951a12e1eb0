/*
 * Callbacks telling whether a detected region or city is inside the service area.
 */
package com.brinonex.listener;

public interface LocationManagerListener {
	public void detectRegionSuccess(Boolean isServiceArea);
	public void detectRegionFail(String err);
	
	public void detectCitySuccess(Boolean isServiceArea);
	public void detectCityFail(String err);	
}
