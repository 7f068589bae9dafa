/*
 * Lists cameras found on the local network and passes the chosen uid to ABC_AddCameraActivity2.
 * Each onResume clears the list and starts a new ThreadLANSearch. That thread starts the IOTC
 * device search, polls its results every second, and posts rows with "ip" and "uid" keys to the UI
 * thread. onStop sets needStop so the thread stops the search itself. A tapped row opens the add
 * screen only when its uid is not already in the application's camera list.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_SearchDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ABC_LanSearchActivity extends Activity {

	/**
	 * Backs mSimpleAdapter and changes only on the UI thread, through the clear in onResume and
	 * the posted addAll.
	 */
	private ArrayList<Map<String, String>> mArrayList = new ArrayList<Map<String,String>>();
	private SimpleAdapter mSimpleAdapter;
	private ThreadLANSearch mThreadLanSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_abc__lan_search);

		mSimpleAdapter = new SimpleAdapter(this, mArrayList, R.layout.layout_abc_lan_search_listitem, new String[]{"ip", "uid"}, new int[]{R.id.tvIP, R.id.tvUID});
		ListView lv = (ListView) findViewById(R.id.lvLanList);
		lv.setAdapter(mSimpleAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes mArrayList directly because the adapter shows that same
				// list.
				String uid = mArrayList.get(position).get("uid");
				Log.d("mark0101","prepare to add uid "+uid);

				Boolean isCamExist = false;
				BabyMonitorApp app = (BabyMonitorApp) getApplication();
				// The whole list is scanned with an exact string match; a match only sets the
				// flag, so the loop does not stop early.
				for(MyCamera tCam : app.cameraList){
					if(tCam.mUID.equals(uid)){
						isCamExist = true;
					}
				}
				if(isCamExist==true){
					Toast.makeText(ABC_LanSearchActivity.this, R.string.warn_camera_uid_exist, Toast.LENGTH_LONG).show();
				}
				else{
					Intent intent1 = new Intent(ABC_LanSearchActivity.this, ABC_AddCameraActivity2.class);
					intent1.putExtra("uid", uid);
					startActivity(intent1);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing on every resume drops rows from the previous search, for example after
		// returning from the add screen.
		mArrayList.clear();
		mSimpleAdapter.notifyDataSetChanged();

		mThreadLanSearch = new ThreadLANSearch();
		mThreadLanSearch.start();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only a flag is set here; the thread sees it at the top of its next loop, up to about a
		// second later, and then calls IOTC_Search_Device_Stop.
		mThreadLanSearch.needStop = true;

	}

	private class ThreadLANSearch extends Thread{

		/**
		 * Written by the UI thread in onStop and read by this thread before each poll.
		 */
		public Boolean needStop = false;	//need finish process outside.. Flag

		public void run() {

			Log.d("mark0101", "Search Device Start ...");
			int rst = IOTCAPIs.IOTC_Search_Device_Start(100000, 1000);
			// The start result is only logged; polling goes ahead whatever it returned.
			Log.d("mark0101", "Search Device Start -> "+String.valueOf(rst));

			while(!needStop){
				try
				{
					// An interrupted sleep leaves the loop and still reaches
					// IOTC_Search_Device_Stop.
					Thread.sleep(1000);
				} catch (Exception e) {
					break;
				}

				int[] length = {32}; // search max to 32 devices
				st_SearchDeviceInfo[] deviceInfo;
				// Built fresh for each poll and final so the UI runnable can capture it.
				final ArrayList<Map<String, String>> found = new ArrayList<Map<String, String>>();
				// After the call, length[0] is read as the number of entries in deviceInfo; a
				// negative value ends the loop.
				deviceInfo = IOTCAPIs.IOTC_Search_Device_Result(length, 0);

				Log.d("mark0101", "Search Result len -> "+length[0]);

				for(int i=0;i<length[0];i++){

					Map<String, String> map = new HashMap<String, String>();

					// The IP and UID byte arrays are decoded with the platform default charset.
					String s_ip=new String(deviceInfo[i].IP);
					String s_uid=new String(deviceInfo[i].UID);
					map.put("ip", s_ip);
					map.put("uid", s_uid);
					found.add(map);

					Log.d("mark0101", "add("+s_ip+","+s_uid+")");
				}

				// The rows are added and the adapter notified on the UI thread, and only when the
				// poll found something.
				if(length[0] > 0){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mArrayList.addAll(found);
							mSimpleAdapter.notifyDataSetChanged();
							Log.d("mark0101","data set changed");
						}
					});
				}
				// A negative count ends polling, and the search is then stopped below.
				if(length[0]<0){
					break;
				}
			}
			Log.d("mark0101", "Search Device Stop ...");
			rst = IOTCAPIs.IOTC_Search_Device_Stop();
			Log.d("mark0101", "Search Device Stop -> "+String.valueOf(rst));
		}

	}

}
