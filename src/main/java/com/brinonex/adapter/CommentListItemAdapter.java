/*
 * Binds DriverComment objects to list rows showing a phone number, a timestamp and the comment
 * text. Rows are inflated only when no recycled view is given, and their text views are cached in
 * a DriverCommentItem holder kept as the view's tag. Each getView call then rebinds all three
 * texts, masking part of the phone number with asterisks first.
 */
package com.brinonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.image_loader.ImageLoader;
import com.brinonex.model.DriverComment;

import java.util.ArrayList;

public class CommentListItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private Context currentContext = null;

	private ArrayList<DriverComment> itemList = null;

	public CommentListItemAdapter(final Context current_Context,
			final ArrayList<DriverComment> in_ItemList) {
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
		DriverCommentItem _holder = null;

		if (inflater == null) {
			inflater = this.inflater.inflate(R.layout.comment_listitem, null);

			_holder = new DriverCommentItem();

			_holder.txtPhoneNo = (TextView) inflater
					.findViewById(R.id.txtPhoneNo);
			
			_holder.txtDate = (TextView) inflater
					.findViewById(R.id.txtDate);
			
			_holder.txtCommentText = (TextView) inflater
					.findViewById(R.id.txtCommentText);
			
			inflater.setTag(_holder);

		} else {
			_holder = (DriverCommentItem) inflater.getTag();
		}

		final DriverComment comment = itemList.get(position);

		// Mask the middle digits of the phone number
		StringBuilder phoneNumberStringBuilder = new StringBuilder(comment.phoneNumber);
		// Only numbers longer than 8 characters are masked; shorter ones are shown whole. The five
		// characters from index length-8 up to length-3 become five asterisks, so the length and
		// the last three characters stay. Example: 12345678901 has 11 characters, so indexes 3 to
		// 7 are replaced, giving 123*****901.
		if (comment.phoneNumber.length() > 8) {
			phoneNumberStringBuilder = phoneNumberStringBuilder.replace(
					comment.phoneNumber.length() - 8,
					comment.phoneNumber.length() - 3, "*****");
		}
		
		_holder.txtPhoneNo.setText(phoneNumberStringBuilder.toString());
		
		// The timestamp is shown as stored, with no formatting.
		_holder.txtDate.setText(comment.commentTimestamp);
		_holder.txtCommentText.setText(comment.comment);
		
		return inflater;
	}

	/**
	 * Holder caching the three text views of one row.
	 */
	private class DriverCommentItem {
		public TextView txtPhoneNo;
		public TextView txtDate;
		public TextView txtCommentText;
	}
}
