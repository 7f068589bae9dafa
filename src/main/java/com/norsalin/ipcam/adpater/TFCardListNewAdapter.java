/*
 * Lists file names from a camera memory card and lets the user delete photos and videos.
 * updateList supplies the names, and each row shows a name with a delete icon that is visible only
 * for names ending in .jpg or .avi. Tapping the icon calls the activity's deletingBegin, sends a
 * delete request for that name over the shared camera connection app.myCamera, and then calls
 * deleteFileUpdateList. The activity must therefore handle both calls in that order.
 */
package com.norsalin.ipcam.adpater;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.ipcam.BabyMonitorApp;
import com.norsalin.ipcam.EventListDetailActivity3;
import com.norsalin.ipcam.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

public class TFCardListNewAdapter extends BaseAdapter{

	private EventListDetailActivity3 ctx;
	private String[] entryNames;
	private BabyMonitorApp app;
	
	public TFCardListNewAdapter(EventListDetailActivity3 ctx, BabyMonitorApp app){
		this.ctx = ctx;
		this.app = app;
	}
	
	public void updateList(String[] entryNames) {
		this.entryNames = entryNames;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until updateList is called, entryNames is null and the list is empty.
		return this.entryNames == null ? 0 : this.entryNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Indexes entryNames directly, so it is valid only after updateList has supplied a
		// non-null array.
		return this.entryNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class HolderView{
		public TextView text;
		public ImageView deleteIcon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if(convertView == null){
			holderView = new HolderView();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.tfcard_file_item, null);
			holderView.text = convertView.findViewById(R.id.textview_tfcard_filename);
			holderView.deleteIcon = convertView.findViewById(R.id.imageview_tfcard_delete);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView)convertView.getTag();
		}
		holderView.text.setText(this.entryNames[position]);
		// The match is case-sensitive, so a name like "A.JPG" gets no icon; INVISIBLE still keeps
		// the icon's space in the row.
		if(entryNames[position].endsWith(".jpg") || this.entryNames[position].endsWith(".avi")){
			holderView.deleteIcon.setVisibility(View.VISIBLE);
		}else{
			holderView.deleteIcon.setVisibility(View.INVISIBLE);
		}
		// If the listener fires for a name with another ending, deletingBegin still runs but no
		// request is sent.
		holderView.deleteIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ctx.deletingBegin();
				if(entryNames[position].endsWith(".avi")){
					Log.d("mark0201", "del video: " + entryNames[position]);
					// 61730: delete SD card video file request
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61730, AVIOCTRLDEFs.SMsgAVIoctrlDeleteSDFilesReq.parseContent(entryNames[position].getBytes()));
					// The list refresh is asked for right after the request is sent, without
					// waiting for any reply from the camera.
					ctx.deleteFileUpdateList();
				}else if(entryNames[position].endsWith(".jpg")){
					Log.d("mark0201", "del photo: " + entryNames[position]);
					// 61896: delete picture file request
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61896, AVIOCTRLDEFs.SMsgAVIoctrDeletePicReq.parseContent(entryNames[position].getBytes()));
					ctx.deleteFileUpdateList();
				}
			}
		});
		return convertView;
	}

}
