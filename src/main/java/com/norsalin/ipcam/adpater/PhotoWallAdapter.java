/*
 * Fills one grid cell per file name of a folder: the thumbnail comes from an in-memory cache or is
 * decoded scaled to the grid's column width, and the caption is the time parsed from the name or
 * else the file's modification time. Check marks are a set of positions that setCheckItem empties
 * and clickItem toggles, both redrawing through notifyDataSetChanged; thumbnail is overridable, as
 * VideoWallAdapter does.
 */
package com.norsalin.ipcam.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.ipcam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grid of the local photos of one folder: a thumbnail and the time of each file. In check mode
 * every cell shows a mark, and clickItem toggles it.
 */
public class PhotoWallAdapter extends ArrayAdapter<String> {

	/**
	 * Eight digits, an underscore and six digits anywhere in the name; VID_20240305_081530.mp4
	 * yields 2024-03-05 08:15:30.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2})");
	private GridView mPhotoWall;
	private String dir;
	private boolean checkMode;
	private Set<Integer> checked = new HashSet<Integer>();
	/**
	 * The cache counts entries, not bytes, so it holds up to 60 thumbnails, keyed by full path.
	 */
	private LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(60);

	public PhotoWallAdapter(Context context, int textViewResourceId, List<String> objects, GridView photoWall, String dir) {
		super(context, textViewResourceId, objects);
		this.mPhotoWall = photoWall;
		this.dir = dir;
	}

	/** Turns the marks on or off; either way no cell stays checked. */
	public void setCheckItem(boolean check) {
		checkMode = check;
		checked.clear();
		notifyDataSetChanged();
	}

	public void clickItem(int position) {
		// remove returns false when the position was not marked, so one call both tests and
		// clears; on a Set the int is boxed and removed by value.
		if (!checked.remove(position)) {
			checked.add(position);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.events_wall_item, parent, false);
		}
		String name = getItem(position);
		String path = dir + "/" + name;
		Bitmap bmp = thumbs.get(path);
		if (bmp == null) {
			bmp = thumbnail(path);
			// LruCache rejects null values, so a file that cannot be decoded is tried again on
			// each bind instead of being cached.
			if (bmp != null) {
				thumbs.put(path, bmp);
			}
		}
		((ImageView) convertView.findViewById(R.id.events_wall_image)).setImageBitmap(bmp);
		((TextView) convertView.findViewById(R.id.timetv)).setText(timeOf(name, new File(path)));
		ImageView mark = convertView.findViewById(R.id.events_wall_check);
		mark.setVisibility(checkMode ? View.VISIBLE : View.GONE);
		mark.setImageResource(checked.contains(position) ? R.drawable.events_check_on : R.drawable.events_check_off);
		return convertView;
	}

	/** The picture scaled down to about the width of a grid column. */
	protected Bitmap thumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int want = mPhotoWall.getColumnWidth() > 0 ? mPhotoWall.getColumnWidth() : 160;
		opts.inSampleSize = 1;
		// Doubles the sample size while one more halving keeps the width at or above the column:
		// 4000 px wide with want 160 stops at 16, giving 250 px. When the bounds decode fails,
		// outWidth is -1 and the loop never runs.
		while (opts.outWidth / (opts.inSampleSize * 2) >= want) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The time in the name (IMG_20250101_120000.png), else the file's modification time. */
	static String timeOf(String name, File file) {
		Matcher m = TIME.matcher(name);
		if (m.find()) {
			return m.group(1) + "-" + m.group(2) + "-" + m.group(3) + " " + m.group(4) + ":" + m.group(5) + ":" + m.group(6);
		}
		// A missing file reports a lastModified of 0, so the caption then shows the epoch in local
		// time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));
	}
}
