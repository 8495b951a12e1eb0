/*
 * Binds a list of Record objects to the rows of an adapter-backed list. getView inflates
 * record_listitem only for new rows and keeps their child views in a RecordItem holder stored as
 * the row's tag. On every call it writes the record's order time, starting point, driver name and
 * state label, then passes the driver photo to the ImageLoader. getCount, getItem and getItemId
 * all read the same itemList by position; the constructor keeps the caller's list reference rather
 * than its own copy.
 */
package com.brinonex.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.LandingActivity;
import com.brinonex.image_loader.DownloadBitmap;
import com.brinonex.image_loader.ImageLoader;
import com.brinonex.model.Record;

import java.util.ArrayList;

public class RecordListItemAdapter  extends BaseAdapter implements View.OnClickListener{
	private Context 			currentContext = null;
	private LayoutInflater 		inflater = null;
	private ArrayList<Record> 	itemList = null;	

	/**
	 * Obtained once in the constructor and reused for every row's photo request.
	 */
	private ImageLoader imageLoader; 	
	
	public RecordListItemAdapter(Context context, ArrayList<Record> itemList){
	    this.itemList = itemList;
	    this.currentContext = context;
	    inflater = LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance(context);		
	}  
	 
	public View getView(int position, View convertView, ViewGroup parent) {	
		RecordItem recordItem;	
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; recycled rows take the holder back from their tag and skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.record_listitem, null); 	
			
		    // Converts 70 dp to pixels for the current screen, truncated by the int cast: at
		    // density 2.0 that is 140 px, at 1.5 it is 105 px. The photo is then forced to this
		    // square size.
		    int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, currentContext.getResources().getDisplayMetrics());
			
			recordItem = new RecordItem();	
			
			// Initialization 
			recordItem.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);	 
			recordItem.imgPhoto.getLayoutParams().height = p;
			recordItem.imgPhoto.getLayoutParams().width = p;
			
			// These two label views are kept in the holder but never rewritten per row; only the
			// value views below change with the record.
			recordItem.txtOrderTime = (TextView) convertView.findViewById(R.id.txtOrderTime);	
			recordItem.txtStartingPoint = (TextView) convertView.findViewById(R.id.txtStartingPoint);	
			
			recordItem.txtOrderTimeValue = (TextView) convertView.findViewById(R.id.txtOrderTimeValue);	
			recordItem.txtStartingPointValue = (TextView) convertView.findViewById(R.id.txtStartingPointValue);	
		
			recordItem.txtNameValue = (TextView) convertView.findViewById(R.id.txtNameValue);
			recordItem.txtStateValue = (TextView) convertView.findViewById(R.id.txtStateValue);
					
			convertView.setTag(recordItem);
		} else {	    
			recordItem = (RecordItem) convertView.getTag();
	    }	
		
		Record record = itemList.get(position);
		
		recordItem.txtOrderTimeValue.setText(record.orderTime);
		recordItem.txtStartingPointValue.setText(record.startingPoint);
		recordItem.txtNameValue.setText(record.driver.name);	
		
		// state holds the ordinal of a Record.STATE constant, so each branch compares against
		// ordinal() and picks the matching string, state0 through state6 in that order; for
		// example ORDER_ACCEPT selects state2.
		if(record.state == Record.STATE.ORDER_WAITING.ordinal()){
			String str = currentContext.getString(R.string.state0);
			recordItem.txtStateValue.setText(str);
		}else if(record.state == Record.STATE.ORDER_REJECT.ordinal()){
			String str = currentContext.getString(R.string.state1);
			recordItem.txtStateValue.setText(str);
		}else if(record.state == Record.STATE.ORDER_ACCEPT.ordinal()){
			String str = currentContext.getString(R.string.state2);
			recordItem.txtStateValue.setText(str);
		}else if(record.state == Record.STATE.ORDER_COMPLETE.ordinal()){
			String str = currentContext.getString(R.string.state3);
			recordItem.txtStateValue.setText(str);
		}else if(record.state == Record.STATE.ORDER_CANCELING.ordinal()){
			String str = currentContext.getString(R.string.state4);
			recordItem.txtStateValue.setText(str);
		}else if(record.state == Record.STATE.ORDER_CANCELED.ordinal()){
			String str = currentContext.getString(R.string.state5);
			recordItem.txtStateValue.setText(str);
		}else if(record.state == Record.STATE.ORDER_CHECK_VEHICLE.ordinal()){
			String str = currentContext.getString(R.string.state6);
			recordItem.txtStateValue.setText(str);
		}
		
		// Photo
		DownloadBitmap downloadBitmap = new DownloadBitmap();		
		// A new request is built on every call, pairing this record's driver photo URL with the
		// row position and the possibly recycled ImageView, so a reused view gets a request for
		// its current record.
		downloadBitmap.Url = record.driver.photo;
		downloadBitmap.tag = position;
		downloadBitmap.imageview = recordItem.imgPhoto;	 
		imageLoader.DisplayImage(downloadBitmap);	 
	    	    
		return convertView;
}
	
		
	
	@Override
	public int getCount() {
		return itemList.size();
	}	 
	
	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an ID stays tied to a record only while the list order is
		// unchanged.
		return position;
	}				
	
	@Override
	public void onClick(View arg0) {
		int position = (Integer)arg0.getTag();	
		LandingActivity landingActivity = (LandingActivity)currentContext;
		Record record = itemList.get(position);	
	}	 
	
	/**
	 * Holder kept in each row's tag so that recycled rows avoid repeating the view lookups.
	 */
	private class RecordItem {
		public ImageView imgPhoto;
		public TextView txtOrderTime;
		public TextView txtStartingPoint;
		public TextView txtOrderTimeValue;
		public TextView txtStartingPointValue;		
		public TextView txtNameValue;
		public TextView txtStateValue;
	}	
}
