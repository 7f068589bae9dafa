/*
 * Shows and edits a device's weekly schedule on the app's current camera: seven day flags, a start
 * and end time, and, outside type 0, an enable flag. onCreate registers as the camera's IOCtrl
 * listener and requests the current schedule. The reply comes through receiveIOCtrlData and is
 * passed to the handler, which fills the day views, the times and the checkbox and then sets
 * scheduleRead. From then on every day tap, time pick or checkbox change at once sends the whole
 * schedule back through sendIOToDevice. The type extra chooses which pair of request and reply
 * message types is used.
 */
package com.norsalin.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.view.PickerView;
import com.norsalin.ipcam.view.PickerView.onSelectListener;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class RecordScheduleTimeActivity extends Activity implements
        OnClickListener, IRegisterIOTCListener {

    private RelativeLayout startTimeLayout, endTimeLayout, sundayLayout,
            mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout,
            fridayLayout, saturdayLayout;
    private ImageView selectSunday, selectMonday, selectTuesday,
            selectWednesday, selectThursday, selectFriday, selectSaturday;
    private TextView startHourTv, startMinTv, endHourTv, endMinTv, title;
    private PickerView hourPV, minPV;
    private List<String> hour = new ArrayList<String>();
    private List<String> min = new ArrayList<String>();
    private BabyMonitorApp app;
    /**
     * Index 0 is Sunday through 6 Saturday; 1 means selected and 0 not. The array is loaded from
     * the device reply and sent whole in every update.
     */
    private byte[] day = new byte[7];
    /**
     * Read from the intent. 0 selects one set of message types, and any other value selects the
     * alarm-schedule set with the enable checkbox.
     */
    private int type = -1;
    private LinearLayout startlayout, endLayout;
    private CheckBox enablecb;
    /**
     * 1 or 0, taken from the alarm reply or from the checkbox. It is sent only in the
     * non-zero-type message.
     */
    private int enable;
    /**
     * Set when the device's schedule reply has filled the screen. Until then day taps and picks
     * send nothing, so the device's schedule is not overwritten with the screen's defaults.
     */
    private boolean scheduleRead = false;
    private TextView suntv, montv, tuetv, wedtv, thutv, fritv, sattv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.record_schedeule_time);
        // The intent must carry extras or this line throws. getInt returns 0 when the key is
        // absent, so a missing "type" takes the type 0 path.
        type = this.getIntent().getExtras().getInt("type");
        app = (BabyMonitorApp) getApplicationContext();
        // The listener is registered before the request below is sent, so the reply is not missed.
        // onPause removes it and onResume adds it again.
        app.myCamera.registerIOTCListener(this);
        if (type == 0) {
            // The reply to this request is handled as 61735 in the handler.
            app.myCamera.sendIOCtrl(
                    0,
                    61734,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
                            .parseContent());
        } else {
            // The reply to this request is handled as 61831 in the handler.
            app.myCamera.sendIOCtrl(
                    0,
                    61830,
                    AVIOCTRLDEFs.SMsAVIoctrlGetAlarmScheduleReq
                            .parseContent(3));
        }
        startTimeLayout = (RelativeLayout) this
                .findViewById(R.id.startTimeLayout);
        endTimeLayout = (RelativeLayout) this.findViewById(R.id.endTimeLayout);
        sundayLayout = (RelativeLayout) this.findViewById(R.id.sunday);
        mondayLayout = (RelativeLayout) this.findViewById(R.id.Monday);
        tuesdayLayout = (RelativeLayout) this.findViewById(R.id.Tuesday);
        wednesdayLayout = (RelativeLayout) this.findViewById(R.id.Wednesday);
        thursdayLayout = (RelativeLayout) this.findViewById(R.id.Thursday);
        fridayLayout = (RelativeLayout) this.findViewById(R.id.Friday);
        saturdayLayout = (RelativeLayout) this.findViewById(R.id.Saturday);
        sundayLayout.setOnClickListener(this);
        mondayLayout.setOnClickListener(this);
        tuesdayLayout.setOnClickListener(this);
        wednesdayLayout.setOnClickListener(this);
        thursdayLayout.setOnClickListener(this);
        fridayLayout.setOnClickListener(this);
        saturdayLayout.setOnClickListener(this);

        selectSunday = (ImageView) this.findViewById(R.id.selectSunday);
        selectMonday = (ImageView) this.findViewById(R.id.selectMonday);
        selectTuesday = (ImageView) this.findViewById(R.id.selectTuesday);
        selectWednesday = (ImageView) this.findViewById(R.id.selectWednesday);
        selectThursday = (ImageView) this.findViewById(R.id.selectThursday);
        selectFriday = (ImageView) this.findViewById(R.id.selectFriday);
        selectSaturday = (ImageView) this.findViewById(R.id.selectSaturday);

        startHourTv = (TextView) this.findViewById(R.id.startHourTv);
        startMinTv = (TextView) this.findViewById(R.id.startMinTv);
        endHourTv = (TextView) this.findViewById(R.id.endHourTv);
        endMinTv = (TextView) this.findViewById(R.id.endMinTv);

        suntv = (TextView) this.findViewById(R.id.suntv);
        montv = (TextView) this.findViewById(R.id.montv);
        tuetv = (TextView) this.findViewById(R.id.tuetv);
        wedtv = (TextView) this.findViewById(R.id.wedtv);
        thutv = (TextView) this.findViewById(R.id.thutv);
        fritv = (TextView) this.findViewById(R.id.fritv);
        sattv = (TextView) this.findViewById(R.id.sattv);

        startTimeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });
        endTimeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(false);
            }
        });
        enablecb = (CheckBox) this.findViewById(R.id.enablecb);
        // Runs on user taps and also when the reply handler calls setChecked with a changed state.
        // Each run stores enable and resends the full schedule.
        enablecb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    enable = 1;
                } else {
                    enable = 0;
                }
                sendIOToDevice();
            }
        });
        title = (TextView) this.findViewById(R.id.schedule);
        // With type 0 the checkbox is hidden, so enable never changes on that path.
        if (type == 0) {
            enablecb.setVisibility(View.GONE);
        } else {
            title.setText(R.string.alarm_schedule);
        }
    }

    /**
     * Whether the check image is shown serves as the selection state for each day. isShown is true
     * only while the view and all its ancestors are visible. Each toggle flips one day[] flag and
     * then resends the whole schedule. Taps before the device's schedule reply do nothing.
     */
    @Override
    public void onClick(View v) {
        if (!scheduleRead) {
            return;
        }
        // Each case toggles only its own day: the check image, the day[] entry, the background and
        // the label colour.
        switch (v.getId()) {
        case R.id.sunday:
            if (selectSunday.isShown()) {
                selectSunday.setVisibility(View.GONE);
                day[0] = 0;
                sundayLayout.setBackground(null);
                suntv.setTextColor(Color.BLACK);
            } else {
                selectSunday.setVisibility(View.VISIBLE);
                day[0] = 1;
                sundayLayout.setBackground(getResources().getDrawable(
                        R.drawable.ral_bg));
                suntv.setTextColor(Color.rgb(65, 177, 230));
            }
            break;
        case R.id.Monday:
            if (selectMonday.isShown()) {
                selectMonday.setVisibility(View.GONE);
                day[1] = 0;
                mondayLayout.setBackground(null);
                montv.setTextColor(Color.BLACK);
            } else {
                selectMonday.setVisibility(View.VISIBLE);
                day[1] = 1;
                mondayLayout.setBackground(getResources().getDrawable(
                        R.drawable.ral_bg));
                montv.setTextColor(Color.rgb(65, 177, 230));
            }
            break;
        case R.id.Tuesday:
            if (selectTuesday.isShown()) {
                selectTuesday.setVisibility(View.GONE);
                day[2] = 0;
                tuesdayLayout.setBackground(null);
                tuetv.setTextColor(Color.BLACK);
            } else {
                selectTuesday.setVisibility(View.VISIBLE);
                day[2] = 1;
                tuesdayLayout.setBackground(getResources().getDrawable(
                        R.drawable.ral_bg));
                tuetv.setTextColor(Color.rgb(65, 177, 230));
            }
            break;
        case R.id.Wednesday:
            if (selectWednesday.isShown()) {
                selectWednesday.setVisibility(View.GONE);
                day[3] = 0;
                wednesdayLayout.setBackground(null);
                wedtv.setTextColor(Color.BLACK);
            } else {
                selectWednesday.setVisibility(View.VISIBLE);
                day[3] = 1;
                wednesdayLayout.setBackground(getResources().getDrawable(
                        R.drawable.ral_bg));
                wedtv.setTextColor(Color.rgb(65, 177, 230));
            }
            break;
        case R.id.Thursday:
            if (selectThursday.isShown()) {
                selectThursday.setVisibility(View.GONE);
                day[4] = 0;
                thursdayLayout.setBackground(null);
                thutv.setTextColor(Color.BLACK);
            } else {
                selectThursday.setVisibility(View.VISIBLE);
                day[4] = 1;
                thursdayLayout.setBackground(getResources().getDrawable(
                        R.drawable.ral_bg));
                thutv.setTextColor(Color.rgb(65, 177, 230));
            }
            break;
        case R.id.Friday:
            if (selectFriday.isShown()) {
                selectFriday.setVisibility(View.GONE);
                day[5] = 0;
                fridayLayout.setBackground(null);
                fritv.setTextColor(Color.BLACK);
            } else {
                selectFriday.setVisibility(View.VISIBLE);
                day[5] = 1;
                fridayLayout.setBackground(getResources().getDrawable(
                        R.drawable.ral_bg));
                fritv.setTextColor(Color.rgb(65, 177, 230));
            }
            break;
        case R.id.Saturday:
            if (selectSaturday.isShown()) {
                selectSaturday.setVisibility(View.GONE);
                day[6] = 0;
                saturdayLayout.setBackground(null);
                sattv.setTextColor(Color.BLACK);
            } else {
                selectSaturday.setVisibility(View.VISIBLE);
                day[6] = 1;
                saturdayLayout.setBackground(getResources().getDrawable(
                        R.drawable.ral_bg));
                sattv.setTextColor(Color.rgb(65, 177, 230));
            }
            break;
        }
        sendIOToDevice();
    }

    /**
     * Always sends all seven day flags plus both times, not only the field that changed. enable
     * goes only into the alarm schedule message. Nothing is sent before the device's schedule
     * reply.
     */
    public void sendIOToDevice() {
        if (!scheduleRead) {
            return;
        }
        if (type == 0) {
            app.myCamera.sendIOCtrl(
                    0,
                    61732,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetRecordScheduleResp
                            .parseContent((byte) 1, day, getStartTime(),
                                    getEndTime()));
        } else {
            app.myCamera.sendIOCtrl(
                    0,
                    61828,
                    AVIOCTRLDEFs.SMsAVIoctrlSetAlarmScheduleReq.parseContent(
                            (byte) 3, day, getStartTime(), getEndTime(), enable));
        }
    }

    /**
     * Builds "HH:MM" from the two labels and copies it into a zero-filled 6-byte buffer. For
     * example, "07" and "45" give "07:45", which is five bytes followed by one zero byte. Text
     * longer than six bytes would make arraycopy throw.
     */
    private byte[] getStartTime() {
        byte[] temp;
        byte[] buff = new byte[6];
        String startHour = startHourTv.getText().toString();
        String startMin = startMinTv.getText().toString().trim();
        String time = startHour + ":" + startMin;
        temp = time.getBytes();
        System.arraycopy(temp, 0, buff, 0, temp.length);
        return buff;
    }

    /**
     * Same layout as getStartTime, built from the end labels.
     */
    private byte[] getEndTime() {
        byte[] temp;
        byte[] buff = new byte[6];
        String endHour = endHourTv.getText().toString();
        String endMin = endMinTv.getText().toString().trim();
        String time = endHour + ":" + endMin;
        temp = time.getBytes();
        System.arraycopy(temp, 0, buff, 0, temp.length);
        return buff;
    }

    /**
     * Expects the hour at characters 0–1 and the minute at 3–4, and throws on a string shorter
     * than five characters. The 6-byte reply "08:30" plus a zero byte gives "08" and "30", and the
     * trailing character is ignored.
     */
    private void setStartTime(String time) {
        startHourTv.setText(time.substring(0, 2));
        startMinTv.setText(time.substring(3, 5));
    }

    private void setEndTime(String time) {
        endHourTv.setText(time.substring(0, 2));
        endMinTv.setText(time.substring(3, 5));
    }

    /**
     * Each call builds a new dialog. The hour and minute lists are cleared first so that repeated
     * opens do not duplicate entries. The same two pickers serve both times, and isStart chooses
     * which labels they update. Every pick is sent to the device straight away once its schedule
     * has come.
     */
    public void showDialog(final boolean isStart) {
        // Each call refills these shared lists, so clearing them keeps exactly 24 hours and 60
        // minutes.
        hour.clear();
        min.clear();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pick_view, null);
        // The dialog is shown first and its pickers are filled afterwards through the inflated
        // view.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(view);
        dialog.show();
        hourPV = (PickerView) view.findViewById(R.id.startTimeHour);
        minPV = (PickerView) view.findViewById(R.id.startTimeMin);
        // Values are zero-padded so every entry has two digits, 0 through 9 becoming "00" through
        // "09". setStartTime and setEndTime rely on this fixed width.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hour.add("0" + i);
            } else {
                hour.add("" + i);
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                min.add("0" + i);
            } else {
                min.add("" + i);
            }
        }
        hourPV.setData(hour);
        minPV.setData(min);
        hourPV.setOnSelectListener(new onSelectListener() {

            @Override
            public void onSelect(String text) {
                if (isStart) {
                    startHourTv.setText(text);
                } else {
                    endHourTv.setText(text);
                }
                sendIOToDevice();
            }
        });
        minPV.setOnSelectListener(new onSelectListener() {

            @Override
            public void onSelect(String text) {
                if (isStart) {
                    startMinTv.setText(text);
                } else {
                    endMinTv.setText(text);
                }
                sendIOToDevice();
            }
        });

    }

    /**
     * The frame and session callbacks have no use on this screen; their empty bodies satisfy the
     * listener interface.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
            int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            switch (msg.what) {
            // Only a success toast; the screen state is already what was sent.
            case 61733: {
                Toast.makeText(RecordScheduleTimeActivity.this,
                        R.string.success, Toast.LENGTH_SHORT).show();
                break;
            }
            case 61735: {
                byte[] enableDay = new byte[7];
                byte[] startTime = new byte[6];
                byte[] endTime = new byte[6];
                // Reply layout: byte 0 is skipped, bytes 1–7 hold the day flags, 8–13 the start
                // time and 14–19 the end time. The data must be at least 20 bytes long.
                System.arraycopy(data, 1, enableDay, 0, 7);
                System.arraycopy(data, 8, startTime, 0, 6);
                System.arraycopy(data, 14, endTime, 0, 6);
                // Nothing in this case sends, so setting the flag before filling the views has no
                // effect on what goes to the device.
                scheduleRead = true;
                for (int i = 0; i < 7; i++) {
                    // A flag other than 1 leaves that day's view unchanged, but its value is still
                    // copied into day[].
                    if (enableDay[i] == 1) {
                        showDaySelected(i);
                    }
                    day[i] = enableDay[i];
                }
                String start = new String(startTime);
                setStartTime(start);
                String end = new String(endTime);
                setEndTime(end);
                break;
            }
            case 61831: {
                byte[] enableDay = new byte[7];
                byte[] startTime = new byte[6];
                byte[] endTime = new byte[6];
                // Same layout as the other reply. The enable value read below also needs the data
                // to reach byte 107.
                System.arraycopy(data, 1, enableDay, 0, 7);
                System.arraycopy(data, 8, startTime, 0, 6);
                System.arraycopy(data, 14, endTime, 0, 6);
                for (int i = 0; i < 7; i++) {
                    if (enableDay[i] == 1) {
                        showDaySelected(i);
                    }
                    day[i] = enableDay[i];
                }
                String start = new String(startTime);
                setStartTime(start);
                String end = new String(endTime);
                setEndTime(end);
                // Set after the views are filled, so the setChecked below can send.
                scheduleRead = true;
                // A 4-byte little-endian int at offset 104; for example, bytes 01 00 00 00 give 1.
                enable = Packet.byteArrayToInt_Little(data, 104);
                // setChecked fires the checkbox listener only when the state changes. When it
                // does, scheduleRead is already true, so the schedule just read is sent back with
                // this enable value.
                if (enable == 0) {
                    enablecb.setChecked(false);
                } else {
                    enablecb.setChecked(true);
                }
                break;
            }
            }
        }
    };

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel,
            int avIOCtrlMsgType, byte[] data) {
        // Only messages from the app's current camera are forwarded. The message type becomes
        // msg.what, so the handler switches on it and ignores types it does not list.
        if (app.myCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removes the listener, so it is added again on return.
        app.myCamera.registerIOTCListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener so replies are not delivered while paused; onResume adds it back.
        app.myCamera.unregisterIOTCListener(this);
    }

    /**
     * Only applies the selected look and never clears it; an index outside 0–6 does nothing.
     */
    private void showDaySelected(int index) {
        switch (index) {
        case 0:
            sundayLayout.setBackground(getResources().getDrawable(
                    R.drawable.ral_bg));
            selectSunday.setVisibility(View.VISIBLE);
            suntv.setTextColor(Color.rgb(65, 177, 230));
            break;
        case 1:
            mondayLayout.setBackground(getResources().getDrawable(
                    R.drawable.ral_bg));
            selectMonday.setVisibility(View.VISIBLE);
            montv.setTextColor(Color.rgb(65, 177, 230));
            break;
        case 2:
            tuesdayLayout.setBackground(getResources().getDrawable(
                    R.drawable.ral_bg));
            selectTuesday.setVisibility(View.VISIBLE);
            tuetv.setTextColor(Color.rgb(65, 177, 230));
            break;
        case 3:
            wednesdayLayout.setBackground(getResources().getDrawable(
                    R.drawable.ral_bg));
            selectWednesday.setVisibility(View.VISIBLE);
            wedtv.setTextColor(Color.rgb(65, 177, 230));
            break;
        case 4:
            thursdayLayout.setBackground(getResources().getDrawable(
                    R.drawable.ral_bg));
            selectThursday.setVisibility(View.VISIBLE);
            thutv.setTextColor(Color.rgb(65, 177, 230));
            break;
        case 5:
            fridayLayout.setBackground(getResources().getDrawable(
                    R.drawable.ral_bg));
            selectFriday.setVisibility(View.VISIBLE);
            fritv.setTextColor(Color.rgb(65, 177, 230));
            break;
        case 6:
            saturdayLayout.setBackground(getResources().getDrawable(
                    R.drawable.ral_bg));
            selectSaturday.setVisibility(View.VISIBLE);
            sattv.setTextColor(Color.rgb(65, 177, 230));
            break;
        }
    }
}
