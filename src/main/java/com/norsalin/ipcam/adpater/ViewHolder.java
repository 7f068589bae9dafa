/*
 * Holds a row's text view, delete button and container so they are looked up once per inflated
 * row.
 */
package com.norsalin.ipcam.adpater;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

//ViewHolder for listView
class ViewHolder
{
	TextView		textView;
	ImageView		delBtn;
	RelativeLayout	relativeLayout;
}
