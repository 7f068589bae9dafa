/*
 * Shows one row per YB_CamRowInfoStruct with the camera's name, status and uid text, and reuses
 * recycled rows through a ViewHolder stored in the row's tag. setList swaps in a new list and
 * calls notifyDataSetInvalidated, which tells the list widget to treat its data as no longer valid
 * and rebuild. getView then reads rows by position from whichever list is current.
 */
package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalin.ipcam.BabyMonitorApp;
import com.norsalin.ipcam.R;
import com.norsalin.ipcam.YB_CamRowInfoStruct;

import java.util.ArrayList;

/**
 * 文件名：EventListAdapter.java
 * 内容简述：listView适配器，主要是显示摄像机名称、摄像机UID号、监听状态
 *
 */
public class EventListAdapter extends BaseAdapter {

	private BabyMonitorApp app;
	private LayoutInflater mInflater;
	private ArrayList<YB_CamRowInfoStruct> mInfoList;
	private Context cxt;
	
	public EventListAdapter(Context cxt, ArrayList<YB_CamRowInfoStruct> mInfoList) {
		super();
		this.cxt=cxt;
		this.mInfoList = mInfoList;
	}
	
	/**
	 * Stores the given reference without copying it, so later changes the caller makes to that
	 * list appear on the next redraw.
	 */
	public void setList(ArrayList<YB_CamRowInfoStruct> infoList) {
		this.mInfoList = infoList;
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the row object, so callers must
		// index mInfoList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private final class ViewHolder{
		private TextView camName;
		private TextView uid;
		private TextView status;
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.layout_eventlist_item, null);
			holder.camName = convertView.findViewById(R.id.bm_caream_name);
			holder.status = convertView.findViewById(R.id.bm_caream_stutas);
			holder.uid = convertView.findViewById(R.id.bm_caream_uid);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// All three text fields are set on each call, so a recycled row never keeps the previous
		// camera's text; position stays below mInfoList.size(), which getCount reports.
		YB_CamRowInfoStruct rowInfo = mInfoList.get(position);
		holder.camName.setText(rowInfo.name);
		holder.status.setText(rowInfo.status);
		holder.uid.setText(rowInfo.uid);
		return convertView;
		
	}
}
