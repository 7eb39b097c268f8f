package com.telnevex.android.billreminder.trail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of a string resource with its drawable above it. items and icons are parallel lists
 * of resource ids, so cell i shows items.get(i) with icons.get(i).
 */
public class GridListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Integer> items;
	private final ArrayList<Integer> icons;

	public GridListAdapter(Context context, ArrayList<Integer> items, ArrayList<Integer> icons) {
		mContext = context;
		this.items = items;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Integer getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
		}
		cell.setText(items.get(position));
		cell.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
		return cell;
	}
}
