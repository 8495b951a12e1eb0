/*
 * Backs an expandable list from a list of titles and a map from each title to its lines of text.
 * Group positions index the title list, and child positions index the list that the map holds
 * under that title. Each title and line is shown as plain text in the platform's stock list-item
 * layouts, and a recycled row is reused whenever the list passes one in.
 */
package com.brinonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the FAQ list: one group per question title, whose children are the answers kept under
 * that title.
 */
public class FAQListItemAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;

	/**
	 * The order of this list is the order of the groups on screen.
	 */
	private List<String> headers = null;

	/**
	 * Keyed by the title strings themselves, so two equal titles share one list of children.
	 */
	private HashMap<String, List<String>> children = null;

	public FAQListItemAdapter(final Context current_Context, final List<String> in_Headers,
			final HashMap<String, List<String>> in_Children) {
		super();

		headers = in_Headers;
		children = in_Children;
		inflater = LayoutInflater.from(current_Context);
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every title needs an entry in the map: a title with none makes get return null, and size
		// then throws.
		return children.get(headers.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are bare positions; because hasStableIds returns false, the list does not rely on
		// them once the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within one group, since every group's first child gets 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false takes the parent's layout params without attaching the
			// row, which the list attaches itself.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The lines of text are for reading only and cannot be selected.
		return false;
	}
}
