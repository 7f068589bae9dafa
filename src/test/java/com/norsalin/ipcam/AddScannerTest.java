/*
 * Runs the QR capture activity end to end under Robolectric. Camera permission is granted and the
 * activity set up, surfaceUp fires the preview surface's creation callbacks so the activity
 * reaches its camera, and showCode paints a QR code into an NV21 preview frame and feeds it
 * through the shadow camera's preview callback. The test checks the toast for a code that is not a
 * UID and the pause that ends one "QR decode" thread. It then checks the filled uid and name
 * fields, and the confirm checks in the order uid, name, password before the activity finishes
 * with RESULT_OK.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.demo.selfqrcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

/** The QR scanner, with Robolectric's camera as the phone's camera. */
@RunWith(AppTestRunner.class)
public class AddScannerTest {

	/** The surface comes up: the activity opens the camera and starts scanning. */
	static void surfaceUp(CaptureActivity a) {
		SurfaceView sv = a.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
		// Loops over a copy of the callback list, so a callback that changes the list inside
		// surfaceCreated cannot disturb the iteration.
		for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			cb.surfaceCreated(sv.getHolder());
		}
	}

	/** The phone's camera sees the QR code of text held in the viewfinder's frame. */
	static void showCode(CaptureActivity a, String text) throws Exception {
		// The Camera is read from the manager's private field "camera" because
		// invokePreviewCallback needs the Camera object itself; surfaceUp must have run first or
		// the field may hold no camera.
		Field f = a.getCameraManager().getClass().getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(a.getCameraManager());
		Camera.Size size = camera.getParameters().getPreviewSize();
		Rect r = a.getCameraManager().getFramingRectInPreview();
		// The code is a square as large as the frame's shorter side, placed at the frame's
		// top-left; e.g. a 600x400 framing rect gives a 400x400 code.
		int side = Math.min(r.width(), r.height());
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is a full luma plane followed by interleaved chroma at half the size, so 640x480
		// needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the next line then sets the whole luma plane light, so the frame
		// is a plain light background.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 230);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					// Each dark module darkens one luma byte at row r.top+y, column r.left+x; the
					// chroma stays neutral.
					nv21[(r.top + y) * size.width + r.left + x] = 20;
				}
			}
		}
		// Delivers the frame to the preview callback the activity registered, as if the camera had
		// captured it.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** The scanner's decode threads still running. */
	static long decodeThreads() {
		// Counts every live thread in the JVM with this name; callers compare counts before and
		// after, not against a fixed number.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("QR decode")).count();
	}

	@Test
	public void scanFillsTheFormWhichIsCheckedAndReturned() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
		final CaptureActivity a = c.get();
		surfaceUp(a);

		// a code that is no UID: warned, the form stays empty
		showCode(a, "NOT-A-CAMERA");
		// Decoding happens off the main thread, so the toast is polled for up to five seconds.
		assertTrue(TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
		assertEquals(a.getString(R.string.warn_camera_uid_length_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.uid));

		// back to the scanner, a camera's code: UID and default name filled; the paused scan's decode thread ended
		long decoders = decodeThreads();
		// Pausing must end the running decode thread, so the count has to fall to one below its
		// earlier value; surfaceUp is then fired again before the next scan.
		c.pause().resume();
		assertTrue(TestSupport.waitFor(() -> decodeThreads() == decoders - 1, 2000));
		surfaceUp(a);
		showCode(a, "QRSCAN00000000000001");
		assertTrue(TestSupport.waitFor(() -> text(a, R.id.uid).length() > 0, 5000));
		assertEquals("QRSCAN00000000000001", text(a, R.id.uid));
		// "CameraQR" is the name the activity fills in alongside a scanned UID.
		assertEquals("CameraQR", text(a, R.id.name));

		// each empty field is warned, in the order uid, name, password
		EditText uid = a.findViewById(R.id.uid), name = a.findViewById(R.id.name), pwd = a.findViewById(R.id.password);
		// A single space must count as empty, so the uid check works on trimmed text.
		uid.setText(" ");
		TestSupport.click(a, R.string.btn_confirm);
		assertEquals(a.getString(R.string.warn_camera_uid_empty), ShadowToast.getTextOfLatestToast());
		uid.setText("QRSCAN00000000000001");
		name.setText("");
		TestSupport.click(a, R.string.btn_confirm);
		assertEquals(a.getString(R.string.warn_camera_name_empty), ShadowToast.getTextOfLatestToast());
		// The spaces around " Hall " check that the name is trimmed: the result carries "Hall".
		name.setText(" Hall ");
		TestSupport.click(a, R.string.btn_confirm);
		assertEquals(a.getString(R.string.warn_camera_password_empty), ShadowToast.getTextOfLatestToast());
		pwd.setText("pw1");
		TestSupport.click(a, R.string.btn_confirm);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("QRSCAN00000000000001", r.getStringExtra("uid"));
		assertEquals("Hall", r.getStringExtra("name"));
		assertEquals("pw1", r.getStringExtra("password"));
		// Takes the activity through the rest of its lifecycle so it does not outlive the test.
		c.pause().stop().destroy();
	}
}
