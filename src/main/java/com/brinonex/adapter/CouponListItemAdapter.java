/*
 * Binds Coupon objects to rows showing a coupon picture, an arrow and a coloured description. The
 * coupon's discountAmount string is parsed to an int and mapped to local drawables, a string
 * resource and a text colour; only the amounts 5 and 10 are mapped. The chosen image id is written
 * back onto the coupon, so binding a row also changes the model object. Views are cached in a
 * CouponItem holder tagged on the row.
 */
package com.brinonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.image_loader.ImageLoader;
import com.brinonex.model.Coupon;

import java.util.ArrayList;

public class CouponListItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private Context currentContext = null;

	private ArrayList<Coupon> itemList = null;

	public CouponListItemAdapter(final Context current_Context,
			final ArrayList<Coupon> in_ItemList) {
		super();

		itemList = in_ItemList;
		currentContext = current_Context;
		inflater = LayoutInflater.from(currentContext);
		
		imageLoader = ImageLoader.getInstance(currentContext);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(final int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are the row's place in the list.
		return position;
	}

	private ImageLoader imageLoader; 
	
	@Override
	public View getView(final int position, final View in_Inflater,
			final ViewGroup parent) {
		View inflater = in_Inflater;
		CouponItem _holder = null;

		if (inflater == null) {
			inflater = this.inflater.inflate(R.layout.coupon_listitem, null);

			currentContext.getResources();

			_holder = new CouponItem();

			_holder.couponImageView = (ImageView) inflater
					.findViewById(R.id.couponImageView);
			
			_holder.arrowImageView = (ImageView) inflater
					.findViewById(R.id.arrowImageView);
			
			_holder.couponTextView = (TextView) inflater
					.findViewById(R.id.couponTextView);
			
			inflater.setTag(_holder);

		} else {
			_holder = (CouponItem) inflater.getTag();
		}

		final Coupon coupon = itemList.get(position);

		// discountAmount must hold a plain integer string; parseInt throws NumberFormatException
		// on null, empty or non-numeric text such as "5.0".
		int discountAmount = Integer.parseInt(coupon.discountAmount);
		
		// -1 marks that no image is mapped; it stays -1 for any amount other than 5 or 10, for
		// example 20.
		int imageResouceId = -1;
		int arrowResourceId = -1;
		String couponDescription = "";
		// 0 is only a starting value; a colour is applied only for the mapped amounts.
		int couponTextColor = 0;
		
		switch (discountAmount) {
		case 5: 
			imageResouceId = R.drawable.coupon_05;
			arrowResourceId = R.drawable.arrow_green;
			couponDescription = currentContext.getResources().getString(R.string.coupon_5);
			couponTextColor = currentContext.getResources().getColor(com.google.android.gms.R.color.coupon_text_green);
			
			break;
		case 10:
			imageResouceId = R.drawable.coupon_10;
			arrowResourceId = R.drawable.arrow_blue;
			couponDescription = currentContext.getResources().getString(R.string.coupon_10);
			couponTextColor = currentContext.getResources().getColor(com.google.android.gms.R.color.coupon_text_blue);
			break;
		}
		
		// Each bind overwrites imageLocalResourceId with the value mapped from discountAmount, or
		// with -1 when the amount is unmapped.
		coupon.imageLocalResourceId = imageResouceId;
		
		// For an unmapped amount the image, arrow and text are cleared, so a recycled row shows
		// nothing of the coupon it last showed.
		if (coupon.imageLocalResourceId != -1) {
			_holder.couponImageView.setImageResource(coupon.imageLocalResourceId);
			_holder.arrowImageView.setImageResource(arrowResourceId);
			_holder.couponTextView.setText(couponDescription);
			_holder.couponTextView.setTextColor(couponTextColor);
		} else {
			_holder.couponImageView.setImageDrawable(null);
			_holder.arrowImageView.setImageDrawable(null);
			// The text colour is not reset here, so it stays as a previous bind left it on this
			// recycled row.
			_holder.couponTextView.setText(couponDescription);
		}
		return inflater;
	}

	/**
	 * Holder caching the coupon picture, the arrow and the description view of one row.
	 */
	private class CouponItem {
		public ImageView couponImageView;
		public ImageView arrowImageView;
		public TextView couponTextView;
	}
}
