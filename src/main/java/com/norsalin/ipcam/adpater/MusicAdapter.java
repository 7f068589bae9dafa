/*
 * Lists an array of strings as text rows, each with an extra marker view. The marker is hidden
 * except on the fourth row (position 3) when isFromPhone is false. Both the fresh-inflate branch
 * and the recycled branch reset the marker, so a reused row never keeps another position's
 * visibility.
 */
package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalin.ipcam.R;

public class MusicAdapter extends BaseAdapter {

	String[] items;
	boolean isFromPhone;
	Context context;
	public MusicAdapter(String[] items,boolean isFromPhone,Context context){
		this.items = items;
		this.isFromPhone = isFromPhone;
		this.context = context;
	}
	@Override
	public int getCount() {
		return items.length;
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
		MyHolder myHolder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.music_list_item, null);
			myHolder = new MyHolder();
			myHolder.tv = (TextView) convertView.findViewById(R.id.music_item_tv);
			myHolder.view = convertView.findViewById(R.id.music_item_view);
			// Hidden first, then shown only for position 3 of a non-phone list: position 3 with
			// isFromPhone false is visible, while position 3 with isFromPhone true stays hidden.
			myHolder.view.setVisibility(View.INVISIBLE);
			if(!isFromPhone&&position==3){
				myHolder.view.setVisibility(View.VISIBLE);
			}
			convertView.setTag(myHolder);
		}else{
			myHolder = (MyHolder) convertView.getTag();
			// A recycled row may have been built for position 3, so its marker must be hidden
			// again before the check.
			myHolder.view.setVisibility(View.INVISIBLE);
			if(!isFromPhone&&position==3){
				myHolder.view.setVisibility(View.VISIBLE);
			}
		}
		myHolder.tv.setText(items[position]);
		
		return convertView;
	}
	
	class MyHolder{
		TextView tv;
		View view;
	}

}
