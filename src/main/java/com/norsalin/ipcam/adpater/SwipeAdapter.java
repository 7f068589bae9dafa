/*
 * Builds swipeable camera rows from YB_CamRowInfoStruct entries. Each row holds a left panel of
 * full width with the icon, name, status and uid, and a right panel of fixed width mRightWidth.
 * getView sizes both panels on each call and binds a click listener on the right panel that
 * reports the row position to whatever listener was given to setOnRightItemClickListener. setList
 * with an ArrayList swaps the data and invalidates the widget.
 */
package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalin.ipcam.R;
import com.norsalin.ipcam.YB_CamRowInfoStruct;
import com.norsalin.ipcam.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class SwipeAdapter extends BaseAdapter {
	private ArrayList<YB_CamRowInfoStruct> mInfoList;
	private Context mContext = null;
	/**
	 * Width in pixels of the right panel, applied as its layout width on every row.
	 */
	private int mRightWidth = 0;
	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		
		TextView camName;
		TextView uid;
		TextView status;
		ImageView pic;
	}

	public SwipeAdapter(Context ctx, ArrayList<YB_CamRowInfoStruct> infoList,
			int rightWidth) {
		mContext = ctx;
		mInfoList = infoList;
		mRightWidth = rightWidth;
	}

	public void setList(ArrayList<YB_CamRowInfoStruct> infoList) {
		this.mInfoList = infoList;
		this.notifyDataSetInvalidated();
	}
	
	public void setList(int id, List<DeviceInfo> carList) {
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read row data from the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false makes the row take layout params suited to the parent
			// without attaching it, because the list widget adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bm_monitor_item_layout, parent,false);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.pic = (ImageView)convertView.findViewById(R.id.bm_caream_pic);
			holder.camName = (TextView)convertView.findViewById(R.id.bm_caream_name);
			holder.status = (TextView)convertView.findViewById(R.id.bm_caream_stutas);
			holder.uid = (TextView)convertView.findViewById(R.id.bm_caream_uid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The params are rebuilt on every bind, so recycled rows also get the widths; LinearLayout
		// params imply the two panels sit in a LinearLayout.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		
		YB_CamRowInfoStruct rowInfo = mInfoList.get(position);
		holder.pic.setImageBitmap(rowInfo.icon);
		holder.camName.setText(rowInfo.name);
		holder.status.setText(rowInfo.status);
		holder.uid.setText(rowInfo.uid);
		// A new listener is set on each bind so that it captures this call's final position; a
		// recycled row would otherwise report the position it was built for.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so it can be set before or after rows
				// are built, and with none set a tap does nothing.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	private onRightItemClickListener mListener = null;
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
	
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
}
