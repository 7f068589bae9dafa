/*
 * Shows a camera's current and latest firmware versions and lets the user start an upgrade, pick a
 * daily update hour or ask for a recovery. The work runs as a chain of camera messages: onResume
 * sends 61617, the 61618 handler shows the current version and may send 61862, the 61863 handler
 * shows the schedule and may send 61866, and the 61867 handler starts an HTTP query for the latest
 * version and download URL. The fields downloadUrl and mode are shared between these handlers and
 * the button and dialog handlers. Each view change from a camera message is posted with
 * runOnUiThread.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the application's shared camera from onCreate until onDestroy, so camera replies
 * reach receiveIOCtrlData only while this screen exists.
 */
public class BMUpgradeActivity extends Activity implements IRegisterIOTCListener {
    private TextView title;
    private ImageButton left;
    private TextView cur_version, latest_version;
    private Button upgrade;
    private RelativeLayout auto;
    private Button unit_hour, recover;
    private ProgressDialog progressDialog;
    private String version;
    private String downloadUrl = "";
    private String packageName;
    private BabyMonitorApp app;
    /**
     * Index of the checked item in units; -1 means no item is checked in the dialog until the user
     * picks one or the camera reports a schedule.
     */
    private int mode = -1;
    /**
     * Entry 0 is the disable label and entry i is the hour i - 1, so the dialog index and the hour
     * sent to the camera differ by one.
     */
    private String[] units = new String[25];
    /**
     * Model codes are built from the first three dot-separated parts of the camera's version
     * string and compared against this list.
     */
    private List<String> not_support_model = new ArrayList<>();
    /**
     * These values are both the mode sent in OTA requests and the otaMode read back from message
     * 61863.
     */
    public static final int DISABLE = 0;
    public static final int RIGHT_NOW = 1;
    public static final int TIME_UPDATE = 2;
    public static final int NO_SD_CARD = 3;
    public static final int RECOVER = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmupgrade);
        app = (BabyMonitorApp) getApplication();
        // Registering here pairs with the unregister in onDestroy; without it no replies would
        // arrive.
        app.myCamera.registerIOTCListener(this);
        units[0] = getResources().getString(R.string.disable);
        units[1] = "00:00";
        units[2] = "01:00";
        units[3] = "02:00";
        units[4] = "03:00";
        units[5] = "04:00";
        units[6] = "05:00";
        units[7] = "06:00";
        units[8] = "07:00";
        units[9] = "08:00";
        units[10] = "09:00";
        units[11] = "10:00";
        units[12] = "11:00";
        units[13] = "12:00";
        units[14] = "13:00";
        units[15] = "14:00";
        units[16] = "15:00";
        units[17] = "16:00";
        units[18] = "17:00";
        units[19] = "18:00";
        units[20] = "19:00";
        units[21] = "20:00";
        units[22] = "21:00";
        units[23] = "22:00";
        units[24] = "23:00";
        // Cameras whose model code is listed never get a latest-version lookup, so both version
        // fields show the current version.
        not_support_model.add("9054");
        not_support_model.add("9016");
        not_support_model.add("6234");
        not_support_model.add("7164");
        not_support_model.add("7173");
        not_support_model.add("6312");
        not_support_model.add("6236");
        left = findViewById(R.id.bm_left_bt);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.bm_title_text);
        title.setText(R.string.upgrade);
        title.setVisibility(View.VISIBLE);
        cur_version = findViewById(R.id.cur_version);
        latest_version = findViewById(R.id.latest_version);
        upgrade = findViewById(R.id.btn_upgrade);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings come from the text views, so the check only works after the version
                // replies and the HTTP lookup have filled them.
                String cur_string = cur_version.getText().toString().trim();
                String latest_string = latest_version.getText().toString().trim();
                // Either field is still empty while the version chain is unfinished or the lookup
                // failed, and the user gets the video_tips22 toast instead.
                if (!TextUtils.isEmpty(cur_string) && !TextUtils.isEmpty(latest_string)) {
                    if (cur_string.equals(latest_string)) {
                        Toast.makeText(BMUpgradeActivity.this, R.string.video_tips19, Toast.LENGTH_SHORT).show();
                    } else {
                        // Versions are compared as integers, for example current 105 and latest
                        // 110 gives 105 <= 110, so the confirm dialog opens, while current 120 and
                        // latest 110 shows video_tips20.
                        if (!isNotNewer(cur_string, latest_string)) {
                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips20, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BMUpgradeActivity.this);
                            builder.setMessage(R.string.video_tips21);
                            // The request carries downloadUrl and hour -1, since no hour applies
                            // to an immediate upgrade.
                            builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OTA mode 1: upgrade right now
                                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61864, AVIOCTRLDEFs.SMsgAVIoctrSetOTAReq.parseContent(RIGHT_NOW, downloadUrl.getBytes(), -1));
                                }
                            });
                            builder.setNeutralButton(R.string.cancel, null);
                            builder.create().show();
                        }
                    }
                } else {
                    Toast.makeText(BMUpgradeActivity.this, R.string.video_tips22, Toast.LENGTH_SHORT).show();
                }
            }
        });
        auto = findViewById(R.id.auto);
        unit_hour = findViewById(R.id.unit_hour);
        // The recover button stays hidden until the camera reports an OTA mode other than 5.
        recover = findViewById(R.id.btn_recover);
        unit_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAutoUpdateTime();
            }
        });
        recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OTA mode 4: recover
                app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61864, AVIOCTRLDEFs.SMsgAVIoctrSetOTAReq.parseContent(RECOVER, downloadUrl.getBytes(), -1));
            }
        });
    }


    private void showAutoUpdateTime() {
        // The current mode is passed as the checked item, so the dialog opens on the schedule last
        // picked or reported by the camera.
        new AlertDialog.Builder(this).setTitle(R.string.video_tips23)
                .setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(units, mode,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mode = which;
                        unit_hour.setText(units[mode]);
                        // downloadUrl starts as an empty string, so a choice made before the HTTP
                        // lookup returns is sent with an empty URL.
                        if (downloadUrl != null) {
                            // item 0 disables the timed update, the others select the hour (mode - 1)
                            if (mode == 0) {
                                // For item 0 the hour sent is 0 - 1 = -1; choosing item 5
                                // ("04:00") sends TIME_UPDATE with hour 4.
                                app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61864, AVIOCTRLDEFs.SMsgAVIoctrSetOTAReq.parseContent(DISABLE, downloadUrl.getBytes(), mode - 1));
                            } else {
                                app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61864, AVIOCTRLDEFs.SMsgAVIoctrSetOTAReq.parseContent(TIME_UPDATE, downloadUrl.getBytes(), mode - 1));
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null).show();

    }

    /**
     * The frame, session and channel callbacks are required by the listener interface and do
     * nothing on this screen.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount,
                                 int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, final byte[] data) {
        // Message types not handled here fall through to default and are ignored.
        switch (avIOCtrlMsgType) {
            case 61865:
                // The result code is the first four bytes of the payload read little-endian; codes
                // other than 1, -1, -2 and -3 produce no feedback.
                int result = Packet.byteArrayToInt_Little(data, 0);
                if (result == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips26, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (result == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips27, Toast.LENGTH_SHORT).show();

                            // After this failure code the shown schedule is reset to "--", but
                            // mode keeps its last value.
                            unit_hour.setText("--");
                        }
                    });
                } else if (result == -2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips19, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (result == -3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips29, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case 61863:
                // otaMode is read from offset 0 and the update hour from offset 132, both
                // little-endian, so the payload must hold at least 136 bytes.
                final int otaMode = Packet.byteArrayToInt_Little(data, 0);
                final int updateTime = Packet.byteArrayToInt_Little(data, 132);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any mode other than 5 reveals the recover and schedule controls and asks
                        // for the package name with 61866; mode 5 only copies the current version
                        // into the latest field.
                        if (otaMode != 5) {
                            recover.setVisibility(View.VISIBLE);
                            auto.setVisibility(View.VISIBLE);
                            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61866, AVIOCTRLDEFs.SMsgAVIoctrGetPackageNameReq.parseContent());
                        } else {
                            latest_version.setText(cur_version.getText().toString());
                        }
                    }
                });
                // For TIME_UPDATE the hour is shifted back into units, for example updateTime 4
                // gives mode 5 and the label "04:00"; other modes leave mode and the label
                // unchanged.
                if (otaMode == DISABLE) {
                    mode = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unit_hour.setText(units[mode]);
                        }
                    });
                } else if (otaMode == TIME_UPDATE) {
                    mode = updateTime + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            unit_hour.setText(units[mode]);
                        }
                    });
                }
                break;
            case 61618:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first 32 bytes are read as text and split on dots; at least four
                        // parts are needed because part 3 is shown as the version.
                        String[] result = new String(data, 0, 32).trim().split("\\.");
                        // Camera versions 120 to 140 check the model list first, above 140 always
                        // ask for more with 61862, and below 120 the current version is also shown
                        // as the latest.
                        if (app.myCamera.version >= 120 && app.myCamera.version < 141) {
                            // For example "9.0.54.1203" gives the model "9054", which is in the
                            // list, so both fields show "1203".
                            String model = result[0] + result[1] + result[2];
                            if (not_support_model.contains(model)) {
                                latest_version.setText(result[3]);
                                cur_version.setText(result[3]);
                            } else {
                                cur_version.setText(result[3]);
                                app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61862, AVIOCTRLDEFs.SMsgAVIoctrGetVersionReq.parseContent());
                            }
                        } else if (app.myCamera.version > 140) {
                            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61862, AVIOCTRLDEFs.SMsgAVIoctrGetVersionReq.parseContent());
                            cur_version.setText(result[3]);
                        } else {
                            latest_version.setText(result[3]);
                            cur_version.setText(result[3]);
                        }

                    }
                });
                break;
            case 61620:
                // Only the first payload byte is tested; 1 closes any open progress dialog and
                // shows video_tips24, any other value shows video_tips25.
                if (data[0] == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips24, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips25, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            case 61867:
                // The first 128 bytes are copied, so a shorter payload makes arraycopy throw.
                byte[] name = new byte[128];
                System.arraycopy(data, 0, name, 0, 128);
                // The name is cut at the length from Utils.textLength, which keeps only the text
                // part of the fixed 128-byte field.
                packageName = new String(name).substring(0, Utils.textLength(name));
                // Without a network connection no lookup starts and the latest-version field stays
                // empty.
                if (Utils.isNetworkConnected(getApplicationContext())) {
                    // The package name is appended to the query string as it is, and the task's
                    // result arrives in onPostExecute on the UI thread.
                    new MyAsyncTask().execute("http://updates.example/Firmware/HISI/release.php?type=" + packageName);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(BMUpgradeActivity.this, R.string.video_tips30, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
        // Sending this on every resume restarts the whole version chain, so the fields are
        // refreshed each time the screen returns.
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61617, AVIOCTRLDEFs.SMsgAVIoctrGetVersionReq.parseContent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The two receivers registered in onResume are removed here so they are active only while
        // the screen is in front.
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.myCamera.unregisterIOTCListener(this);
    }

    /**
     * Returns true when current is lower than or equal to latest; a non-numeric string makes
     * Integer.parseInt throw NumberFormatException.
     */
    private boolean isNotNewer(String current, String latest) {
        return Integer.parseInt(current) <= Integer.parseInt(latest);
    }

    class MyAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // s stays null when the request or reading the body throws, which onPostExecute treats
            // as no result.
            String s = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                s = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // If parsing fails partway, version and downloadUrl keep whatever values they
                    // held before this response.
                    version = json.getString("version");
                    downloadUrl = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cameras below version 120 never show the fetched version, because their 61618
                // handling already filled the latest field.
                if (app.myCamera.version >= 120) {
                    latest_version.setText(version);
                }
            }
        }

    }

}
