/*
 * Acts as the process-wide state holder for a camera monitor app, keeping the shared camera list
 * that activities read and register listeners on. The list is saved to and restored from
 * SharedPreferences as a JSON array. Restoring also connects and starts each camera and sends it
 * start-up IOCTRL requests. Row data for the camera list screen is built here, with each camera's
 * name, UID, status and a downscaled icon from private storage. The push-server helpers send
 * blocking HTTP GET requests that tie this device's JPush registration ID to camera UIDs, and two
 * static helpers turn four bytes into an int.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norsalin.ipcam.bean.DeviceInfo;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyMonitorApp extends Application {
	
	/**
	 * Filled by loadCamInfo in stored order and written back by saveCamInfo; other code looks
	 * cameras up here by UID through exportCameraOf.
	 */
	public List<MyCamera> cameraList = new ArrayList<MyCamera>();
	private List<Activity> activities = new ArrayList<Activity>();
	public boolean isFirst = true;
	
	public static long time = 0;
	/**
	 * Base URL for every push-server request, read from the "push.server" system property with a
	 * built-in fallback; the bind, unbind, clear and update calls append their path and query to
	 * it.
	 */
	private static final String PUSH_SERVER = System.getProperty("push.server", "http://203.0.113.10:9999");
	
	public int position;
	public MyCamera myCamera = null;
	public DeviceInfo device = null;
		
	public boolean isRunning = false;

	public BabyMonitorApp() {
		super();
	}
	
	/*
	 *	interfaces for baby monitor registration
	 */
	public void addDelegateForAll(IRegisterIOTCListener camListener){
        // Registers the listener only on cameras in the list at call time; a camera added
        // afterwards does not get it unless this is called again.
        for (int i=0;i<cameraList.size();i++) {
              MyCamera camera = cameraList.get(i);
              camera.registerIOTCListener(camListener);
        }
	}
	
	public void removeDelegateFromAll(IRegisterIOTCListener camListener) {
        for (int i=0;i<cameraList.size();i++) {
               MyCamera camera = cameraList.get(i);
               camera.unregisterIOTCListener(camListener);
        }
	}
	
	/*
	 * Initializes the camera SDK and the JPush client.
	 */
	public void onCreate() {
		super.onCreate();
		// Camera SDK setup runs before any MyCamera is created or connected, for example by
		// loadCamInfo.
		MyCamera.init();
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// The registration ID can still be empty right after init, so the log prints "null" in
		// that case instead of an empty string.
		String regid = JPushInterface.getRegistrationID(this);
		Log.d("mark0113", "regid-" + (regid.length()==0?"null":regid));
	}
	
	// 导出cam数据准备
	public ArrayList<YB_CamRowInfoStruct> exportCamRowInfo() {
		return exportCamRowInfo(0);
	}
	
	public ArrayList<YB_CamRowInfoStruct> exportCamRowInfoEvent() {
		return exportCamRowInfo(1);
	}
	
	/**
	 * Builds one row per camera in list order. The status comes from the camera itself, and the
	 * icon always resolves to a bitmap because exportCamIcon falls back to the bundled image.
	 */
	private ArrayList<YB_CamRowInfoStruct> exportCamRowInfo(int val_flag) {
		Log.d("mark1211", "export data source in");
		
        ArrayList<YB_CamRowInfoStruct> rows = new ArrayList<YB_CamRowInfoStruct>();
        
        for(MyCamera cam : cameraList) {
			YB_CamRowInfoStruct row = new YB_CamRowInfoStruct();
			 row.name=cam.mName;
			 row.uid=cam.mUID;
			 row.status=cam.exportStatus();
			 row.icon=exportCamIcon(cam.mUID);
			 rows.add(row);
			 Log.d("mark1209", "exportCamRowInfo().add() [" + row.name + "] ["
					 + row.uid + "] [" + row.status + "]");
         }
        
        Log.d("mark1211", "export data source end");
		return rows;
	}
	
	public void saveCamInfo() {
		Log.d("mark1210", "saveCamInfo in");
		// Each camera becomes an object with uid, name, password and model. These are the same
		// four keys loadCamInfo reads back, so the key names must stay in step in both methods.
		JSONArray arr = new JSONArray();
		for(MyCamera cam : cameraList) {
            try {
				JSONObject obj = new JSONObject();
				obj.put("uid", cam.mUID);
				obj.put("name", cam.mName);
				obj.put("password", cam.mPwd);
				obj.put("model", cam.mModel);
				arr.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
				// A JSON failure is rethrown unchecked, so nothing is written to preferences when
				// any camera fails to serialize.
				throw new RuntimeException("mark1210, json error");
			}
        }
        
		Log.d("mark1210", "saveCamInfo -> "+arr.length()+" cameras");
		
		SharedPreferences pref = getSharedPreferences("sp1210_camera_list", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("key_local_save", arr.toString());
		// commit writes synchronously, so a loadCamInfo call right after this sees the new list.
		editor.commit();
		
		Log.d("mark1210", "saveCamInfo end");
	}
	
    public void loadCamInfo() {
		Log.d("mark1210", "loadCamInfo in");
		SharedPreferences pref = getSharedPreferences("sp1210_camera_list", 0);
		String val = pref.getString("key_local_save", null);
		
		// When nothing has been saved yet, the method returns and leaves the current cameraList
		// untouched.
		if(val == null) {
			Log.d("mark1210", "warn, value_local_save is null");
			return;
		}
		
		if(cameraList == null) {
			cameraList = new ArrayList<MyCamera>();
		} else {
			// Clearing first makes a reload replace the list instead of appending duplicates of
			// the same UIDs.
			cameraList.clear();
		}
		
		try {
			JSONArray arr = new JSONArray(val);
			for(int i = 0; i < arr.length(); i ++) {
				JSONObject obj = arr.getJSONObject(i);
				MyCamera camera = new MyCamera();
				camera.mUID = obj.getString("uid");
				camera.mName = obj.getString("name");
				camera.mPwd = obj.getString("password");
				camera.mModel = obj.getString("model");
				
				// Each restored camera is connected by UID and started on the default AV channel
				// as user "admin" with its stored password. Only then are the device-info request
				// and the second IOCTRL sent on that channel.
				camera.connect(camera.mUID);
				camera.start(Camera.DEFAULT_AV_CHANNEL, "admin", camera.mPwd);
				
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61621,
						AVIOCTRLDEFs.SMsgAVIoctrSendPushServerAddressReq.parseContent("push-server.example/uk".getBytes()));
				
				cameraList.add(camera);
				Log.d("mark1210", "load Camera "+camera.mUID);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// A missing key or malformed JSON aborts the whole load with an unchecked exception.
			// Cameras added before the failing entry stay in the list, already connected.
			throw new RuntimeException("mark1210: json read error");
		}
	}
    
	/**
	 * Opens "icon_<UID>.jpg" from app-private storage and falls back to the raw cameraimage
	 * resource when that file does not exist. An inSampleSize of 4 decodes at a quarter of the
	 * width and height, so a 640x480 image becomes 160x120.
	 */
	private Bitmap exportCamIcon(String strUID) {
		String strFileName = "icon_" + strUID + ".jpg";
		InputStream is = null;
		try {
			is = openFileInput(strFileName);
		} catch (FileNotFoundException e) {
			is = this.getResources().openRawResource(R.raw.cameraimage);
		}
		
    	BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
		
	}
	/**
	 * Same decoding as exportCamIcon, but a missing icon file yields null instead of the default
	 * image, so callers can tell whether a camera has its own icon.
	 */
	public Bitmap exportCamIcon_nullable(String strUID) {
		String strFileName = "icon_" + strUID + ".jpg";
		InputStream is = null;
		try {
			is = openFileInput(strFileName);
		} catch (FileNotFoundException e) {
			// miss the local file
			return null;
		}
		
    	BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	/*
	 * CamList 中查找camera，如果找不到，就返回为null
	 */
	public MyCamera exportCameraOf(String strTargetUID) {
		// Linear scan that returns the first camera whose UID equals the target exactly, or null
		// when none matches.
		for (int i=0;i<cameraList.size();i++) {
                MyCamera camera = cameraList.get(i);
                if (camera.mUID.equals(strTargetUID)) {
                	return camera;
                }
		}
		return null;
	}
	
	public void addActivity(Activity ac) {
		activities.add(ac);
	}
	
	/**
	 * Finishes every activity recorded through addActivity and then ends the process.
	 */
	public void onTerminate() {
		super.onTerminate();
		for(Activity ac : activities) {
			ac.finish();
		}
		System.exit(0);
	}
	
	
	/*
	 * regid push 平台注册指令 
	 */
	public void jpushBind(String stUid) {
		// Sends regid, package name and camera UID as a GET query to bind.php. The response is
		// read in full only to log it. An empty registration ID skips the request, and any
		// exception is logged and swallowed, so the caller gets no failure signal.
		String stPkg =this.getPackageName(); 
		String stReg = JPushInterface.getRegistrationID(this);
		Log.d("mark1221", "jpushBind start("+stPkg+","+stReg+")");
		if(stReg.length() == 0) {
			Log.d("mark1221","jpushBind failed, regid null");
			return;
		}
		try {
			URL url = new URL(PUSH_SERVER
					+"/func/bind.php"+"?regid="+stReg+"&package="+stPkg
					+"&uid="+stUid);
			Log.d("mark1221","jpush url: "+url.toString());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			// The call can block for up to 12 s to connect plus 12 s per read.
			conn.setConnectTimeout(12000);
			conn.setReadTimeout(12000);
			
			InputStream in = conn.getInputStream();
			
            byte[] buffer = new byte[4096];  
            StringBuffer stOut = new StringBuffer();  
            int nLen;  
            while ((nLen = in.read(buffer)) != -1) {    
            	stOut.append(new String(buffer, 0, nLen));  
            }  
			
			Log.d("mark1221", "jpush resp: "+stOut.toString());
			conn.disconnect();
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("mark1221","jpush exception end");
			
		}
	}
	
	/*
	 * regid push 平台解绑指令 
	 */
	public void jpushUnbind(String stUid) {
		// Mirrors jpushBind but hits unbind.php with 10 s timeouts; errors are logged only.
		String stPkg =this.getPackageName(); 
		String stReg = JPushInterface.getRegistrationID(this);
		Log.d("mark1221", "unbindJpush start");
		if(stReg.length() == 0) {
			Log.d("mark1221","unbindJpush failed, regid null");
			return;
		}
		try {
			URL url = new URL(PUSH_SERVER
					+"/func/unbind.php"+"?regid="+stReg+"&package="+stPkg
					+"&uid="+stUid);
			Log.d("mark1221","url: "+url.toString());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];  
            StringBuffer stOut = new StringBuffer();  
            int nLen;  
            while ((nLen = in.read(buffer)) != -1) {    
            	stOut.append(new String(buffer, 0, nLen));  
            }  
			
			Log.d("mark1221:","unbind resp: "+stOut.toString());
			
			conn.disconnect();
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("mark1221","jpush exception");
		}
	}

	/**
	 * Sends update.php with an empty uids parameter for this registration ID and package, using 6
	 * s timeouts. Failures, including an empty regid, are only logged.
	 */
	public void jpushClear() {
		Log.d("mark1221", "jpushClear start");
		try {
			String stPkg =this.getPackageName(); 
			String stReg = JPushInterface.getRegistrationID(this);
			if(stReg.length() == 0) {
				Log.d("mark1221","clearJpush failed, regid null");
				return;
			}
			URL url = new URL(PUSH_SERVER
					+"/func/update.php"+"?regid="+stReg+"&package="+stPkg
					+"&uids=");
			
			Log.d("mark1221","url: "+url.toString());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];  
            StringBuffer stOut = new StringBuffer();  
            int nLen;  
            while ((nLen = in.read(buffer)) != -1) {    
            	stOut.append(new String(buffer, 0, nLen));  
            }  
			
			Log.d("mark1221","clear jpush resp: "+stOut.toString());
			
			conn.disconnect();
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("mark1221", "Jpush clear exception");
		}
	}
	
	public void jpushUpdate(ArrayList<String> idlist) {
		String stPkg =this.getPackageName(); 
		String stReg = JPushInterface.getRegistrationID(this);
		// Joins the UIDs with commas, so ["A","B","C"] becomes "A,B,C", ["A"] stays "A", and an
		// empty list gives "". An empty list sends the same request as jpushClear.
		String stUids = "";
		int num = idlist.size();
		if(num == 0) {
			stUids = "";
		} else {
			stUids = idlist.get(0);
		}
		if(idlist.size() > 1) {
			for(int i = 1; i < num; i ++) {
				stUids += ",";
				stUids += idlist.get(i);
			}
		}
		
		// The ID list is built before this check, but nothing is sent when the registration ID is
		// empty.
		if(stReg.length() == 0) {
			Log.d("mark1221", "updateJpush failed, regid null");
			return;
		}
		Log.d("mark1221", "jpushUpdate start");
		try {
			URL url = new URL(PUSH_SERVER
					+"/func/update.php"+"?regid="+stReg+"&package="+stPkg
					+"&uids="+stUids);
			Log.d("mark1221","url:"+url.toString());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			
			InputStream in = conn.getInputStream();
			
            byte[] buffer = new byte[4096];  
            StringBuffer stOut = new StringBuffer();  
            int nLen;  
            while ((nLen = in.read(buffer)) != -1) {    
            	stOut.append(new String(buffer, 0, nLen));  
            }  
			
			Log.d("mark1221", "updateJpush resp: "+stOut.toString());
			conn.disconnect();
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("mark1221", "updateJpush failed with exception");
		}
	}
	/**
	 * Reads src[0..3] as a big-endian int, so {0x00,0x00,0x01,0x02} gives 258. Masking each byte
	 * with 0xFF stops sign extension of values above 0x7F; src needs at least four bytes.
	 */
	public static int bytesToIntBigEndian(byte[] src) {
		int  v = (src[3] & 0xFF) | ((src[2] & 0xFF)<<8)
				|((src[1] & 0xFF)<<16)|((src[0] & 0xFF)<<24);
		return v;
	}
	/**
	 * Reads four bytes from offset as little-endian, so {0x02,0x01,0x00,0x00} at offset 0 gives
	 * 258. src needs at least offset+4 bytes.
	 */
	public static int bytesToInt(byte[] src, int offset) {
		int  v = (src[offset] & 0xFF) | ((src[offset+1] & 0xFF)<<8)
				|((src[offset+2] & 0xFF)<<16)|((src[offset+3] & 0xFF)<<24);
		return v;
	}
}
