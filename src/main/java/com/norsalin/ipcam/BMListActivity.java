/*
 * Shows the user's cameras from BabyMonitorApp.cameraList in a swipeable list: a tap opens live
 * view or, after a wrong password, a password dialog, and a swipe deletes the camera. Camera
 * library callbacks for sessions, channels and IOCtrl replies are packed into Messages and handled
 * in order by myHandler, which updates the shared camera objects and refreshes the SwipeAdapter
 * rows. The activity listens on every camera from onResume until onPause. The handler, item click
 * and dialogs all read and write the app-wide cameraList and myCamera. Disconnects and ELSClient
 * server bind/unbind calls run on new threads so the handler and dialogs return at once.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsalin.ipcam.adpater.SwipeAdapter;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.norsalin.ipcam.view.SwipeListView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Implements IRegisterIOTCListener so it can be added as a delegate to each camera through the app
 * object.
 */
public class BMListActivity extends Activity implements IRegisterIOTCListener {

    /**
     * Static handle to the last created list screen, assigned at the end of onCreate.
     */
    public static BMListActivity instance = null;
    private BabyMonitorApp app;

    private TextView titleText;
    private SwipeListView listView;
    private SwipeAdapter adapter;
    private ImageButton fourViewBtn;
    private ImageButton leftBtn;
    private ImageButton twoViewBtn;

    /**
     * Handler code for a swipe delete; the row position travels in arg1.
     */
    public final int MSG_WHAT_DEL_CAM = 0x100;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, which for an Activity is the main thread. msg.what carries an IOCtrl message
     * type, a session or channel result code, or one of this class's own codes.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {

            Log.d("mark1201", "handleMessage in " + String.valueOf(msg.what));

            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString("requestDevice");

            Log.d("mark1201", "requestDevice " + requestDevice);

            // Only IOCtrl callbacks put "data" in the bundle, so it is null for session, channel
            // and internal messages.
            byte[] data = bundle.getByteArray("data");

