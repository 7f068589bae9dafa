/*
 * Lists cameras found on the local network and adds the one the user taps to the app's camera
 * list. Each onStart clears the list and starts three threads: a seconds counter, an IOTC LAN
 * search polled once a second, and a UDP listener on port 8888. It also starts ElianNative with
 * the Wi-Fi SSID and password saved in preferences. Tapping a row runs bgProcess on a worker
 * thread, which reports through bgProcessEnd on the UI thread. A wrong password opens a prompt
 * that runs bgProcess again, and onStop interrupts the threads, closes the socket and stops
 * ElianNative.
 */
package com.norsalin.ipcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.elian.ElianNative;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_SearchDeviceInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IM_BelianConfigActivity extends AppCompatActivity {
    /**
     * Set by UdpListenThread and kept here so onStop can close it; closing it makes a blocked
     * receive throw, which ends the listener loop.
     */
    private DatagramSocket datagramSocket;
    /**
     * Backing list of simpleAdapter, with row keys "uid" and "ip". Both search threads hand their rows
     * to the UI thread, which appends them and calls notifyDataSetChanged.
     */
    private ArrayList<Map<String,String>> arrayList = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    private TimerThread ttTimeCount;
    private LanSearchThread ttLanSearch;
    private ArrayList<String> uidsBroadcast = new ArrayList<>();
    private UdpListenThread ttUdpListen;
    /**
     * Set by the last row tap and read again by the wrong-password prompt, so a retry targets the
     * same camera.
     */
    private String name;
    private String uid;
    private String model;
    /**
     * The processing dialog shown on a tap; bgProcessEnd dismisses it on the UI thread.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im__belian_config);

        // Keeps the screen on while the search runs, which can take up to two minutes.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each row shows the "uid" and "ip" values of its map in the two text views of the row
        // layout.
        simpleAdapter = new SimpleAdapter(
                this,
                arrayList,
                R.layout.im_belian_config_list_item_uid_ip,
                new String[] {"uid","ip"},
                new int[] {R.id.tv1806121358,R.id.tv1806121359}
        );

        ListView lvCameras = findViewById(R.id.lv1806121355);
        lvCameras.setAdapter(simpleAdapter);
        lvCameras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by arrayList, so the clicked position indexes it directly.
                Map<String,String> map = arrayList.get(position);

                uid = map.get("uid");
                // Name and model are fixed for every camera added here; only the UID comes from
                // the row.
                name = "Camera";
                model = "4107";
                boolean existed = false;
                BabyMonitorApp app = (BabyMonitorApp)getApplication();
                // The UID is compared without regard to case; on a match the tap ends with a toast
                // and no connection is tried.
                for (MyCamera cam : app.cameraList) {
                    if (uid.equalsIgnoreCase(cam.getUID())) {
                        existed = true;
                        break;
                    }
                }
                if (existed) {
                    Toast.makeText(IM_BelianConfigActivity.this,"This camera has already existed in APP and can not be added repeatedly",Toast.LENGTH_SHORT).show();
                    return;
                }
                //在新线程进行相关逻辑操作
                AlertDialog.Builder builder = new AlertDialog.Builder(IM_BelianConfigActivity.this);
                builder.setTitle(R.string.warn_processing);
                mAlertDialog = builder.show();

                final String argName = name;
                final String argUid = uid;
                // The first attempt always uses the default password resource; only the retry
                // prompt supplies another.
                final String argPwd = getString(R.string.config_default_password);
                final String argModel = model;
                //开启新的线程处理连接设备

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bgProcess(argName,argUid,argPwd,argModel);
                    }
                }).start();
            }
        });
    }

    /**
     * Probes the camera with its own session and AV client to check the password, closes both,
     * then builds a MyCamera that opens its own connection. Each path ends with exactly one
     * bgProcessEnd call: the negative sid, the negative cid, or 0 on success.
     */
    private void bgProcess(String name,String uid,String password,String model) {
        // The session id is reserved first; if the connect fails, sid holds only the error code,
        // so the reserved id is the one to close.
        int freeSid = IOTCAPIs.IOTC_Get_SessionID();

        Log.d("mark1215", "session creating...");
        int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid,freeSid);
        Log.d("mark1215", "session -> "+String.valueOf(sid));
        if (sid < 0) {
            IOTCAPIs.IOTC_Session_Close(freeSid);
            Log.d("mark0101","error sid "+Integer.toString(sid));
            bgProcessEnd(sid);
            return;
        }
        // Both are one-element arrays, which Java passes by reference, so the call can write into
        // them.
        int[] avServType = new int[] {-1};
        int[] resend = new int[1];
        resend[0] = 0;
        int cid = AVAPIs.avClientStart2(sid,"admin",password,30,avServType,0,resend);
        Log.d("mark1214","avclient ->"+String.valueOf(cid));//-20009 = pwd wrong
        // A negative cid is an error; AV_ER_WRONG_PASSWORD is passed through unchanged so
        // bgProcessEnd opens the password prompt.
        if (cid < 0) {
            IOTCAPIs.IOTC_Session_Close(sid);
            bgProcessEnd(cid);
            if (cid == AVAPIs.AV_ER_WRONG_PASSWORD) {
                Log.d("mark0101","error pwd wrong");
            } else {
                Log.d("mark0101", "error cid " + Integer.toString(cid));
            }
            return;
        }
        // Once the credentials are accepted, the probe client and session are released before
        // MyCamera connects again.
        AVAPIs.avClientStop(cid);
        IOTCAPIs.IOTC_Session_Close(sid);
        //连接设备成功后，创建设备实例，加入到应用程序里
        MyCamera myCamera = new MyCamera();
        myCamera.mName = name;
        myCamera.mModel = model;
        myCamera.mUID = uid;
        myCamera.mPwd = password;
        Log.d("mark1214","ready to new mycamera("+myCamera.mUID+","+myCamera.mName+","+myCamera.mModel+")");
        myCamera.connect(uid);
        myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", myCamera.mPwd);
        // The camera is appended, made the current app.myCamera and saved before the UI is told of
        // success.
        BabyMonitorApp app = (BabyMonitorApp)getApplication();
        app.cameraList.add(myCamera);
        app.myCamera = myCamera;
        app.saveCamInfo();
        final String argUid = myCamera.mUID;
        // Push and account binding run on their own thread, so bgProcessEnd(0) doesn't wait for
        // them; the email is null when none is saved under "sp1215_account".
        new Thread(new Runnable() {
            @Override
            public void run() {
                BabyMonitorApp app = (BabyMonitorApp)getApplication();
                app.jpushBind(argUid);
                SharedPreferences sp = getSharedPreferences("sp1215_account",MODE_PRIVATE);
                String email = sp.getString("email",null);
                ELSClient.bindUidOnUser(email,app.myCamera.mUID,app.myCamera.mPwd,app.myCamera.mName,app.myCamera.mModel);
            }
        }).start();
        bgProcessEnd(0);
    }

    /**
     * Runs on the UI thread because its callers are worker threads. Code 0 opens BMHomeActivity on
     * tab 0 and finishes; AV_ER_WRONG_PASSWORD opens a password prompt; any other code is shown in
     * a toast beside the failure text.
     */
    private void bgProcessEnd(final int argErrorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                if (argErrorCode == 0) {
                    Toast.makeText(IM_BelianConfigActivity.this,R.string.warn_operation_succeeded,Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(IM_BelianConfigActivity.this,BMHomeActivity.class);
                    intent.putExtra("current_tab_index",0);
                    startActivity(intent);
                    finish();
                } else if (argErrorCode == AVAPIs.AV_ER_WRONG_PASSWORD) {
                    Toast.makeText(IM_BelianConfigActivity.this,R.string.warn_connect_camera_wrong_password,Toast.LENGTH_LONG).show();
                    final EditText etPassword = new EditText(IM_BelianConfigActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(IM_BelianConfigActivity.this);
                    builder.setTitle("Please enter the correct password");
                    builder.setView(etPassword);
                    builder.setNegativeButton("Cancel",null);
                    builder.setPositiveButton("Confirm",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String pswd = etPassword.getText().toString();
                            // An empty entry is refused before any attempt; the dialog still
                            // closes, as AlertDialog buttons dismiss it.
                            if (pswd.isEmpty()) {
                                Toast.makeText(IM_BelianConfigActivity.this,"Password is Required",Toast.LENGTH_LONG).show();
                                return;
                            }
                            final String argName = name;
                            final String argUid = uid;
                            final String argPwd = pswd;
                            final String argModel = model;
                            //开启新线程连接设备
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    bgProcess(argName,argUid,argPwd,argModel);
                                }
                            }).start();
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(IM_BelianConfigActivity.this,getString(R.string.warn_connect_camera_failed)+" "+Integer.toString(argErrorCode),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Threads are created anew each time because a Java Thread can be started only once; clearing
     * the list first makes a return to the screen start from an empty list.
     */
    @Override
    protected void onStart() {
        super.onStart();

        arrayList.clear();
        simpleAdapter.notifyDataSetChanged();
        uidsBroadcast.clear();

        ttTimeCount = new TimerThread();
        ttTimeCount.start();

        ttLanSearch = new LanSearchThread();
        ttLanSearch.start();

        ttUdpListen = new UdpListenThread();
        ttUdpListen.start();

        // If the library fails to load or no SSID or password is saved, only the ElianNative start
        // is skipped; the three search threads keep running.
        boolean rst = ElianNative.LoadLib();
        if (!rst) {
            Log.d("mark0612","Load lib error");
            return;
        }
        ElianNative.InitSmartConnection(null,0,1);
        SharedPreferences sp = getSharedPreferences("180612_saved_wifi",MODE_PRIVATE);
        String ssid = sp.getString("ssid",null);
        String pswd = sp.getString("password",null);
        if (ssid==null||pswd==null) {
            Log.d("mark0612","arg error");
            return;
        }

        ElianNative.StartSmartConnection(ssid,pswd,"",(byte)0);
        Log.d("mark0612","BeLian start...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupting a thread that sleeps throws InterruptedException, which its loop catches
        // and breaks on; otherwise the flag is seen at the next loop check.
        ttTimeCount.interrupt();
        ttLanSearch.interrupt();
        ttUdpListen.interrupt();
        // The UDP receive doesn't react to interrupt, so the socket is closed here to free the
        // listener and the port.
        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket = null;
            Log.d("mark0612","datagramSocket close");
        }
        ElianNative.StopSmartConnection();
        Log.d("mark0612","BeLian END");
    }

    /**
     * Waits for 26-character datagrams on UDP port 8888 and adds each new UID as a "Passive
     * Search" row. A receive waits up to two minutes; a timeout or a closed socket ends the
     * thread.
     */
    private class UdpListenThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Datagrams longer than 26 bytes are cut to 26 by the socket, so only shorter ones
            // fail the length check below.
            byte[] udpBuf = new byte[26];
            DatagramPacket packet = new DatagramPacket(udpBuf,udpBuf.length);
            DatagramSocket socket;
            try {
                // A bind failure, for example with the port in use, ends the thread with no row
                // added and no message to the user.
                socket = datagramSocket = new DatagramSocket(8888);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // 2 * 60 * 1000 = 120000 ms, the same two minutes as the counter and the LAN
                // search.
                socket.setSoTimeout(2 * 60 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Log.d("mark0612","UdpListenThread START");

            while (true) {
                if (isInterrupted()) break;
                Log.d("mark0612","udp listen receiving...");
                try {
                    socket.receive(packet);
                } catch (Exception e) { //SocketTimeoutException: Receive timed out
                    e.printStackTrace();
                    break;
                }
                Log.d("mark0612","udp listen received");
                String resp = new String(udpBuf,0,packet.getLength());
                Log.d("mark0612","udp listen resp: "+resp+" len:"+String.valueOf(resp.length()));
                // Example: for a 26-character payload, substring(5,25) takes the 20 characters at
                // indexes 5 to 24 and drops the last one.
                if (resp.length() != 26) continue;
                // the uid follows a 5-character prefix
                final String recvUid = resp.substring(5,25);
                Map<String,String> map = new HashMap<>();
                map.put("uid",recvUid);
                map.put("ip","Passive Search");
                // HashMap equality compares all entries, so only a repeat of the same UID with
                // "Passive Search" is skipped; an active-search row for that UID has a different
                // "ip" value, and both stay.
                if (! arrayList.contains(map)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            arrayList.add(map);
                            simpleAdapter.notifyDataSetChanged();
                            // The first passive hit turns the status line green.
                            TextView tv = findViewById(R.id.tv1806121752);
                            tv.setText("Please select your camera from the list below");
                            tv.setTextColor(Color.GREEN);
                        }
                    });
                    Log.d("mark0612","passive search add "+recvUid);
                }

            }
            // Closed on every exit, also an interrupt seen before the first receive or the
            // timeout, so the port is free for the next search.
            socket.close();
            Log.d("mark0612","UdpListenThread END");
        }
    }

    /**
     * Starts an IOTC device search with a two-minute window and polls its results once a second.
     * Each batch is posted to the UI thread and appended without the contains check used by the
     * UDP listener; the search is stopped on any exit from the loop.
     */
    private class LanSearchThread extends Thread {
        @Override
        public void run() {
            super.run();

            Log.d("mark0612","LanSearchThread START");
            int ret = IOTCAPIs.IOTC_Search_Device_Start(2 * 60 * 1000,1000);
            Log.d("mark0612","IOTC_Search_Device_Start -> "+String.valueOf(ret));
            while (true) {
                if (isInterrupted()) break;

                // Passed in as 10 and read back after the call; a negative value read back ends
                // polling.
                int[] arrNum = new int[] {10};
                st_SearchDeviceInfo[] sdi = IOTCAPIs.IOTC_Search_Device_Result(arrNum,0);
                Log.d("mark0612","IOTC_Search_Device_Result -> "+String.valueOf(arrNum[0]));
                if (sdi != null) {
                    final ArrayList<Map<String,String>> found = new ArrayList<>();
                    for (st_SearchDeviceInfo info : sdi) {
                        // UID and IP strings are built straight from the result's byte arrays with
                        // the platform charset, so rows show whatever those bytes hold.
                        String foundUid = new String(info.UID);
                        String foundIp = new String(info.IP);

                        Map<String,String> map = new HashMap<>();
                        map.put("uid",foundUid);
                        map.put("ip","Active Search - "+foundIp);
                        found.add(map);

                        Log.d("mark0612","IOTC_Search_Device_Result -> "+foundUid+" "+foundIp);
                    }
                    // One post per batch means one adapter refresh per poll, not one per device.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            arrayList.addAll(found);
                            simpleAdapter.notifyDataSetChanged();
                        }
                    });
                }
                if (arrNum[0] < 0) break;

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Reached after an interrupt, a negative count or an interrupted sleep, so the search
            // is always stopped before the thread ends.
            ret = IOTCAPIs.IOTC_Search_Device_Stop();
            Log.d("mark0612","IOTC_Search_Device_Stop -> "+String.valueOf(ret));

            Log.d("mark0612","LanSearchThread END");
        }
    }

    /**
     * Once a second, adds one to the number shown in the counter label by parsing its current
     * text, so that label must hold an integer. Past 120 the status line turns red with a timeout
     * message; counting goes on until the thread is interrupted.
     */
    private class TimerThread extends Thread {
        @Override
        public void run() {
            super.run();
            Log.d("mark0612","TimerThread START");
            while (true) {
                if (isInterrupted()) break;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tvTimeCount = findViewById(R.id.tv1806121524);
                        int second = Integer.valueOf(tvTimeCount.getText().toString());
                        second++;
                        tvTimeCount.setText(String.valueOf(second));

                        // Example: the tick that reads 120 writes 121, which is over 120, so the
                        // timeout text is set; each later tick sets it again.
                        if (second > 120) {
                            TextView tv = findViewById(R.id.tv1806121752);
                            tv.setText("Timeout, unable to find the camera");
                            tv.setTextColor(Color.RED);
                            return;
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            Log.d("mark0612","TimerThread END");
        }
    }
}
