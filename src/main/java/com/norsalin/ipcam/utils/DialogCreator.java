/*
 * Builds and shows alert dialogs in several forms: a one-button message, a two-button message with
 * linked URLs, a single-choice list, a custom view with an optional message, an adapter list and a
 * bare view. The builder and the current dialog are static fields, so every instance shares them.
 * Each show first dismisses whichever dialog any instance showed last, and cancelDialog dismisses
 * that shared dialog. Errors while showing are caught and printed, not passed to the caller.
 */
package com.norsalin.ipcam.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

public class DialogCreator {
	/**
	 * Shared by all instances and replaced at the start of each showDialog.
	 */
	private static AlertDialog.Builder builder;
	/**
	 * Stays set after dismissal; it is closed only through cancelDialog or by showing another
	 * dialog.
	 */
	private static AlertDialog alertDialog;

	/**
	 * Back and outside touches are disabled, so only the positive button closes this dialog, apart
	 * from cancelDialog or another showDialog.
	 */
	public void showDialog(Context context, String title, String message,String btnStr, DialogInterface.OnClickListener listener) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(btnStr, listener);
		 // Dismissing before creating keeps at most one dialog from this class on screen.
		 try {
				if (alertDialog != null)
					alertDialog.dismiss();
			} catch (Exception e) {
			}
		try {
			alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
				int alertTitleId = context.getResources()
						.getIdentifier("alertTitle", "id", "android");
				TextView tv = (TextView) alertDialog
						.findViewById(alertTitleId);
				TextView text_view = (TextView) alertDialog
						.findViewById(android.R.id.message);
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener serves both buttons, and its which argument is BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE.
	 */
	public void showDialog(Context context, String title, String message,String btnTrueStr,
			String btnFalseStr, DialogInterface.OnClickListener listener) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		builder.setMessage(message );
		builder.setPositiveButton(btnTrueStr, listener);
		builder.setNegativeButton(btnFalseStr, listener);
		try {
			if (alertDialog != null)
				alertDialog.dismiss();
		} catch (Exception e) {
		}
		try {
			alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				int alertTitleId = context.getResources()
						.getIdentifier("alertTitle", "id", "android");
				TextView tv = (TextView) alertDialog
						.findViewById(alertTitleId);
				TextView textView = (TextView) alertDialog
						.findViewById(android.R.id.message);
				// The message view exists only after show, so links are enabled here, and the text
				// is set again so the auto-link mask is applied to it.
				textView.setAutoLinkMask(Linkify.WEB_URLS);
				textView.setText(message);
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The listener receives item picks, with which set to the item index, as well as the positive
	 * button; position preselects an item, and -1 selects none.
	 */
	public void showDialog(Context context, String title,String btnTrueStr,final String[] items,
			int position,DialogInterface.OnClickListener listener) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		builder.setPositiveButton(btnTrueStr, listener);
		builder.setSingleChoiceItems(items, position, listener);
		try {
			if (alertDialog != null)
				alertDialog.dismiss();
		} catch (Exception e) {
		}
		try {
			alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void showDialog(Context context, String title, String message,View view,String btnTrueStr,
			String btnFalseStr, DialogInterface.OnClickListener listener) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		builder.setView(view);
		// A null message is skipped, so only the custom view fills the content area.
		if(message != null){
			builder.setMessage(message);
		}
		builder.setPositiveButton(btnTrueStr, listener);
		builder.setNegativeButton(btnFalseStr, listener);
		try {
			if (alertDialog != null)
				alertDialog.dismiss();
		} catch (Exception e) {
		}
		try {
			alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null btnTrueStr omits the positive button, and unlike the other forms this dialog closes
	 * on back or an outside touch.
	 */
	public void showDialog(Context context, String title,ListAdapter listAdapter,String btnTrueStr,
			String btnFalseStr, DialogInterface.OnClickListener listener) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setAdapter(listAdapter, listener);
		if (btnTrueStr != null)
			builder.setPositiveButton(btnTrueStr, listener);
		builder.setNegativeButton(btnFalseStr, listener);
		try {
			if (alertDialog != null)
				alertDialog.dismiss();
		} catch (Exception e) {

		}
		try {
			alertDialog = builder.create();
				
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setCancelable(true);
				alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows only the given view, with no title or buttons, and back or touch can't close it, so it
	 * stays until cancelDialog, another showDialog or the view itself dismisses it.
	 */
	public void showDialog(Context context, View view) {
		builder = new AlertDialog.Builder(context);
		builder.setView(view);
		try {
			if (alertDialog != null)
				alertDialog.dismiss();
		} catch (Exception e) {
		}
		try {
			alertDialog = builder.create();
			
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing if no dialog has been shown, and any exception from dismiss is ignored.
	 */
	public void cancelDialog() {
		try {
			if (alertDialog != null)
				alertDialog.dismiss();
		} catch (Exception e) {
		}
	}
	
	
}
