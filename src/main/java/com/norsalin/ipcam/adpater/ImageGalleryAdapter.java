/*
 * Backs a grid of GridItem groups. Each cell shows the item's title in parentheses, its time, and
 * three bitmaps stacked in a frame, taken from index 0, 1 and 2 of the item's getImageId() array.
 * refreshView deletes the plain files in a folder, removes the item at a position from the shared
 * list and asks the grid to redraw, so callers must pass a path and a position that belong
 * together.
 */
package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.ipcam.R;
import com.norsalin.ipcam.bean.GridItem;

import java.io.File;
import java.util.List;

public class ImageGalleryAdapter extends BaseAdapter {

	private List<GridItem> gridItemList;
	private LayoutInflater inflater;
	private Context mContext;

	public ImageGalleryAdapter(Context context, List<GridItem> gridItemList) {
		this.gridItemList = gridItemList;
		this.inflater = LayoutInflater.from(context);
		mContext = context;
	}

	

	public int getCount() {
		// A null list yields zero cells, so getItem and getView, which index the list directly,
		// are not reached.
		return gridItemList != null ? gridItemList.size() : 0;
	}

	public Object getItem(int position) {
		return gridItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageItem = (FrameLayout) convertView
					.findViewById(R.id.imageitem);
			viewHolder.mTotal = (TextView) convertView.findViewById(R.id.total);
			viewHolder.mBottomImage = (ImageView) convertView
					.findViewById(R.id.bottomImage);
			viewHolder.mMidumImage = (ImageView) convertView
					.findViewById(R.id.midumImage);
			viewHolder.mTopImage = (ImageView) convertView
					.findViewById(R.id.topImage);
			viewHolder.mTime = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The title is wrapped as "(title)", and concatenating with "" turns whatever getTime
		// returns into its string form.
		viewHolder.mTotal.setText("(" + gridItemList.get(position).getTitle()
				+ ")");
		viewHolder.mTime.setText("" + gridItemList.get(position).getTime());
		// getImageId() must hold at least three bitmaps: index 2 goes to the bottom view, 1 to the
		// middle and 0 to the top.
		viewHolder.mBottomImage.setImageBitmap(gridItemList.get(position)
				.getImageId()[2]);
		viewHolder.mMidumImage.setImageBitmap(gridItemList.get(position)
				.getImageId()[1]);
		viewHolder.mTopImage.setImageBitmap(gridItemList.get(position)
				.getImageId()[0]);
		
		return convertView;
	}

	private static class ViewHolder {
		public FrameLayout mImageItem;
		public ImageView mTopImage;
		public ImageView mMidumImage;
		public ImageView mBottomImage;
		public TextView mTotal;
		public TextView mTime;
	
	}
	
/**
 * Deletes only the files directly inside path and leaves subfolders and the folder itself in
 * place; it then drops the grid item at position from the list shared with the caller.
 */
public void refreshView(String path,int position){
		
		File file = new File(path);
		if(file != null){
			File[] subFiles = file.listFiles();			 
			if(subFiles != null && subFiles.length > 0)
			{
				for(int i=0; i<subFiles.length; i++)
				{
					if(!subFiles[i].isDirectory())
					{
						subFiles[i].delete();
						
					}
				}
			}
		}
		// When path is not a readable folder, listFiles returns null and the loop is skipped, but
		// the item is still removed, so position must be valid or remove throws.
		gridItemList.remove(position);
		this.notifyDataSetChanged();
}
}
