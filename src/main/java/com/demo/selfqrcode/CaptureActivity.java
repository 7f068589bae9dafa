/*
 * Scans a QR code through the camera preview and turns it into a camera entry. onResume builds a
 * fresh CameraManager and registers for surface callbacks. Once the surface exists and camera
 * permission is granted, surfaceCreated opens the driver and starts a CaptureActivityHandler.
 * handleDecode takes a decoded Result and fills in the UID and a default name. addCamera returns
 * the three fields as extras with RESULT_OK, and onPause tears the session down so each resume
 * starts with a new manager and handler.
 */
package com.demo.selfqrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.demo.selfqrcode.camera.CameraManager;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This activity opens the camera to scan a camera's QR code, draws a
 * viewfinder over the preview, fills in the scanned UID and lets the user
 * enter the camera's name and password.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Null whenever no decode session is running; set only in surfaceCreated after the driver
     * opens, and cleared on pause and destroy.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceView svCameraPreview;
    /**
     * Recreated on every resume and closed on pause; null after onDestroy.
     */
    private CameraManager cameraManager;

    private EditText etName;
    private EditText etUID;
    private EditText etPassword;
    private LinearLayout llPassword;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d("mark1213", "CaptureActivity->onCreate");

        Window window = getWindow();
        // Stops the display from sleeping while this window is showing during a scan.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture_barcode);

        etName = (EditText)findViewById(R.id.name);
        etUID = (EditText)findViewById(R.id.uid);
        etPassword = (EditText)findViewById(R.id.password);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        llPassword = (LinearLayout)findViewById(R.id.pwlayout);

        svCameraPreview = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("mark1213", "CaptureActivity->onResume");

        // A new manager on each resume pairs with closeDriver in onPause, so a closed driver is
        // never reused after a pause.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Rebinds the viewfinder to the freshly created manager so it does not keep the one closed
        // on the last pause.
        viewfinderView.setInit(cameraManager, -200);

        // Cleared so getHandler returns null until surfaceCreated starts a new decode session.
        handler = null;

        SurfaceHolder surfaceHolder = svCameraPreview.getHolder();
        // The camera is opened from surfaceCreated, not here, because openDriver needs the surface
        // holder.
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("mark1213", "CaptureActivity->onPause");

        // Any exception is only logged, and super.onPause has already run before this block.
        try {
            if (handler != null) {
                // The decode thread is stopped while the driver it reads from is still open.
                handler.quitSynchronously();
                handler = null;
            }
            cameraManager.closeDriver();
            // Pairs with addCallback in onResume; without it each resume would add another
            // registration and surfaceCreated could run more than once.
            svCameraPreview.getHolder().removeCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("mark1213", "CaptureActivity->onDestroy");
        super.onDestroy();

        try {

            // After a normal onPause the handler is already null, so this only acts if a session
            // is still set.
            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }

            cameraManager = null;
            svCameraPreview = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle scan result
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // A null bitmap leaves the viewfinder untouched and only the text is used.
        boolean fromLiveScan = (barcode != null);
        if (fromLiveScan) {
            viewfinderView.drawResultBitmap(barcode);
        }

        // retrieve result string from qr-code
        String result_qr_text = result.getText().toString().trim();
        // Only text exactly 20 characters long after trimming is accepted; a 19-character scan
        // shows a warning and leaves both fields unchanged.
        if(result_qr_text.length() != 20){ // UID
            Toast.makeText(this, R.string.warn_camera_uid_length_wrong, Toast.LENGTH_LONG).show();
            return;
        }else{
            etUID.setText(result_qr_text);
            // The default name appends the UID's first two characters, so a UID starting with AB
            // gives CameraAB.
            etName.setText("Camera"+result_qr_text.substring(0,2));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("mark1213", "surfaceCreated()");

        // check permission
        PackageManager pm=this.getPackageManager();
        int permissionCheck = pm.checkPermission(Manifest.permission.CAMERA, "com.norsalin.ipcam");
        Log.d("mark0117", "permission check: "+Integer.toString(permissionCheck));
        // When not granted, a request is issued and the camera stays closed; the answer arrives in
        // onRequestPermissionsResult.
        if(permissionCheck!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            return;
        }

        Log.d("mark0117", "permission granted");
        try {
            // If this throws, handler stays null, so no decode session starts.
            cameraManager.openDriver(holder);
        } catch (Exception e) {
            Log.d("mark1213", "openDriver failed");
            e.printStackTrace();
            return;
        }

        // Created only after openDriver succeeds, because it is given the already opened manager.
        handler = new CaptureActivityHandler(this, null,
                null, cameraManager);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nothing is released here; shutdown happens in onPause.
        Log.d("mark1213", "surfaceDestroyed()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d("mark1213", "surfaceChanged("+format+","+width+","+height);
    }

    /**
     * Get viewfinderView
     */
    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Get handler
     *
     * @return Handler
     */
    public Handler getHandler() {
        // Null while no decode session runs, so callers must check it.
        return handler;
    }

    /**
     * Get camera manager
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Redraw the viewfinder
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // allGranted stays true when grantResults is empty, so that case also finishes the activity.
        boolean allGranted = true;
        List<Integer> results = new ArrayList<>();

        // Results are copied into a list only for the log line below.
        for (int result : grantResults) {
            results.add(result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        Log.d("mark0308", "code:"+Integer.toString(requestCode)+","+Arrays.asList(permissions)+","+results);
        // On a grant the activity finishes instead of opening the camera, so the scanner has to be
        // opened again; the toast still shows after finish().
        if(allGranted) {
            finish();
            Toast.makeText(this, R.string.warn_permission_updated, Toast.LENGTH_LONG).show();
            Log.d("mark0312", "need relaunch page");
        }else{
            // On a denial the activity stays open with no decode session.
            Log.d("mark0308", "error, permission not allowed by user");
        }
    }

    /**
     * The view argument is unused. UID, name and password are checked in that order, and the first
     * empty one stops with its own warning.
     */
    public void addCamera(View v) {
        String sUID = etUID.getText().toString().trim();
        if(sUID.isEmpty()) {
            Toast.makeText(this, R.string.warn_camera_uid_empty, Toast.LENGTH_LONG).show();
            return;
        }

        String sName = etName.getText().toString().trim();
        if(sName.isEmpty()) {
            Toast.makeText(this, R.string.warn_camera_name_empty, Toast.LENGTH_LONG).show();
            return;
        }

        String sPasswd = etPassword.getText().toString().trim();
        if(sPasswd.isEmpty()) {
            Toast.makeText(this, R.string.warn_camera_password_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // The values are trimmed, so input made only of whitespace was already rejected as empty
        // above.
        Intent intent = new Intent();
        intent.putExtra("uid", sUID);
        intent.putExtra("name", sName);
        intent.putExtra("password", sPasswd);

        // The result is set before finish() so it is delivered with this activity's exit.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
