/*
 * Lists DriverCompany objects as rows with a name, an address and a call button. On every bind,
 * each row's button gets its row position as its tag. The click listener set once at inflation
 * reads that tag back and looks the company up in the list. It then stores the company's phone
 * number on the DriverCompanyManager singleton and, after that, asks the manager to make a call
 * request with the company ID.
 */
package com.brinonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.manager.DriverCompanyManager;
import com.brinonex.model.DriverCompany;

import java.util.ArrayList;

public class DriverCompanyItemAdapter extends BaseAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater = null;

	private Context currentContext = null;

	private ArrayList<DriverCompany> itemList = null;

	public DriverCompanyItemAdapter(final Context current_Context,
			final ArrayList<DriverCompany> in_ItemList) {
		super();

		itemList = in_ItemList;
		currentContext = current_Context;
		inflater = LayoutInflater.from(currentContext);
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
	public View getView(final int position, final View in_Inflater,
			final ViewGroup parent) {
		View inflater = in_Inflater;
		DriverCompanyItem _holder = null;

		if (inflater == null) {
			inflater = this.inflater.inflate(R.layout.driver_company_listitem,
					null);

			_holder = new DriverCompanyItem();

			_holder.txtDriverCompanyName = (TextView) inflater
					.findViewById(R.id.txtCompanyName);

			_holder.txtDriverCompanyNameValue = (TextView) inflater
					.findViewById(R.id.txtCompanyNameValue);

			_holder.txtDirverCompanyAddress = (TextView) inflater
					.findViewById(R.id.txtCompanyAddress);

			_holder.txtDriverCompanyAddressValue = (TextView) inflater
					.findViewById(R.id.txtCompanyAddressValue);

			_holder.btnCall = (Button) inflater.findViewById(R.id.btnCall);
			
			// The listener is attached only when the row is first inflated. A recycled row shows
			// different companies over time, so the listener reads the position from the button's
			// tag and does not capture it.
			_holder.btnCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the Integer set at the end of getView, so it names the company
					// the row currently shows.
					int index = (Integer) v.getTag();
					
					DriverCompany dc = itemList.get(index);
					// The phone number is stored on the manager before the call request is made.
					DriverCompanyManager.getInstance().currentCompanyPhoneNumber = dc.phoneNumber;
					DriverCompanyManager.getInstance().callToDriverCompanyRequest(dc.companyID);
				}
			});
			
			inflater.setTag(_holder);
		} else {
			_holder = (DriverCompanyItem) inflater.getTag();
		}

		final DriverCompany driverCompany = itemList.get(position);

		_holder.txtDriverCompanyNameValue.setText(driverCompany.companyName);
		_holder.txtDriverCompanyAddressValue.setText(driverCompany.address);
		// The tag is refreshed on every bind, including recycled rows, so a click maps to the
		// company now shown.
		_holder.btnCall.setTag(position);
		
		return inflater;
	}

	@Override
	public void onClick(final View v) {

	}

	/**
	 * Holder for the row's label views, value views and call button.
	 */
	private class DriverCompanyItem {
		public TextView txtDriverCompanyName;
		public TextView txtDriverCompanyNameValue;
		public TextView txtDirverCompanyAddress;
		public TextView txtDriverCompanyAddressValue;
		public Button btnCall;
	}
}
