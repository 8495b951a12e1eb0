/*
 * Feeds a list view with one row per Advertisement, showing its name, its address and a picture.
 * getView inflates the row layout only when no recycled view is passed in. It caches the child
 * views in an ADItem holder stored as the view's tag. On every call it rebinds both texts and
 * hands a new picture request to the ImageLoader. The list given to the constructor is kept by
 * reference, so the count and the rows follow its current contents.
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
import com.brinonex.image_loader.DownloadBitmap;
import com.brinonex.image_loader.ImageLoader;
import com.brinonex.model.Advertisement;

import java.util.ArrayList;

public class ADListItemAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater = null;

	private Context currentContext = null;

	private ArrayList<Advertisement> itemList = null;

	public ADListItemAdapter(final Context current_Context,
			final ArrayList<Advertisement> in_ItemList) {
		super();

		itemList = in_ItemList;
		currentContext = current_Context;
		inflater = LayoutInflater.from(currentContext);
		
		// The loader is fetched once here and reused for every row's picture request.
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
		// Ids are the row's place in the list, not anything taken from the advertisement.
		return position;
	}

	private ImageLoader imageLoader; 
	
	@Override
	public View getView(final int position, final View in_Inflater,
			final ViewGroup parent) {
		View inflater = in_Inflater;
		ADItem _holder = null;

		// A null view means nothing can be recycled, so the layout is inflated and its children
		// are looked up once; otherwise the cached holder is read back from the tag.
		if (inflater == null) {
			inflater = this.inflater.inflate(R.layout.advertisement_listitem,
					null);

			_holder = new ADItem();

			_holder.imgPic = (ImageView) inflater.findViewById(R.id.imgPic);

			int ImageSize = 70;

			// The 70 dp size becomes pixels for the screen density, e.g. 70 × 2.0 =
			// 140 px; the cast truncates.
			ImageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ImageSize,
					currentContext.getResources().getDisplayMetrics());


			// Both sides get the same pixel size, so the picture area is square.
			_holder.imgPic.getLayoutParams().height = ImageSize;
			_holder.imgPic.getLayoutParams().width = ImageSize;

			_holder.txtNameValue = (TextView) inflater
					.findViewById(R.id.txtNameValue);

			_holder.txtAddressValue = (TextView) inflater
					.findViewById(R.id.txtAddressValue);

			inflater.setTag(_holder);
		} else {
			_holder = (ADItem) inflater.getTag();
		}

		final Advertisement AD = itemList.get(position);

		_holder.txtNameValue.setText(AD.name);

		_holder.txtAddressValue.setText(AD.address);

		// Each bind builds a new request holding the URL, the row position and the holder's
		// ImageView.
		final DownloadBitmap downloadbitmap = new DownloadBitmap();
		downloadbitmap.Url = AD.picPath;
		downloadbitmap.tag = position;
		downloadbitmap.imageview = _holder.imgPic;

		imageLoader.DisplayImage(downloadbitmap);
		
		return inflater;
	}

	@Override
	public void onClick(final View v) {

	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class ADItem {
		public TextView txtNameValue;
		public TextView txtAddressValue;
		public ImageView imgPic;
	}
}
