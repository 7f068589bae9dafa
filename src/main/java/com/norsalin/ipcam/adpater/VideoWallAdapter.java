package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.GridView;

import java.util.List;

/**
 * Grid of the local recordings of one folder, as PhotoWallAdapter, with a frame of each video as
 * its thumbnail.
 */
public class VideoWallAdapter extends PhotoWallAdapter {

	public VideoWallAdapter(Context context, int textViewResourceId, List<String> objects, GridView videoWall, String dir) {
		super(context, textViewResourceId, objects, videoWall, dir);
	}

	/**
	 * A frame the media framework finds; the camera SDK records a run of JPEG frames, whose first
	 * frame the picture decoder reads.
	 */
	@Override
	protected Bitmap thumbnail(String path) {
		Bitmap bmp = null;
		try {
			bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (RuntimeException e) {
			// not a file the media framework reads
		}
		return bmp != null ? bmp : super.thumbnail(path);
	}
}