            switch (msg.what) {
                case 61618:
                    // the fourth dot-separated part of the reply is the firmware version
                    if (data != null) {
                        String[] result = new String(data, 0, Math.min(data.length, 32)).trim().split("\\.");
                        MyCamera camera = app.exportCameraOf(requestDevice);
                        // Replies with fewer than four parts, or from a UID no longer in the list,
                        // leave the version unchanged.
                        if (camera != null && result.length > 3) {
                            try {
                                camera.version = Integer.valueOf(result[3].trim());
                            } catch (NumberFormatException e) {
                                Log.d("mark1201", "invalid version reply " + result[3]);
                            }
                        }
                    }
                    break;
                // Posted by onCreate 100 ms after start-up to attach this activity to all cameras.
                case 101:
                    initCameraList();
                    break;
                // Only the row refresh after the switch happens for these codes; 2222 comes from
                // the go-back-home broadcast.
                case 1111:
                case 2222:
                    //do nothing
                    break;
                case MSG_WHAT_DEL_CAM:
                    Log.d("mark1201", "handleMessage, delete cam");
                    final int position = msg.arg1;
                    // The position is the adapter row at swipe time and indexes cameraList
                    // directly, so rows and list entries must stay in the same order.
                    app.myCamera = app.cameraList.get(position);
                    app.cameraList.remove(app.myCamera);
                    // The rows are rebuilt from the list that no longer holds the camera, before
                    // it is saved.
                    adapter.setList(app.exportCamRowInfo());
                    // Stops this screen from getting callbacks from a camera that is no longer
                    // listed.
                    app.myCamera.unregisterIOTCListener(BMListActivity.this);
                    app.saveCamInfo();
                    // Disconnecting and unbinding on the server can block, so they run off the
                    // main thread after the list has been saved, on the deleted camera kept here:
                    // a tap on another row may change app.myCamera before the thread runs.
                    final MyCamera delCamera = app.myCamera;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            delCamera.disconnect();
                            // The account email is read from private preferences, so it is null
                            // when none has been stored.
                            SharedPreferences userSettings = getSharedPreferences("sp1215_account", 0);
                            String argEmail = userSettings.getString("email", null);
                            ELSClient.unBindUidOnUser(argEmail, delCamera.mUID);
                            app.jpushUnbind(delCamera.mUID);
                        }
                    }).start();

                    break;
                default:
                    Log.d("mark1209", "default handle, refresh list " + String.valueOf(msg.what));
                    adapter.setList(app.exportCamRowInfo());
                    break;
            }
            // Runs for every message, so any session, channel or IOCtrl callback repaints the rows
            // from the adapter's current list.
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);

        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_device_list_layout);

        Log.d("mark1130", "ListActivity->onCreate");
        initViews();

        // Registered here and unregistered in onDestroy, so it stays active while the activity is
        // paused or stopped.
        registerGoBackHomeReceiver();

        app = (BabyMonitorApp)getApplication();
        app.addActivity(this);

        // The adapter needs the list view's right-panel width to size each row's hidden delete
        // area.
        adapter = new SwipeAdapter(this, app.exportCamRowInfo(), listView.getRightViewWidth());
        adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {

            @Override
            public void onRightItemClick(View v, int position) {

                Log.d("mark1201", "onRightItemClick, ready to delete cam");
                // Deletion is posted to myHandler rather than done inline, so it runs in order
                // with the camera callbacks.
                Message msg = myHandler.obtainMessage();
                msg.what = MSG_WHAT_DEL_CAM;
                msg.arg1 = position;
                myHandler.sendMessage(msg);
                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted; row 7 with row 5 at the top is child 2.
                listView.hiddenRight(listView.getChildAt(position - listView.getFirstVisiblePosition()));
            }

        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);

        myHandler.sendEmptyMessageDelayed(101, 100);

        instance = this;
    }


    @Override
    protected void onStart() {
        super.onStart();

        Log.d("mark1130", "ListActivity->onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("mark1130", "ListActivity->onPause");
        // Paired with addDelegateForAll in onResume, so callbacks reach this screen only while it
        // is in the foreground.
        app.removeDelegateFromAll(this);
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("mark1130", "ListActivity->onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("mark1130", "ListActivity->onResume");
        app.addDelegateForAll(this);
        // Rows are rebuilt on each return, since other screens may have changed camera state.
        adapter.setList(app.exportCamRowInfo());
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("mark1130", "ListActivity->onRestart");

        // An empty list on restart means the cameras are reloaded from storage and the listener is
        // attached again.
        if(app.cameraList.size() == 0) {
            app.loadCamInfo();
            initCameraList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("mark1130", "ListActivity->onDestroy");
        unregisterBroadcast();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The event first goes through normal dispatch; for the back key the result is then
        // overridden below.
        boolean rst = super.dispatchKeyEvent(event);
        Log.d("mark1130", "ListActivity->dispatchKeyEvent");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Only the first key-down opens the dialog, so a held key (repeat count above 0) or
            // the key-up does not open a second one.
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                showDialog();
            }
            // Back is reported as handled for down and up alike, so the default finish on back
            // never runs.
            rst = true;
        }

        return rst;
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Sets the app-wide selected camera that the live view and password dialog then act
            // on.
            app.myCamera = app.cameraList.get(position);
            Log.d("mark0115", "Select Camera:" + app.myCamera.mUID);

            // The password dialog is offered only when the camera reports a wrong password and its
            // default AV channel is not connected; otherwise live view opens.
            if(app.myCamera.exportStatus().equals("password wrong") && !app.myCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL))
            {
                changePwdAndReconnect();
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(BMListActivity.this, BMLiveViewActivity1.class);
                startActivity(intent);
            }
        }
    };

    private void initViews() {
        titleText = (TextView)findViewById(R.id.bm_title_text);
        listView = (SwipeListView)findViewById(R.id.bm_used_caream_list);


        fourViewBtn = (ImageButton)findViewById(R.id.bm_muen_bt);
        twoViewBtn = (ImageButton)findViewById(R.id.bm_muen_bt1);
        leftBtn = (ImageButton)findViewById(R.id.bm_left_bt);

        leftBtn.setImageResource(R.drawable.menu);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BMListActivity.this, UserSettingActivity.class);
                startActivity(intent);
            }
        });
        fourViewBtn.setVisibility(View.VISIBLE);
        titleText.setText(R.string.bm_list_title_text);

        fourViewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BMListActivity.this, MutiCameraViewActivity.class);
                startActivity(intent);
            }
        });
        twoViewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BMListActivity.this, MutiCameraViewActivity1.class);
                startActivity(intent);
            }
        });
    }

    //change the pwd and try to reconnect the device.
    private void changePwdAndReconnect()
    {
        // Builds a dialog that cannot be dismissed by touching outside it, whose OK applies the
        // typed password to the selected camera.
        View pwd_view = LayoutInflater.from(this).inflate(R.layout.password_wrong, null);
        final EditText newPwd = (EditText)pwd_view.findViewById(R.id.input_pwd);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // forbid to touch other area other than the dialog
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.tips_wrong_password);
        builder.setView(pwd_view);
        builder.setPositiveButton(R.string.ok,
                // 按钮1（确定）的点击事件
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("mark0309", "checking entered pwd");
                        // An unchanged password does nothing, so the dialog closes without
                        // reconnecting.
                        if (!newPwd.getText().toString().equals(app.myCamera.mPwd))
                        {
                            Log.d("mark0309", "try connect with new pwd");
                            app.myCamera.mPwd = newPwd.getText().toString();
                            app.myCamera.setPassword(newPwd.getText().toString());
                            // The old session is dropped before connect so the new password is
                            // used for a fresh session on the same UID.
                            app.myCamera.disconnect();
                            app.myCamera.connect(app.myCamera.mUID);
                            // The channel is opened as user "admin" with the new password, then a
                            // device info request is sent whose reply arrives through
                            // receiveIOCtrlData.
                            app.myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", newPwd.getText().toString());
                            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

                            // The new password is saved locally first; the server bind then gets
                            // the camera's UID, password, name and model on a background thread.
                            app.saveCamInfo();
                            // Captured so the thread uses this camera even if a later tap changes
                            // app.myCamera.
                            final MyCamera camera = app.myCamera;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences userSettings = getSharedPreferences("sp1215_account", 0);
                                    String argEmail = userSettings.getString("email", null);
                                    ELSClient.bindUidOnUser(argEmail, camera.mUID, camera.mPwd, camera.mName, camera.mModel);
                                }
                            }).start();
                        }

                    }
                }
        );
        // Cancel leaves the camera and its stored password unchanged.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }
        );

        builder.show();
    }

    /**
     * Frames and frame statistics are not used by the list screen.
     */
    @Override
    public void receiveFrameData(final Camera camera, int avChannel, Bitmap bmp)
    {
    }

    @Override
    public void receiveFrameInfo(final Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
    {
    }

    @Override
    public void receiveSessionInfo(final Camera camera, int resultCode)
    {
        Log.d("mark1201", "ListActivity recv session callback " + String.valueOf(resultCode));
        // Only the device UID goes in the bundle; the result code becomes msg.what, so the
        // handler's default branch refreshes the rows.
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", camera.mDevUID);

        Message msg = myHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        myHandler.sendMessage(msg);

    }

    /**
     * Also records the AV channel, though the handler does not read it.
     */
    @Override
    public void receiveChannelInfo(final Camera camera, int avChannel, int resultCode)
    {
        Log.d("mark1209", "ListActivity recv channel callback " + String.valueOf(resultCode));
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", camera.mDevUID);
        bundle.putInt("sessionChannel", avChannel);

        Message msg = myHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        myHandler.sendMessage(msg);

    }

    /**
     * The raw reply bytes go with the message, so the handler can parse the firmware version for
     * the matching camera.
     */
    @Override
    public void receiveIOCtrlData(final Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)  {
        Log.d("mark1201", "ListActivity recv IOCtrl callback " + Integer.toHexString(avIOCtrlMsgType));
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", camera.mDevUID);
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);

        Message msg = myHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        myHandler.sendMessage(msg);

    }


    private void registerBroadcast()
    {
    }

    private void registerGoBackHomeReceiver() {
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("go_back_home_activity");
        registerReceiver(goBackHomeActivity, filter1);
    }

    private void unregisterBroadcast()
    {
        unregisterReceiver(goBackHomeActivity);
    }

    /**
     * Refreshes the rows 2 seconds after the broadcast via the 2222 code, which does nothing
     * besides the final repaint.
     */
    private BroadcastReceiver goBackHomeActivity  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myHandler.sendEmptyMessageDelayed(2222, 2000);
        }
    };

    /**
     * Logs the app's private files and the camera count, then attaches this activity as listener
     * to every camera.
     */
    private void initCameraList()
    {
        String[] files=fileList();
        Log.d("mark1210", "filelist:" + String.valueOf(files.length) + " cameralist:" + String.valueOf(app.cameraList.size()));
        for(int k=0; k<files.length; k++)
        {
            Log.d("mark1201", "filelist: " + files[k]);
        }

        // Also called by onResume and onRestart.
        app.addDelegateForAll(this);

    }
    private void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
        builder.setMessage(getText(R.string.dialog_Exit));
        // Exit clears the app's running flag before shutting down.
        builder.setPositiveButton(getText(R.string.btnExit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                app.isRunning = false;
                quit();
            }
        });
        // Starting the home screen leaves this activity and the camera connections as they are,
        // sending the app to the background.
        builder.setNeutralButton(getText(R.string.btnRunInBackground), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);

                intent.addCategory(Intent.CATEGORY_HOME);

                startActivity(intent);
            }
        });
        builder.setNegativeButton(getText(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Clears notifications, disconnects each camera on its own thread, and calls the application's
     * onTerminate without waiting for the disconnects.
     */
    private void quit(){
        stopOnGoingNotification();
        for (final MyCamera camera : app.cameraList) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    camera.disconnect();
                }
            }).start();
        }

        app.onTerminate();
    }

    /**
     * Cancels notification ids 0 and 1 of this app.
     */
    private void stopOnGoingNotification(){
        NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.cancel(0);
        notiManager.cancel(1);
    }
}
