package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.norsalin.ipcam.bean.CruiseListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the cruise list: one per cruise with its name; the cruise the camera is running (its
 * index equals current) is shown checked.
 */
public class CruiseListAdapter extends BaseAdapter {

	private Context context;
	private List<CruiseListInfo> list = new ArrayList<CruiseListInfo>();
	private int current = -1;

	public CruiseListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference, so entries edited in place show on the next redraw.
	 */
	public void updateList(List<CruiseListInfo> list, int current) {
		this.list = list;
		this.current = current;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
		}
		CheckedTextView tv = (CheckedTextView) convertView;
		CruiseListInfo info = list.get(position);
		tv.setText(info.name);
		tv.setChecked(info.index == current);
		return convertView;
	}
}
