/*
 * Success and failure callbacks for loading prices, loading coupons and applying a coupon, which
 * yields an amount.
 */
package com.brinonex.listener;

public interface PriceListener {
	public void getPriceListSuccess();
	public void getCouponListSuccess();
	public void applyCouponSuccess(String amount);
	
	public void getPriceListFail(String err);
	public void getCouponListFail(String err);
	public void applyCouponFail(String err);
}
