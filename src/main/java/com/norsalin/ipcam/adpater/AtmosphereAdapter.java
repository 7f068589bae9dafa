/*
 * Feeds a list widget from a list of DeviceInfo objects and shows each device's nickName and UID
 * in an inflated row. The adapter keeps the caller's list rather than a copy, so the row count and
 * contents follow that list as it is when the widget asks. getView reuses recycled rows through a
 * holder stored in the row's tag, so the child views are looked up only when a row is first
 * inflated.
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
import com.norsalin.ipcam.bean.DeviceInfo;

import java.util.List;

public class AtmosphereAdapter extends BaseAdapter
{
	private List<DeviceInfo> deviceList;
	private Context cxt;
	public AtmosphereAdapter(Context cxt,List<DeviceInfo> deviceList)
	{
		this.deviceList = deviceList;
		this.cxt = cxt;
	}
	@Override
	public int getCount() {
		return deviceList.size();
	}
	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if(convertView == null)
		{
			holderView = new HolderView();
			// Inflating with a null parent means the root layout params from the row XML are not
			// applied to the row.
			convertView = LayoutInflater.from(cxt).inflate(R.layout.bm_atmosphere_list_item, null);
			holderView.cameraName = (TextView)convertView.findViewById(R.id.bm_caream_name);
			holderView.UID = (TextView)convertView.findViewById(R.id.bm_caream_uid);
			holderView.arrow = (ImageView)convertView.findViewById(R.id.bm_arrow);
			convertView.setTag(holderView);
		}else
		{
			holderView = (HolderView)convertView.getTag();
		}
		// Rows are filled only when the list is non-empty, and the holder is filled fresh each
		// time, so a recycled row shows the current device.
		if(deviceList != null&&deviceList.size()!=0){
			holderView.cameraName.setText(deviceList.get(position).nickName);
			holderView.UID.setText(deviceList.get(position).UID);
		}
		return convertView;
	}
	/**
	 * Caches the row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	private class HolderView
	{
		private TextView cameraName;
		private  TextView UID;
		private ImageView arrow;
	}
}
