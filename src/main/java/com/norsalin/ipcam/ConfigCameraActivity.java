/*
 * Adds a camera to the app by sending the phone's Wi-Fi credentials to it over the Elian smart
 * connection while searching the LAN for it, and shows the progress on screen. One worker thread
 * broadcasts the SSID and password and waits on UDP port 8888 for a reply carrying the camera's
 * UID. The other thread adds one percent of progress each second, posts search hits and progress
 * to the UI handler, and ends at 100% or when onDestroy stops it. Either thread can mark setup as
 * done through configSuccess, which also moves progress up to 85. Once its loop ends and setup has
 * succeeded, the search thread checks the password, stores the camera, binds it to the account and
 * opens the home screen.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.elian.ElianNative;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_SearchDeviceInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ConfigCameraActivity extends Activity
{
    /**
     * Shows the progress percent; only handler message 1 writes it.
     */
    private TextView timeTV;
    /**
     * Progress percentage. It is raised once a second by ThreadLANSearch and raised to at least 85
     * by configSuccess. Both worker threads write it, holding the activity's lock.
     */
    private int progress;
    private ImageView waitIV;
    private Animation rotateAnimation;
    private LinearInterpolator lin;
    /**
     * Both threads are kept in fields so onDestroy can set their needStop flags.
     */
    private ThreadOneKeyConfig oneKeyConfigThread = null;
    private ThreadLANSearch lanSearchThread = null;
    /**
     * Grows by one line, "UID<tab>IP", for each search hit posted with handler message 2.
     */
    private TextView tvLANSearch;
    /**
     * Set only by configSuccess. The search thread reads it after its loop to decide whether to
     * connect to and store the camera.
     */
    private Boolean isWifiConfigSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("mark1213", "ConfigCameraActivity->onCreate");
        
        setContentView(R.layout.config_camera_activity);
        // Setup can take about 100 seconds, so the screen is kept on while it runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        timeTV = (TextView)findViewById(R.id.time);
        waitIV = (ImageView)findViewById(R.id.wait);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        lin = new LinearInterpolator();
        // The linear interpolator keeps the spinner turning at a steady speed.
        rotateAnimation.setInterpolator(lin);
        waitIV.startAnimation(rotateAnimation);

        tvLANSearch = (TextView)findViewById(R.id.tvLANSearch);

        // The threads start only here and run on through pauses until setup ends or onDestroy
        // stops them.
        oneKeyConfigThread = new ThreadOneKeyConfig();
        // The SSID and password are what the smart connection broadcasts. The uid is compared with
        // the UID in each UDP reply.
        oneKeyConfigThread.argWifiSSID = getIntent().getStringExtra("wifi_ssid");
        oneKeyConfigThread.argWifiPassword = getIntent().getStringExtra("wifi_password");
        oneKeyConfigThread.argCamUID = getIntent().getStringExtra("uid");
        oneKeyConfigThread.start();
        lanSearchThread = new ThreadLANSearch();
        // The camera password is used for the AV login once the search ends, and it is stored with
        // the camera.
        lanSearchThread.argCamPWD = getIntent().getStringExtra("cam_password");
        lanSearchThread.argCamUID = getIntent().getStringExtra("uid");
        lanSearchThread.start();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("mark1213", "ConfigCameraActivity->onStop");

    }

    /**
     * Does nothing with what it receives. onDestroy unregisters it inside a try that ignores any
     * exception, for example when it was never registered.
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) { }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("mark1213", "ConfigCameraActivity->onDestroy");
        // Each loop checks its flag about once a second, so both threads finish soon after this.
        // Elian is still stopped and the device search is still ended on the way out.
        oneKeyConfigThread.needStop = true;
        lanSearchThread.needStop = true;
        if(mBatInfoReceiver != null)    { try { unregisterReceiver(mBatInfoReceiver); } catch(Exception e) { } }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("mark1213", "ConfigCameraActivity->onResume");
        // Registered here and removed in onPause, so the two receivers are active only while this
        // screen is in front.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("mark1213", "ConfigCameraActivity->onPause");
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("mark1213", "ConfigCameraActivity->onKeyDown");
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 成功配置
     */
    private synchronized void configSuccess()
    {
        Log.d("mark1214", "ready to connnect camera, wifi set done");

        if (progress < 85)
            progress = 85;

        isWifiConfigSuccess = true;
    }

    /**
     * Passes the uid, model, cam_name and cam_password extras on to AddCameraSuccessActivity. It
     * then finishes, so Back does not return to this screen. It runs when the handler gets message
     * 3.
     */
    private void segueToChangePassword()
    {
        Intent intent = new Intent(this, AddCameraSuccessActivity.class);
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        intent.putExtra("model", getIntent().getStringExtra("model"));
        intent.putExtra("cam_name", getIntent().getStringExtra("cam_name"));
        intent.putExtra("cam_password", getIntent().getStringExtra("cam_password"));
        startActivity(intent);
        this.finish();
    }

    /**
     * 返回按钮处理
     */
    public void back(View view)
    {
        this.finish();
    }

    /**
     * 超级配网线程
     */
    private class ThreadOneKeyConfig extends Thread
    {
        public boolean needStop;
        public String argWifiSSID;
        public String argWifiPassword;
        public String argCamUID;

        /**
         * Blocks for at most about 100 one-second waits. It returns early on a matching reply, on
         * needStop, or on a socket error.
         */
        private void funcListenUDP()
        {
            Log.d("mark1213", "funcListenUDP start");
             
            // The camera's UID reply arrives on this fixed local port. If the port is already
            // bound, the listener ends at once with only a stack trace.
            int SOCKET_PORT = 8888;
            DatagramSocket sock = null;
            DatagramPacket pak = null;
            byte[] respBuff = new byte[256];

            try { sock = new DatagramSocket(SOCKET_PORT); } catch(Exception e) { e.printStackTrace(); return; }
            pak = new DatagramPacket(respBuff, respBuff.length);

            // Counts every pass of the loop, including passes that received a non-matching packet,
            // so those passes also use up the limit.
            int timeoutCounter = 0;
            
            // The one-second timeout makes receive return regularly, which is how needStop gets
            // checked while no packet arrives.
            try { sock.setSoTimeout(1000); } catch(Exception e) { e.printStackTrace(); throw new RuntimeException("mark1213: set socket timeout 1 second"); }

            for(;;)
            {
                timeoutCounter++;
                if(needStop) break;
                Log.d("mark1213", "sock.receive start " + String.valueOf(timeoutCounter));
                try { sock.receive(pak); }
                catch (SocketTimeoutException e)
                {
                    // Only timeouts can end the wait. For example, if pass 101 times out, the loop
                    // stops.
                    if(timeoutCounter > 100)
                    {
                        Log.d("mark1213", "sock wait uid timeout, cancel process");
                        break;
                    }
                    continue;
                }
                catch (SocketException e)
                {
                    Log.d("mark1213", "sock cancel");
                    break;
                }
                catch (Exception e) { e.printStackTrace(); throw new RuntimeException("mark1213: socket.receive failed"); }
                Log.d("mark1213", "sock.receive stop " + String.valueOf(timeoutCounter));
                
                Log.d("mark1213", "udp resp origin " + new String(respBuff));

                // Reads 20 bytes starting at offset 5 as the UID, using the platform charset. The
                // buffer is reused for every packet.
                String respValue = new String(respBuff, 5, 20);
                
                Log.d("mark1213", "udp resp origin -> " + respValue);
                Log.d("mark1214", "check argCamUID " + argCamUID);

                // A match marks setup as done and stops listening. Any other packet just leads to
                // the next receive.
                if(respValue.equals(argCamUID))
                {
                    configSuccess();
                    break;
                }                
            }

            // Closing the socket frees port 8888 so a later setup can bind it again.
            sock.close();
            
            Log.d("mark1213", "funcListenUDP stop");
        }
        
        @Override
        public void run()
        {
            super.run();
            //需成功执行此语句，才能利用EL智能连接进行操作
            boolean ret=ElianNative.LoadLib();
            // If the native library fails to load, the thread ends here with an uncaught
            // exception, and no credentials are sent.
            if(!ret) throw new RuntimeException("mark1213: This mobile phone can not load elian lib");
            
            Log.d("mark1213", "smart connection -> start");

                ElianNative.InitSmartConnection(null, 0, 1);
                // Broadcasting goes on while funcListenUDP blocks below. It is stopped only after
                // the listener returns, whether it got a match, timed out or was stopped.
                ElianNative.StartSmartConnection(argWifiSSID, argWifiPassword, "", (byte)0);

                funcListenUDP();

                ElianNative.StopSmartConnection();
                
            Log.d("mark1213", "smart connection -> end");

        }
    }

    /**
     * Created while the activity is being built on the main thread, so its messages are handled
     * there. Message 1 refreshes the percent, 2 appends a search hit and 3 moves on to
     * AddCameraSuccessActivity.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
           switch(msg.what)
           {
               case 1:
                   timeTV.setText(progress + "%");
                   break;
               case 2:{
                   st_SearchDeviceInfo info = (st_SearchDeviceInfo)msg.obj;
                   tvLANSearch.setText(tvLANSearch.getText().toString() + "\n" + new String(info.UID) + "\t" + new String(info.IP));
                   Log.d("mark1214", "ui add:[" + new String(info.UID) + "," + new String(info.IP) + "," + String.valueOf(info.port) + "," + new String(info.DeviceName) + "]");}
                   break;
               case 3:
            	   segueToChangePassword();
            	   break;
               default:
                   break;
           }
           super.handleMessage(msg);
        }
    };

    /**
     * 局域网搜索线程
     */
    private class ThreadLANSearch extends Thread
    {
        public boolean needStop;
        public String argCamUID;
        public String argCamPWD;

        @Override
        public void run()
        {
            Log.d("mark1214", "Search Device Start ...");
            
            int rst = IOTCAPIs.IOTC_Search_Device_Start(100000, 1000);

            Log.d("mark1214", "Search Device Start -> " + String.valueOf(rst));

            for(;;)
            {
                // An interrupted sleep also ends the loop.
                try { Thread.sleep(1000); } catch (Exception e) { break; }

                // The increment is made under the lock it shares with configSuccess. The percent
                // is posted only up to 100, and the loop ends at 100 or on needStop. For example,
                // from 99 it steps to 100, posts 100% and leaves.
                synchronized (ConfigCameraActivity.this) { progress++; }
                if(progress <= 100) handler.sendEmptyMessage(1);
                if(needStop || progress >= 100) break;

                {
                    // The count is set to 32 before the call. Afterwards it is read as the number
                    // of results.
                    int[] arrLen = new int[1]; arrLen[0] = 32;
                    st_SearchDeviceInfo[] sDevList = IOTCAPIs.IOTC_Search_Device_Result(arrLen, 0);

                    Log.d("mark1214", "Search Result len -> " + arrLen[0]);

                    if(arrLen[0] > 0)
                    {
                        // Goes over the whole returned array. Each entry is handed to the UI
                        // thread as the message object.
                        for(st_SearchDeviceInfo info:sDevList)
                        {
                            String searchUID = new String(info.UID);
                            Message message = new Message();
                            message.what = 2;
                            message.obj = info;
                            
                            handler.sendMessage(message);

                            Log.d("mark1214", "Search Result item:" + searchUID + "," + new String(info.IP) + "," + String.valueOf(info.port) + "," + new String(info.DeviceName));  
                            
                            // A hit on the target UID marks setup as done, but the search keeps
                            // running until progress reaches 100.
                            if(searchUID.equals(argCamUID))
                            {
                                configSuccess();
                            }
                        }
                    }
                }
            }
            
            Log.d("mark1214", "Search Device Stop ...");
            
            // The search is stopped on every way out of the loop.
            rst = IOTCAPIs.IOTC_Search_Device_Stop();
            
            Log.d("mark1214", "Search Device Stop -> " + String.valueOf(rst));
            
            // This also runs after onDestroy ends the loop early, as long as setup had already
            // succeeded.
            if(isWifiConfigSuccess)
            {
                // Takes a free session ID and connects to the camera's UID on it. A negative
                // result closes that session and ends the thread without further steps.
                int freeSid = IOTCAPIs.IOTC_Get_SessionID();
                int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(argCamUID, freeSid);
                if(sid < 0)
                {
                    IOTCAPIs.IOTC_Session_Close(freeSid);
                    Log.d("mark0312", "error sid ->" + String.valueOf(sid));
                }
                else
                {
                    int[] servType = new int[1]; servType[0] = -1;
                    int[] resend = new int[1]; resend[0] = 0;
                    // Logs in as "admin" with the camera password. servType and resend are output
                    // arrays the call fills in.
                    int cid = AVAPIs.avClientStart2(sid, "admin", argCamPWD, 30, servType, 0, resend);
                    if(cid < 0)
                    {
                        Log.d("mark0312", "error cid -> " + String.valueOf(cid));
                        // A wrong password shows a dialog whose OK button closes this screen.
                        // Other login errors are only logged.
                        if(cid == AVAPIs.AV_ER_WRONG_PASSWORD)
                        {
                            Log.d("mark0312", "error cam password");
                            
                            ConfigCameraActivity.this.runOnUiThread(new Runnable() {
                    
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfigCameraActivity.this);
                                    builder.setMessage(R.string.warn_connect_camera_wrong_password);
                                    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            
                                            ConfigCameraActivity.this.finish();
                                        }
                                    });
                                    builder.show();
                                }
                            });
                        }
                    }
                    else
                    {
                        // The login only checks the password, so it is closed at once. MyCamera
                        // then opens its own connection.
                        AVAPIs.avClientStop(cid);
                        IOTCAPIs.IOTC_Connect_Stop_BySID(sid);

                        MyCamera camera = new MyCamera();
                        camera.mName = getIntent().getStringExtra("cam_name");
                        camera.mModel = getIntent().getStringExtra("model");
                        camera.mUID = argCamUID;
                        camera.mPwd = argCamPWD;
                        Log.d("mark1214", "ready to new mycamera(" + camera.mUID + "," + camera.mName + "," + camera.mModel + ")");
                        camera.connect(argCamUID);
                        camera.start(Camera.DEFAULT_AV_CHANNEL, "admin", camera.mPwd);

                        BabyMonitorApp app = (BabyMonitorApp)getApplication();
                        // A camera set up again replaces its entry, so the list keeps one per UID.
                        MyCamera sameCamera = app.exportCameraOf(argCamUID);
                        if(sameCamera != null)
                        {
                            sameCamera.disconnect();
                            app.cameraList.remove(sameCamera);
                        }
                        app.cameraList.add(camera);
                        // The updated list is saved right after the change.
                        app.saveCamInfo();

                        final String argUid   = camera.mUID;
                        final String argName  = camera.mName;
                        final String argModel = camera.mModel;
                        final String argPassword = camera.mPwd;

                        // The account email may be null if it was never stored.
                        SharedPreferences sp = getSharedPreferences("sp1215_account", Context.MODE_PRIVATE);
                        final String argEmail = sp.getString("email", null);

                        Log.d("mark1215", "get sharedpreferences email:" + argEmail);

                        // The bind is a network call, so it runs on its own thread. Its result is
                        // not checked.
                        new Thread(new Runnable() {
                            public void run() {
                                Log.d("mark1215", "http bind(" + argEmail + "," + argUid + "," + argName + "," + argModel);
                                ELSClient.bindUidOnUser(argEmail, argUid, argPassword, argName, argModel);
                            }
                        }).start();

                        // Shows success and opens the home screen on its first tab. This activity
                        // is not finished here.
                        ConfigCameraActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ConfigCameraActivity.this, R.string.warn_operation_succeeded, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(ConfigCameraActivity.this, BMHomeActivity.class);
                                intent.putExtra("current_tab_index", 0);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }
}
