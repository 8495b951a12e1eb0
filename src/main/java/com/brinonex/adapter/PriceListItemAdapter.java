/*
 * Binds Price objects to table-like rows showing a time range and a price. Rows are inflated once,
 * with their views cached in a PriceItem holder. Each bind picks the background from the row's
 * place: a bottom drawable for the last row and a middle one for the others. It then trims the
 * start and end times to five characters and puts a unit string before the price.
 */
package com.brinonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.LandingActivity;
import com.brinonex.image_loader.ImageLoader;
import com.brinonex.model.Price;

import java.util.ArrayList;

public class PriceListItemAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater = null;
	
	private Context currentContext = null;
	
	private ArrayList<Price> itemList = null;
	
	public PriceListItemAdapter(final Context current_Context, final ArrayList<Price> in_ItemList) {
		super();
		
		itemList = in_ItemList;
		currentContext = current_Context;
		inflater = LayoutInflater.from(currentContext);
		
		imageLoader = ImageLoader.getInstance(currentContext);
	}

	private ImageLoader imageLoader;
	
	@Override
	public View getView(final int position, final View in_Inflater, final ViewGroup parent) {
		View inflater = in_Inflater;
		PriceItem _holder = null;
		
		if(inflater == null){
			inflater = this.inflater.inflate(R.layout.price_listitem, null);
			
			_holder = new PriceItem();

			_holder.layout = (RelativeLayout) inflater.findViewById(R.id.rowLayout);
			
			_holder.txtTime = (TextView) inflater.findViewById(R.id.txtTime);
			_holder.txtPrice = (TextView) inflater.findViewById(R.id.txtPrice);
			
			inflater.setTag(_holder);
		}
		else{
			_holder = (PriceItem) inflater.getTag();
		}
		
		final Price price = itemList.get(position);
		
		// Last row gets the bottom table background
		if(position == itemList.size() - 1){
			// The background is set in both branches because a recycled row may have been the last
			// row before.
			_holder.layout.setBackgroundResource(R.drawable.table_bottom);
		}
		else{
			_holder.layout.setBackgroundResource(R.drawable.table_middle);
		}
		
		// substring(0, 5) keeps the first five characters, for example 08:30:00 becomes 08:30; a
		// time shorter than five characters throws StringIndexOutOfBoundsException.
		String startTime = price.startTime.substring(0, 5);
		String endTime = price.endTime.substring(0, 5);
		_holder.txtTime.setText(startTime + " - " + endTime);
		// The unit string comes directly before the price, with no space and no number formatting.
		_holder.txtPrice.setText(currentContext.getString(R.string.unit) + price.price);
		
		return inflater;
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

	@Override
	public void onClick(final View v) {
		// Expects the clicked view's tag to be an Integer row position and the context to be a
		// LandingActivity; otherwise a cast fails.
		final int position = (Integer) v.getTag();
	
		LandingActivity currentActivity = (LandingActivity)currentContext;
		
		Price price = itemList.get(position);
	}

	/**
	 * Holder caching the row layout, whose background changes, and its two text views.
	 */
	private class PriceItem {
		public RelativeLayout layout;
		public TextView txtTime;
		public TextView txtPrice;
	}
}
