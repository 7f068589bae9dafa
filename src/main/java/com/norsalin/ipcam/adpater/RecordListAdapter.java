package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalin.ipcam.R;
import com.norsalin.ipcam.bean.LocalFileInfo;

import java.util.List;

/**
 * Rows of the local photo or video folders, one per camera: the camera's name and its UID (the
 * folder name). The list is the caller's own, read on every bind.
 */
public class RecordListAdapter extends BaseAdapter {

	private Context cxt;
	private List<LocalFileInfo> mList;

	public RecordListAdapter(Context cxt, List<LocalFileInfo> mList) {
		this.cxt = cxt;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(cxt).inflate(R.layout.events_record_item, parent, false);
		}
		LocalFileInfo info = mList.get(position);
		((TextView) convertView.findViewById(R.id.events_record_name)).setText(info.getDeviceName());
		((TextView) convertView.findViewById(R.id.events_record_uid)).setText(info.getDeviceUid());
		return convertView;
	}
}
