/*
 * Plain holder of a video's title, MIME type, file path and bitmap.
 */
package com.norsalin.ipcam.bean;

import android.graphics.Bitmap;

public class VideoInfo{
	public String title;
	public String mimeType;
	public String filePath;
	public Bitmap b;
}
