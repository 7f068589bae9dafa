/*
 * Shows a camera image named by the intent, using a local copy under the app folder of external
 * storage when there is one and downloading it over an RDT channel when there isn't. The download
 * runs in two steps: a worker thread checks the session, creates the channel and sends the
 * image-info request, and the reply reaches receiveIOCtrlData, which reads the bytes into the file
 * and displays them. The channel id is shared on app.myCamera.mRID, with -1 meaning none is open.
 * The success path in receiveIOCtrlData, its failure path or onDestroy destroys it, depending on
 * how far the download got.
 */
package com.norsalin.ipcam;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewActivity1 extends Activity implements IRegisterIOTCListener {
    private ImageView iv;
    /**
     * Raw bytes of the intent's "ImageName" extra, used both for the local file name and in the
     * request sent to the camera.
     */
    private byte[] imageName;
    private String appName = "NorsalinIPCam";
    float temp = 0.0f;
    private int total = 0, progress = 0;
    ProgressDialog dialog;
    private String imageFile;
    private String absolutePath;
    /**
     * Set once the size reply leads to an open file, after which receiveIOCtrlData rather than
     * onDestroy looks after the channel.
     */
    private boolean downloadStarted;
    private BabyMonitorApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.imageview);
        // Without the write permission, the request is shown and the activity finishes at once, so
        // app stays null, which onDestroy checks; the user must open the image again after
        // granting it.
        int ret = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,"com.norsalin.ipcam");
        Log.d("mark0402","write permission check: "+Integer.toString(ret));
        if (ret != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
            this.finish();
        } else {
            Log.d("mark0402","permission granted");
            app = (BabyMonitorApp)getApplication();
            // Registered before the request is sent, so that receiveIOCtrlData gets the size
            // reply.
            app.myCamera.registerIOTCListener(this);

            imageName = getIntent().getByteArrayExtra("ImageName");
            absolutePath = getIntent().getStringExtra("absolutePath");
            // Example: an image name of "a.jpg" gives the external storage root +
            // "/NorsalinIPCam/Download/CameraPicture/a.jpg".
            String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+appName+"/Download/CameraPicture/";
            File dir = new File(downloadDir);
            if (!dir.exists()) {
                Boolean result = dir.mkdirs();
                Log.d("mark0507","create dir -> "+result+", "+downloadDir);
            }
            imageFile = downloadDir + new String(imageName);
            final File file = new File(imageFile);
            // A name such as "../x.jpg" resolves to ".../Download/x.jpg", which lacks the folder
            // prefix, so the activity finishes without reading or downloading.
            if (!isInsideDir(dir, file)) {
                Log.d("mark0507","invalid image name -> "+imageFile);
                this.finish();
                return;
            }
            if(file.exists()) {
                // A local copy switches to the imageview2 layout; the download path keeps the
                // first layout, whose image view and progress bar receiveIOCtrlData uses later.
                setContentView (R.layout.imageview2);
                iv = this.findViewById(R.id.event_img);
                Bitmap img = BitmapFactory.decodeFile(imageFile);
                // decodeFile returns null for a file it can't decode; the view is then left empty.
                if (img != null ) {
                    iv.setImageBitmap (img);
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The download goes ahead only when the camera reports exactly "online".
                        String sessionStatus = app.myCamera.exportStatus();
                        if (!sessionStatus.equals("online")) {
                            Log.d("mark0505","cancel download, because session status "+sessionStatus);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ImageViewActivity1.this,R.string.warn_camera_not_ready,Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        // Sent on its own thread and not waited for before RDT_Create.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] data = new byte[4];
                                app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61530, data);
                            }
                        }).start();
                        Log.d("mark0505","RDT_Creating...");
                        // The channel is created on the camera's current session; a negative
                        // result is an error code and is shown in the toast.
                        final int rid = RDTAPIs.RDT_Create(app.myCamera.mSID, 5000, 10);
                        if (rid < 0) {
                            Log.d("mark0505","cancel download, because rdt create failed "+String.valueOf(rid));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ImageViewActivity1.this,getString(R.string.warn_operation_failed)+" "+String.valueOf(rid),Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        // Stored on the shared camera so that receiveIOCtrlData and onDestroy act
                        // on the same channel.
                        app.myCamera.mRID = rid;
                        Log.d("mark0505","create RDT success "+String.valueOf(rid));
                        // The request carries the image name and the absolutePath extra as bytes;
                        // its reply is handled by receiveIOCtrlData.
                        app.myCamera.sendIOCtrl(
                                0,
                                61526
                                , AVIOCTRLDEFs.SMsgAVIoctrlGetSDCardImageInfoReq.parseContent(imageName,absolutePath.getBytes())
                        );
                    }
                }).start();
            }
        }
    }

    /**
     * Canonical paths resolve "..", so the check runs on the real location; the trailing separator
     * keeps a sibling such as "CameraPicture2/x" from matching. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, replies aren't delivered here, so a download is started only while the
        // screen is in front.
        app.myCamera.unregisterIOTCListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the size reply, no download destroys the channel.
        if (app != null && !downloadStarted && app.myCamera.mRID != -1) {
            RDTAPIs.RDT_Destroy(app.myCamera.mRID);
            app.myCamera.mRID = -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        if (avIOCtrlMsgType == 61527) {
            // The size is the little-endian int at bytes 4 to 7, for example 10 27 00 00 gives
            // 0x2710 = 10000.
            int sz = Packet.byteArrayToInt_Little(data,4);
            Log.d("mark0505","image size "+String.valueOf(sz));
            if (sz == 0) {
                Log.d("mark0505","warn, size 0, cancel");
                return;
            }
            final int maxRecvBufSize = 100*1024;
            byte[] mRecvBuf = new byte[maxRecvBufSize];
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(imageFile);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Set only after the file opened, so if opening fails the flag stays false and
            // onDestroy destroys the channel.
            downloadStarted = true;
            // emptyReads counts only the reads that bring no data, so a download ends after 11 of
            // them, whatever its size.
            int emptyReads = 0;
            int downloadSize = 0;
            while(true) {
                // Each read takes up to 100*1024 = 102400 bytes and waits at most 3000 ms.
                int rdtResult = RDTAPIs.RDT_Read(app.myCamera.mRID, mRecvBuf, maxRecvBufSize, 3000);
                if (rdtResult > 0) {
                    downloadSize += rdtResult;
                    try {
                        fos.write(mRecvBuf,0,rdtResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Log.d("mark0505","RDT_Read -> "+String.valueOf(rdtResult)+"("+String.valueOf(downloadSize)+","+String.valueOf(sz)+")");
                // Example: for sz 250000, reads of 102400, 102400 and 45200 bring downloadSize to
                // exactly 250000 and end the loop.
                if (downloadSize == sz) {
                    Log.d("mark0505","noti, receive image data done");
                    break;
                } else if (rdtResult <= 0 && ++emptyReads > 10) {
                    Log.d("mark0505","warn, timeout");
                    break;
                }
            }
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // On success the channel is destroyed here and the view updates are posted to the UI
            // thread; the progress bar is hidden only on this path.
            if (downloadSize == sz) {
                RDTAPIs.RDT_Destroy(app.myCamera.mRID);
                app.myCamera.mRID = -1;
                Log.d("mark0505","rdt closed when work done");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView iv = findViewById(R.id.iv1805051019);
                        Bitmap bmp = BitmapFactory.decodeFile(imageFile);
                        iv.setImageBitmap(bmp);
                        Log.d("mark0505","show on screen");
                        ProgressBar pb = findViewById(R.id.pb1805051023);
                        pb.setVisibility(View.GONE);
                    }
                });
            } else {
                // A file cut short is deleted, so a later open downloads it again.
                new File(imageFile).delete();
                // The check against -1 skips a channel already destroyed and cleared.
                if (app.myCamera.mRID != -1) {
                    RDTAPIs.RDT_Destroy(app.myCamera.mRID);
                    app.myCamera.mRID = -1;
                    Log.d("mark0505", "rdt closed when failed");
                }
                return;
            }
        }
    }

    /**
     * The remaining listener callbacks aren't used by this screen and do nothing.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode){}

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp){}

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,int frameCount, int incompleteFrameCount){}

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode){}

    @Override
    protected void onResume() {
        super.onResume();
    }
}
