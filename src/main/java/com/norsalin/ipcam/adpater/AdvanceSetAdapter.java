/*
 * Lists an array of strings, one row each, and ticks the row whose position equals selected.
 * setTicked moves the tick and asks the list to redraw.
 */
package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.ipcam.R;

/**
 * The choices of a settings list, one text a row; the chosen row shows a tick.
 */
public class AdvanceSetAdapter extends BaseAdapter {
	private Context cxt;
	private String[] items;
	private int selected;

	public AdvanceSetAdapter(Context cxt, String[] items, int selected) {
		this.cxt = cxt;
		this.items = items;
		this.selected = selected;
	}

	/** Ticks the row at position (-1: none). */
	public void setTicked(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty list.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets its text and tick set again, so no stale tick remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(cxt).inflate(R.layout.settings_advance_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.settings_item_text)).setText(items[position]);
		ImageView tick = (ImageView) convertView.findViewById(R.id.settings_item_tick);
		// INVISIBLE keeps the tick's space, so the text lines up on every row; selected -1 ticks
		// no row.
		tick.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
