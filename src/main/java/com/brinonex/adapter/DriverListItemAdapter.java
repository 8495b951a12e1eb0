/*
 * Shows Driver objects as rows with a photo, a name, years of experience, a completed order count,
 * a company name, a star rating and the distance from the user. Each getView call reads the
 * current latitude and longitude from the LocationManager singleton and rebinds the texts through
 * views cached in a DriverItem holder. It then sets the visible stars and, when a location is
 * known, computes the distance with Location.distanceBetween. Last, it sends the photo request to
 * the ImageLoader. The star views are kept in an ordered list so that a count can show the first n
 * of them.
 */
package com.brinonex.adapter;

import android.content.Context;
import android.location.Location;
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
import com.brinonex.manager.LocationManager;
import com.brinonex.model.Driver;

import java.util.ArrayList;

public class DriverListItemAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater = null;
	
	private Context currentContext = null;
	
	private ArrayList<Driver> itemList = null;
	
	public DriverListItemAdapter(final Context current_Context, final ArrayList<Driver> in_ItemList) {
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
	public View getView(final int position, final View in_Inflater, final ViewGroup parent) {
		View inflater = in_Inflater;
		DriverItem _holder = null;
		
		// The location is read on every bind, so rows pick up a new location when redrawn; a
		// latitude of exactly 0.0 is taken below as no location.
		double latitude = LocationManager.getInstance().latitude;
		double longitude = LocationManager.getInstance().longitude;
		
		if(inflater == null){
			inflater = this.inflater.inflate(R.layout.driver_listitem, null);
			
			_holder = new DriverItem();

			_holder.imgPhoto = (ImageView) inflater.findViewById(R.id.imgPhoto);
			
			// 70 dp becomes pixels for the screen density; with density 1.5 it gives 105 px. The
			// cast truncates the result, and both sides get it, so the photo is square.
			int ImageSize = 70; 
			
			ImageSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, ImageSize, currentContext.getResources()
							.getDisplayMetrics());
			
			_holder.imgPhoto.getLayoutParams().height = ImageSize;
			_holder.imgPhoto.getLayoutParams().width = ImageSize;
			
			_holder.txtNameValue = (TextView) inflater.findViewById(R.id.txtNameValue);
			_holder.txtExperienceYear = (TextView) inflater.findViewById(R.id.txtExperienceYear);
			_holder.txtCompletedOrder = (TextView) inflater.findViewById(R.id.txtCompletedOrder);
			_holder.txtExperienceYearValue = (TextView) inflater.findViewById(R.id.txtExperienceYearValue);
			_holder.txtCompletedOrderValue = (TextView) inflater.findViewById(R.id.txtCompletedOrderValue);
			_holder.txtDistanceValue = (TextView) inflater.findViewById(R.id.txtDistanceValue);
			
			// The stars are added in order 1 to 6, and setDriverStar relies on that order to show
			// the first n.
			_holder.driverStarList = new ArrayList<ImageView>();
			ImageView driverStar1 = (ImageView) inflater.findViewById(R.id.driverStar1);
			ImageView driverStar2 = (ImageView) inflater.findViewById(R.id.driverStar2);
			ImageView driverStar3 = (ImageView) inflater.findViewById(R.id.driverStar3);
			ImageView driverStar4 = (ImageView) inflater.findViewById(R.id.driverStar4);
			ImageView driverStar5 = (ImageView) inflater.findViewById(R.id.driverStar5);
			ImageView driverStar6 = (ImageView) inflater.findViewById(R.id.driverStar6);
			
			_holder.driverStarList.add(driverStar1);
			_holder.driverStarList.add(driverStar2);
			_holder.driverStarList.add(driverStar3);
			_holder.driverStarList.add(driverStar4);
			_holder.driverStarList.add(driverStar5);
			_holder.driverStarList.add(driverStar6);
			
			_holder.txtCompanyName = (TextView) inflater.findViewById(R.id.txtCompanyNameValue);
			
			inflater.setTag(_holder);
		}
		else{
			_holder = (DriverItem) inflater.getTag();
		}
		
		final Driver driver = itemList.get(position);
		_holder.txtNameValue.setText(driver.name);
		
		// The experience text is the number, a space and the localized year word; the completed
		// order count sits between two localized strings.
		_holder.txtExperienceYearValue.setText(driver.experienceYear + " " + currentContext.getString(R.string.year));
		_holder.txtCompletedOrderValue.setText(currentContext.getString(R.string.driverTime) + " " + driver.completedOrder + " " + currentContext.getString(R.string.time));
		_holder.setDriverStar(driver.numberOfStars);
		
		_holder.txtCompanyName.setText(driver.companyName);
		
		// No known location yet: hide the distance
		if(latitude == 0.0){
			// GONE takes the distance out of the layout, so the else branch must set VISIBLE again
			// for a recycled row that was hidden earlier.
			_holder.txtDistanceValue.setVisibility(View.GONE);
		}
		else{
			_holder.txtDistanceValue.setVisibility(View.VISIBLE);
			
			float [] distanceBetweenLocationArray = new float[1];
			
			// distanceBetween writes the distance in metres into element 0, so a one-slot array is
			// enough when no bearing is wanted.
			Location.distanceBetween(latitude, longitude, driver.latitude, driver.longitude, distanceBetweenLocationArray);
			
			// Example: 1260 m becomes 1.26 km and shows as 1.3 followed by the km string;
			// String.format uses the default locale, so the separator may be a comma.
			float distanceInKm = distanceBetweenLocationArray[0] / 1000.0f;
			
			_holder.txtDistanceValue.setText(
					String.format("%.1f", distanceInKm) 
					+ currentContext.getString(R.string.km));
		}
		
		// Each bind sends a new request with the photo URL, the row position and the holder's
		// ImageView.
		final DownloadBitmap downloadbitmap = new DownloadBitmap();
		downloadbitmap.Url = driver.photo;
		downloadbitmap.tag = position;
		downloadbitmap.imageview = _holder.imgPhoto;

		imageLoader.DisplayImage(downloadbitmap);
		
		return inflater;
	}

	@Override
	public void onClick(final View v) {
		// Expects the clicked view's tag to be an Integer row position and the context to be a
		// LandingActivity; otherwise a cast fails.
		final int position = (Integer) v.getTag();
	
		LandingActivity currentActivity = (LandingActivity)currentContext;
		
		Driver driver = itemList.get(position);
	}

	/**
	 * Holder caching one row's views, with the six star views in display order.
	 */
	private class DriverItem {
		public TextView txtNameValue;
		public TextView txtExperienceYear;
		public TextView txtCompletedOrder;
		public TextView txtExperienceYearValue;
		public TextView txtCompletedOrderValue;
		public ImageView imgPhoto;
		public TextView txtCompanyName;
		public TextView txtDistanceValue;
		public ArrayList<ImageView> driverStarList;

		
		/**
		 * Works for 0 up to size stars. With six star views, a value over 6 returns early and the
		 * row keeps its previous stars. A negative value hides all stars.
		 */
		public void setDriverStar(int numberOfStar) {
			if(driverStarList == null || driverStarList.size() < numberOfStar) {
				return;
			}
			
			// Every star is first set INVISIBLE, which keeps its space, and then the first
			// numberOfStar are shown; for example, 3 shows stars 1 to 3 and leaves 4 to 6 hidden.
			for(int i = 0; i <  driverStarList.size(); i++) {
				ImageView starImageView = driverStarList.get(i);
				starImageView.setVisibility(View.INVISIBLE);
			}
			
			for(int i = 0; i < numberOfStar; i++) {
				ImageView starImageView = driverStarList.get(i);
				starImageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
