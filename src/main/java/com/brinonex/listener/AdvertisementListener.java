/*
 * Callbacks reporting whether the advertisement list loaded or failed, with an error text.
 */
package com.brinonex.listener;

public interface AdvertisementListener {
	void getAllADSuccess();
	void getAllADFail(String err);
}
