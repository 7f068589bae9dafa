/*
 * Lets the user edit three motion-detection rectangles on a camera and write them back. onResume
 * registers for camera callbacks, sends a 806 request and shows a wait dialog. The 807 reply is
 * copied into resp, decoded into rt1..rt3, and area 1 is shown. The radio actions point
 * currentRect at one area, funcShowRect moves the four seek bars and the overlay view to it, and
 * the shared seek bar listener then edits that Rect in place. actionSave checks all three areas,
 * writes them into resp at the same offsets and sends it as 804; the 805 reply dismisses the
 * dialog and confirms.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class SI_MotionAreaSettingActivity extends Activity implements
		IRegisterIOTCListener {

	private Rect rectArea = new Rect(0, 0, 240, 320);
	private SeekBar.OnSeekBarChangeListener listener;
	private RadioButton rb_rect1, rb_rect2, rb_rect3;
	/**
	 * Holds the 84-byte 807 reply; actionSave overwrites only bytes 36 to 83 with the edited areas
	 * and sends the whole buffer as 804, so bytes 0 to 35 go back exactly as the camera sent them.
	 */
	private byte[] resp = new byte[84];
	/**
	 * Built together in the 807 handler, so all three are null or all are set; currentRect aliases
	 * one of them, so seek bar moves change these objects directly and actionSave reads the edits
	 * from here.
	 */
	private Rect rt1, rt2, rt3;
	/**
	 * Null until the 807 reply, then always one of rt1, rt2 or rt3. Radio button actions and the
	 * 807 handler switch it.
	 */
	private Rect currentRect = null;
	/**
	 * Shared by two dialogs: the wait dialog from onResume, which the 807 handler dismisses, and
	 * the processing dialog from actionSave, which the 805 handler dismisses; each show replaces
	 * the reference.
	 */
	private AlertDialog alertDialog;
	private ImageView img_camera;
	/**
	 * Margins of the overlay that marks the current area; the seek bar listener and funcShowRect
	 * change this one instance and reassign it so the view lays out again.
	 */
	private FrameLayout.LayoutParams layoutParams;
	private TextView textView_rect_mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_si_motion_area_setting);
		rb_rect1 = (RadioButton) findViewById(R.id.rb_rect1);
		rb_rect2 = (RadioButton) findViewById(R.id.rb_rect2);
		rb_rect3 = (RadioButton) findViewById(R.id.rb_rect3);
		seekBarBottom = (SeekBar) findViewById(R.id.seekBar_bottom);
		seekBarLeft = (SeekBar) findViewById(R.id.seekBar_left);
		seekBarRight = (SeekBar) findViewById(R.id.seekBar_right);
		seekBarTop = (SeekBar) findViewById(R.id.seekBar_top);
		textView_rect_mark = (TextView) findViewById(R.id.textView_rect_mark);
		layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// Starts with a 30 dp inset on every side, the same offset the listener and funcShowRect
		// add to the left and top edges.
		layoutParams.leftMargin = px_from_dp(30);
		layoutParams.rightMargin = px_from_dp(30);
		layoutParams.topMargin = px_from_dp(30);
		layoutParams.bottomMargin = px_from_dp(30);
		textView_rect_mark.setGravity(Gravity.NO_GRAVITY);
		textView_rect_mark.setLayoutParams(layoutParams);

		// One listener serves all four bars and picks the edge by the bar's tag, so changing a tag
		// below changes which edge that bar moves.
		listener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// No area to move until the 807 reply has come.
				if (currentRect == null) {
					return;
				}
				String position = (String) seekBar.getTag();
				Log.d("mark0119", "update position(" + position + ","
						+ Integer.toString(progress) + ")");
				switch (position) {
				// The bar tagged ptzLeft drives the top edge, ptzRight the bottom, bottom the
				// right and top the left; funcShowRect sets each bar from the same edge, e.g.
				// seekBarLeft from rt.top.
				case "ptzLeft":
					currentRect.top = progress;
					layoutParams.topMargin = px_from_dp(progress + 30);
					break;
				case "ptzRight":
					currentRect.bottom = progress;
					// Example: a bottom edge of 200 gives a bottom margin of 270 - 200 = 70 dp.
					layoutParams.bottomMargin = px_from_dp(270 - progress);
					break;
				case "bottom":
					currentRect.right = progress;
					// Example: a right edge of 300 gives a right margin of 350 - 300 = 50 dp, so
					// larger right values shrink the margin and widen the marker.
					layoutParams.rightMargin = px_from_dp(350 - progress);
					break;
				case "top":
					currentRect.left = progress;
					layoutParams.leftMargin = px_from_dp(progress + 30);
					break;
				}
				// Reassigning the params is what makes the view lay out again with the new
				// margins.
				textView_rect_mark.setLayoutParams(layoutParams);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};

		seekBarTop.setTag("top");
		seekBarTop.setOnSeekBarChangeListener(listener);

		seekBarLeft.setTag("ptzLeft");
		seekBarLeft.setOnSeekBarChangeListener(listener);

		seekBarRight.setTag("ptzRight");
		seekBarRight.setOnSeekBarChangeListener(listener);

		seekBarBottom.setTag("bottom");
		seekBarBottom.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume because onPause unregisters; the request is sent after
		// registering so the 807 reply reaches this listener.
		BabyMonitorApp app = (BabyMonitorApp) getApplication();
		app.myCamera.registerIOTCListener(this);
		// request the current motion areas
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 806,
				AVIOCTRLDEFs.SMsgAVIoctrlMotionGetReq.parseContent());

		img_camera = (ImageView) findViewById(R.id.img_camera);
		img_camera.setImageBitmap(app
				.exportCamIcon_nullable(app.myCamera.mUID));

		// Stays up until the 807 reply dismisses it; a reply shorter than 84 bytes finishes the
		// activity instead.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.live_tips13);
		alertDialog = dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BabyMonitorApp app = (BabyMonitorApp) getApplication();
		app.myCamera.unregisterIOTCListener(this);
	}

	/**
	 * Rounds dp times screen density to the nearest pixel for non-negative input; e.g. 30 dp at
	 * density 2.0 gives (int) 60.5 = 60 px, and 31 dp at density 1.5 gives (int) 47.0 = 47.
	 */
	private int px_from_dp(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel,
			Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel,
			int resultCode) {
	}

	/**
	 * Only types 807 and 805 are acted on; UI changes are posted with runOnUiThread, while
	 * decoding into resp and rt1..rt3 happens on the calling thread.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Log.d("mark0119", "recv IO (0x"
				+ Integer.toHexString(avIOCtrlMsgType)
				+ ","
				+ (data == null ? "null" : data.length)
				+ ")");

		// motion areas response
		if (avIOCtrlMsgType == 807) {
			if (data == null) {
				Log.d("mark0119", "data null error");
				return;
			}

			// Fields are read up to byte 83, so a shorter reply can't be decoded; the user is told
			// to upgrade firmware and the screen closes.
			if (data.length < 84) {
				Log.d("mark0131",
						"Exception, firmware need update, resp size not enough "
								+ String.valueOf(data.length));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								SI_MotionAreaSettingActivity.this,
								R.string.warn_firmware_need_upgrade,
								Toast.LENGTH_LONG).show();
						SI_MotionAreaSettingActivity.this.finish();
					}
				});
				return;
			}

			// Twelve little-endian ints, grouped by coordinate rather than by area: start x of
			// areas 1 to 3 at 36, 40 and 44, start y at 48 to 56, end x at 60 to 68 and end y at
			// 72 to 80.
			System.arraycopy(data, 0, resp, 0, 84);
			int start_x1 = Packet.byteArrayToInt_Little(resp, 36);
			int start_x2 = Packet.byteArrayToInt_Little(resp, 40);
			int start_x3 = Packet.byteArrayToInt_Little(resp, 44);
			int start_y1 = Packet.byteArrayToInt_Little(resp, 48);
			int start_y2 = Packet.byteArrayToInt_Little(resp, 52);
			int start_y3 = Packet.byteArrayToInt_Little(resp, 56);
			int end_x1 = Packet.byteArrayToInt_Little(resp, 60);
			int end_x2 = Packet.byteArrayToInt_Little(resp, 64);
			int end_x3 = Packet.byteArrayToInt_Little(resp, 68);
			int end_y1 = Packet.byteArrayToInt_Little(resp, 72);
			int end_y2 = Packet.byteArrayToInt_Little(resp, 76);
			int end_y3 = Packet.byteArrayToInt_Little(resp, 80);
			Log.d("mark0119", "rect1 (" + String.valueOf(start_x1) + ","
					+ String.valueOf(start_y1) + "," + String.valueOf(end_x1)
					+ "," + String.valueOf(end_y1) + ")");
			Log.d("mark0119", "rect2 (" + String.valueOf(start_x2) + ","
					+ String.valueOf(start_y2) + "," + String.valueOf(end_x2)
					+ "," + String.valueOf(end_y2) + ")");
			Log.d("mark0119", "rect3 (" + String.valueOf(start_x3) + ","
					+ String.valueOf(start_y3) + "," + String.valueOf(end_x3)
					+ "," + String.valueOf(end_y3) + ")");
			// Rect takes left, top, right, bottom, so start x and y become left and top, and end x
			// and y become right and bottom.
			rt1 = new Rect(start_x1, start_y1, end_x1, end_y1);
			rt2 = new Rect(start_x2, start_y2, end_x2, end_y2);
			rt3 = new Rect(start_x3, start_y3, end_x3, end_y3);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each 807 reply resets the selection to area 1; since rt1..rt3 were just
					// replaced, any unsaved edits are gone.
					currentRect = rt1;
					alertDialog.dismiss();
					rb_rect1.setChecked(true);
					funcShowRect(rt1);
				}
			});
		}

		// save acknowledged
		if (avIOCtrlMsgType == 805) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog.dismiss();
					Toast.makeText(SI_MotionAreaSettingActivity.this,
							R.string.warn_operation_succeeded,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Each area action sets currentRect before funcShowRect so later bar moves go to the chosen
	 * area; before the 807 reply both stay null and nothing moves.
	 */
	public void actionRect1(View view) {
		currentRect = rt1;
		funcShowRect(rt1);
	}

	public void actionRect2(View view) {
		currentRect = rt2;
		funcShowRect(rt2);
	}

	public void actionRect3(View view) {
		currentRect = rt3;
		funcShowRect(rt3);
	}

	private SeekBar seekBarTop, seekBarLeft, seekBarRight, seekBarBottom;

	public void actionSave(View view) {
		byte[] tmp;
		// Nothing to save until the 807 reply has built the areas.
		if (rt1 == null) {
			return;
		}
		Log.d("mark0119",
				"save rect1 (" + String.valueOf(rt1.left) + ","
						+ String.valueOf(rt1.top) + ","
						+ String.valueOf(rt1.right) + ","
						+ String.valueOf(rt1.bottom) + ")");
		Log.d("mark0119",
				"save rect2 (" + String.valueOf(rt2.left) + ","
						+ String.valueOf(rt2.top) + ","
						+ String.valueOf(rt2.right) + ","
						+ String.valueOf(rt2.bottom) + ")");
		Log.d("mark0119",
				"save rect3 (" + String.valueOf(rt3.left) + ","
						+ String.valueOf(rt3.top) + ","
						+ String.valueOf(rt3.right) + ","
						+ String.valueOf(rt3.bottom) + ")");

		// An area passes if its edges are ordered, equal values allowed; e.g. left 50 with right
		// 30 fails, and the save stops before resp or the dialog is touched.
		if (!(rt1.left <= rt1.right && rt1.top <= rt1.bottom)) {
			Toast.makeText(SI_MotionAreaSettingActivity.this,
					"Rect 1 data invalid, unable to save", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (!(rt2.left <= rt2.right && rt2.top <= rt2.bottom)) {
			Toast.makeText(SI_MotionAreaSettingActivity.this,
					"Rect 2 data invalid, unable to save", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (!(rt3.left <= rt3.right && rt3.top <= rt3.bottom)) {
			Toast.makeText(SI_MotionAreaSettingActivity.this,
					"Rect 3 data invalid, unable to save", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Dismissed only when the 805 reply arrives.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.warn_processing);
		alertDialog = dialog.show();
		// Uses the same offsets the 807 handler read from, so the camera gets the areas back in
		// its own layout.
		tmp = Packet.intToByteArray_Little(rt1.left);
		System.arraycopy(tmp, 0, resp, 36, 4);

		tmp = Packet.intToByteArray_Little(rt2.left);
		System.arraycopy(tmp, 0, resp, 40, 4);

		tmp = Packet.intToByteArray_Little(rt3.left);
		System.arraycopy(tmp, 0, resp, 44, 4);

		tmp = Packet.intToByteArray_Little(rt1.top);
		System.arraycopy(tmp, 0, resp, 48, 4);

		tmp = Packet.intToByteArray_Little(rt2.top);
		System.arraycopy(tmp, 0, resp, 52, 4);

		tmp = Packet.intToByteArray_Little(rt3.top);
		System.arraycopy(tmp, 0, resp, 56, 4);

		tmp = Packet.intToByteArray_Little(rt1.right);
		System.arraycopy(tmp, 0, resp, 60, 4);

		tmp = Packet.intToByteArray_Little(rt2.right);
		System.arraycopy(tmp, 0, resp, 64, 4);

		tmp = Packet.intToByteArray_Little(rt3.right);
		System.arraycopy(tmp, 0, resp, 68, 4);

		tmp = Packet.intToByteArray_Little(rt1.bottom);
		System.arraycopy(tmp, 0, resp, 72, 4);

		tmp = Packet.intToByteArray_Little(rt2.bottom);
		System.arraycopy(tmp, 0, resp, 76, 4);

		tmp = Packet.intToByteArray_Little(rt3.bottom);
		System.arraycopy(tmp, 0, resp, 80, 4);

		BabyMonitorApp app = (BabyMonitorApp) getApplication();
		// The camera's acknowledgement comes back as type 805, which shows the success toast.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 804, resp);
	}

	/**
	 * Turns a Rect into overlay margins with the same formulas as the listener and moves the four
	 * bars to its edges; e.g. left 50 and top 40 give left and top margins of 80 and 70 dp.
	 */
	private void funcShowRect(Rect rt) {
		// An area button tapped before the 807 reply has no area to show.
		if (rt == null) {
			return;
		}
		layoutParams.topMargin = px_from_dp(rt.top + 30);
		layoutParams.leftMargin = px_from_dp(rt.left + 30);
		layoutParams.rightMargin = px_from_dp(350 - rt.right);
		layoutParams.bottomMargin = px_from_dp(270 - rt.bottom);

		// set null listener for update change
		seekBarTop.setOnSeekBarChangeListener(null);
		seekBarLeft.setOnSeekBarChangeListener(null);
		seekBarRight.setOnSeekBarChangeListener(null);
		seekBarBottom.setOnSeekBarChangeListener(null);

		// With the listener detached, these calls don't reach onProgressChanged, which would
		// otherwise write each bar value back into currentRect and the margins partway through the
		// update.
		seekBarTop.setProgress(rt.left);
		seekBarLeft.setProgress(rt.top);
		seekBarRight.setProgress(rt.bottom);
		seekBarBottom.setProgress(rt.right);

		// re-activate the listener
		seekBarTop.setOnSeekBarChangeListener(listener);
		seekBarLeft.setOnSeekBarChangeListener(listener);
		seekBarRight.setOnSeekBarChangeListener(listener);
		seekBarBottom.setOnSeekBarChangeListener(listener);

		// Applied once, after all four margins are set.
		textView_rect_mark.setLayoutParams(layoutParams);
		Log.d("mark0119", "show rect (" + String.valueOf(rt.left) + ","
				+ String.valueOf(rt.top) + "," + String.valueOf(rt.right) + ","
				+ String.valueOf(rt.bottom) + ")");
	}
}
