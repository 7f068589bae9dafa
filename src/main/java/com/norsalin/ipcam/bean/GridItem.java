/*
 * Groups a count, a bitmap array and a date string; getTitle returns the count. The no-argument
 * form keeps an empty three-slot bitmap array.
 */
package com.norsalin.ipcam.bean;

import android.graphics.Bitmap;

public class GridItem {

	private int total;
	private Bitmap[] imageId = new Bitmap[3];
	public String date;

	public GridItem(){

	}

	public GridItem(int title, Bitmap[] imageId, String time) {
		this.total = title;
		this.imageId = imageId;
		this.date = time;
	}
	public String getTime(){
		return date;
	}
	public int getTitle(){
		return total;
	}
	public Bitmap[] getImageId(){
		return imageId;
	}
}
