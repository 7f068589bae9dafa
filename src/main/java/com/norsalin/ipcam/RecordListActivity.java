/*
 * Lists the per-device folders of saved photos or videos on external storage and opens a grid of
 * the chosen folder's files. refreshList scans either the photo root or the video root, depending
 * on mIsPhoto, and adds one entry for each non-empty subfolder. Each entry is named from the app's
 * camera list when the folder name matches a camera UID. The radio buttons switch the mode and
 * rescan, and every resume rescans as well. A tap passes the folder's full path to a photo or
 * video grid activity, and the home-key and screen-off receivers are registered only between
 * onResume and onPause.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsalin.ipcam.adpater.RecordListAdapter;
import com.norsalin.ipcam.bean.LocalFileInfo;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends Activity {
    private BabyMonitorApp app = null;
    private RecordListAdapter adapter = null;
    private ListView listView;
    /**
     * The adapter holds this same list instance, so refreshList clears and refills it in place
     * instead of assigning a new list.
     */
    private List<LocalFileInfo> mList = new ArrayList<LocalFileInfo>();

    private TextView textTitle;
    private RadioButton photoBt, videoBt;
    /**
     * True lists photo folders and false lists video folders; setTitle, refreshList and the item
     * click all read it.
     */
    private boolean mIsPhoto = true;
    private int tags = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_view);
        @SuppressWarnings("unused")
        Bundle bundleContent = this.getIntent().getExtras();
        app = (BabyMonitorApp) this.getApplication();
        listView = RecordListActivity.this
                .findViewById(R.id.lstRecordList);
        textTitle = findViewById(R.id.bm_title_text);
        photoBt = findViewById(R.id.photo);
        videoBt = findViewById(R.id.video);

        // A "tags" value of 1 opens on videos and 2 on photos. Any other value, when extras exist,
        // checks neither button while mIsPhoto stays true, so photos are listed.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("tags") == 1) {
                videoBt.setChecked(true);
                mIsPhoto = false;
            } else if (getIntent().getExtras().getInt("tags") == 2) {
                photoBt.setChecked(true);
                mIsPhoto = true;
            }
        } else {
            photoBt.setChecked(true);
        }
        setTitle();
        // The adapter must be in place before refreshList, which calls notifyDataSetChanged on it.
        adapter = new RecordListAdapter(RecordListActivity.this, mList);
        listView.setAdapter(adapter);
        refreshList();
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes mList directly, which works because the adapter was built on
                // this list. The folder name doubles as the device UID.
                LocalFileInfo dev = mList.get(position);
                if (mIsPhoto) {
                    viewSnapshots(dev.getDeviceUid());
                } else {
                    viewVideoRecord(dev.getDeviceUid());
                }
            }
        });
    }

    private void setTitle() {
        if (mIsPhoto) {
            textTitle.setText(R.string.lookphoto);
        } else {
            textTitle.setText(R.string.lookvideo);
        }
    }

    public void photoView(View view) {
        photoBt.setChecked(true);
        videoBt.setChecked(false);
        mIsPhoto = true;
        setTitle();
        refreshList();
    }

    public void videoView(View view) {
        photoBt.setChecked(false);
        videoBt.setChecked(true);
        mIsPhoto = false;
        setTitle();
        refreshList();
    }

    /**
     * Compares the folder name with every camera UID, ignoring case. If several cameras match, the
     * last one's name is used.
     */
    private void addFolder(String uid) {
        boolean isInDeviceList = false;
        LocalFileInfo file = null;
        for (int i = 0; i < app.cameraList.size(); i++) {
            if (app.cameraList.get(i).mUID.equalsIgnoreCase(uid)) {
                file = new LocalFileInfo(uid,
                        app.cameraList.get(i).mName);
                isInDeviceList = true;
            }
        }
        // device has delete in deviceList
        if (!isInDeviceList) {
            // A fixed display name for a folder whose name matches no camera in the app's list.
            file = new LocalFileInfo(uid, "Norsalin");
        }
        mList.add(file);
    }

    private void refreshList() {
        mList.clear();
        File folder;
        if (mIsPhoto) {
            folder = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Baby830/");
        } else {
            folder = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Baby830Videos/");
        }
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty. Only subdirectories with at least one entry are added. For example, a root
        // holding dirA with 3 files, an empty dirB and a loose x.jpg yields one entry, dirA.
        File[] allFiles = folder.listFiles();
        if (allFiles != null && allFiles.length > 0) {
            for (int i = 0; i < allFiles.length; i++) {
                if (allFiles[i].isDirectory()) {
                    File[] subAllFiles = allFiles[i].listFiles();
                    if (subAllFiles != null && subAllFiles.length > 0) {
                        addFolder(allFiles[i].getName());
                    }
                }
            }
        }
        // Notifies even when nothing was found, so the cleared list shows as empty.
        adapter.notifyDataSetChanged();
    }

    private void viewSnapshots(String path) {
        Intent intent = new Intent(RecordListActivity.this,
                GridViewGalleryActivity.class);
        // The root must match the one refreshList scans in photo mode, so the path points at the
        // listed folder.
        intent.putExtra(
                "path",
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Baby830/" + path);
        startActivity(intent);
    }

    public void viewVideoRecord(String path) {
        Intent intent = new Intent(RecordListActivity.this,
                GridViewVideoActivity.class);
        intent.putExtra(
                "path",
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Baby830Videos/" + path);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each receiver registered here is removed in onPause, so they are active only while this
        // screen is in front.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }
}
