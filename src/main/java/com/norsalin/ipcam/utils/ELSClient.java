/*
 * Wraps a remote account and device-mapping HTTP service. Each public call puts its parameters
 * into a string map, turns the map into flat JSON with JSONEncoder, Base64-encodes that as UTF-8,
 * and sends it through postData as the multipart field "data". The reply text is parsed as a JSON
 * object, and its integer "code" field decides the result; most calls treat 200 as success. All
 * methods are static and share no state, and each request creates and shuts down its own HTTP
 * client and blocks until the server answers or fails.
 */
package com.norsalin.ipcam.utils;

import android.content.Context;
import android.util.Log;

import com.norsalin.ipcam.BabyMonitorApp;
import com.norsalin.ipcam.bean.AccountInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ELSClient {

	/**
	 * Base log tag; several calls log under variants made by replacing 1130, giving mark1208 for
	 * failures and mark1209 for the raw reply.
	 */
	private static final String TAG = "mark1130";

	/**
	 * Returns the "device" array when the server answers code 200, and null when there is no reply
	 * or the code is anything else. It throws RuntimeException when the body is not a JSON object,
	 * lacks an integer code, or lacks the device array on success.
	 */
	public static JSONArray login(BabyMonitorApp app, String usrname, String password, String apptoken) {
		JSONArray reback = null;

		Log.d(TAG, "login() in");

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("usrname", usrname);
		paraMap.put("password", password);
		paraMap.put("apptoken", apptoken);
		String stringUrl = "http://api.vendor.example/ibcam/User/login";
		// Key order in the JSON follows HashMap iteration, so the server must not depend on field
		// order.
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");

		String stringResp = postData(stringUrl, stringData);
		// A null reply means postData caught a protocol or I/O error.
		if (stringResp == null) {
			Log.e(TAG.replace("1130", "1208"), "http resp null");
		} else {
			Log.d(TAG.replace("1130", "1209"), "http resp -> " + stringResp);
			JSONObject jsonRootNode;
			try {
				jsonRootNode = new JSONObject(stringResp);
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the other calls, login turns parse failures into unchecked exceptions
				// instead of returning a fallback, so callers crash unless they catch
				// RuntimeException.
				throw new RuntimeException("mark1130: root node error");
			}

			int code = -1;
			try {
				code = jsonRootNode.getInt("code");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("mark1130: resp code error");
			}

			// A non-200 code also leaves reback null, so callers cannot tell a rejected login from
			// a missing reply.
			if (code != 200) {
				Log.e(TAG.replace("1130", "1208"), "http resp code " + String.valueOf(code));
			} else {
				try {
					reback = jsonRootNode.getJSONArray("device");
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("mark1130: parse json root error");
				}

				Log.d(TAG, "login() end success");
			}
		}
		return reback;
	}

	/**
	 * Builds a flat JSON object from the map; every value is inserted as a
	 * quoted string.
	 */
	public static String JSONEncoder(Map<String, String> data) {

		// Keys are written between quotes without escaping, so they must not contain quotes or
		// backslashes, while values are escaped by JSONObject.quote. For example, a map
		// {usrname=a"b} gives {"usrname":"a\"b"}, and an empty map gives {}.
		StringBuilder postBodyBuilder = new StringBuilder();

		postBodyBuilder.append("{");
		for (Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			postBodyBuilder.append("\"" + entry.getKey() + "\"").append(':');

			postBodyBuilder.append(JSONObject.quote(entry.getValue()));

			// A comma is added only when another entry follows, so no trailing comma is written.
			if (iter.hasNext()) {
				postBodyBuilder.append(',');
			}
		}
		postBodyBuilder.append("}");
		return postBodyBuilder.toString();
	}

	/**
	 * Posts an appid-to-uid mapping. The response text is never read, and the method returns false
	 * in every case, so the return value carries no outcome.
	 */
	public static boolean updateUIDList(Context mContext, String deviceId, String uid) {
		Map<String, String> UIDListmap = new HashMap<String, String>();

		UIDListmap.put("appid", deviceId);
		UIDListmap.put("uid", uid);

		String UIDListPostBody = JSONEncoder(UIDListmap);

		String encode = Base64Util.encode(UIDListPostBody, "UTF-8");

		String urlString = "http://api.vendor.example/uk/apns.php?cmd=update_mapping";

		postData(urlString, encode);

		return false;
	}

	/**
	 * register AWS Account
	 * 
	 * @param userName
	 * @param password
	 * @param apptoken
	 * @return
	 */
	public static int register(String userName, String password, String apptoken) {
		// Returns the server's code, 100 when no reply arrives, and 0 when the reply is not JSON
		// or lacks a code.
		int code = 0;
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("usrname", userName);
		paramMap.put("password", password);
		paramMap.put("apptoken", apptoken);

		String urlString = "http://api.vendor.example/ibcam/User/register";
		String stringData = Base64Util.encode(JSONEncoder(paramMap), "UTF-8");

		String result = postData(urlString, stringData);
		if (result == null) {
			// 100 stands for no reply here, whereas resetPassword reports no reply as 0.
			code = 100;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				code = object.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * reset Password
	 * 
	 * @param userName
	 * @param code
	 * @param oldPassword
	 * @param newPassword
	 * @param isByCode
	 * @return
	 */
	public static int resetPassword(String userName, String code, String oldPassword, String newPassword, boolean isByCode) {
		// Only the user name and the mode are logged; the code and both passwords are masked.
		Log.d(TAG.replace("1130", "1208"), "resetPassword(" + userName + ",***,***,***," + String.valueOf(isByCode) + ")");

		int reback = 0;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("usrname", userName);
		// isByCode chooses whether identity is proven by an emailed code or by the old password;
		// only one of them is sent, and newpassword is always added.
		if (isByCode) {
			paraMap.put("code", code);
		} else {
			paraMap.put("oldpassword", oldPassword);
		}

		paraMap.put("newpassword", newPassword);

		String stringUrl = "http://api.vendor.example/ibcam/User/resetPassword";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			// No reply yields 0, the same value a parse failure leaves, so callers cannot tell the
			// two apart.
			reback = 0;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				reback = object.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * Asks the server to send a reset code for the user. It returns 0 for no reply or an
	 * unparsable one, and otherwise returns the server code.
	 */
	public static int getCodeFromEmail(String userName) {
		int reback = 0;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("usrname", userName);
		String stringUrl = "http://api.vendor.example/ibcam/User/forgetpassword";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return 0;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				reback = object.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A 200 reply is reported as 201, for example {"code":200} gives 201; any other code
			// is passed through unchanged.
			if (reback == 200) {
				return 201;
			} else {
				return reback;
			}
		}
	}

	/**
	 * share device to another AWS account
	 * 
	 * @param srcUserName
	 * @param targetUserName
	 * @param uid
	 * @param permission
	 * @return
	 */
	public static boolean shareCameraToOther(String srcUserName, String targetUserName, String uid, String permission) {
		// Returns true only when the server answers code 200; no reply, a parse failure, or any
		// other code gives false.
		boolean reback = false;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("usrname", srcUserName);
		paraMap.put("other", targetUserName);
		paraMap.put("uid", uid);
		paraMap.put("permission", permission);
		String stringUrl = "http://api.vendor.example/ibcam/Device/shareDeviceTo";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 200) {
					reback = true;
				} else {
					reback = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * query the device list; returns whether the server answered with code 200
	 * 
	 * @param strName
	 * @return
	 */
	public static boolean getCameraList(String strName) {
		// Only the success flag comes back; the device entries in the reply are not read or
		// returned.
		boolean reback = false;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("usrname", strName);
		String stringUrl = "http://api.vendor.example/ibcam/Device/getDeviceList";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 200) {
					reback = true;
				} else {
					reback = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * bind UID on AWS Account
	 * 
	 * @param strName
	 * @param uid
	 * @param viewPassword
	 * @param alias
	 * @param model
	 * @return
	 */
	public static boolean bindUidOnUser(String strName, String uid, String viewPassword, String alias, String model) {

		// An empty view password aborts with an exception before any request is made, and a null
		// one throws NullPointerException at length().
		if (viewPassword.length() == 0) {
			throw new RuntimeException("mark1031, password length = 0");
		}
		boolean reback = false;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("usrname", strName);
		paraMap.put("uid", uid);
		paraMap.put("password", viewPassword);
		paraMap.put("alias", alias);
		paraMap.put("model", model);
		String stringUrl = "http://api.vendor.example/ibcam/Device/registerMapping";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				// Code 402 counts as success as well as 200.
				if (code == 200 || code == 402) {
					reback = true;
				} else {
					reback = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * remove Camera on AWS
	 * 
	 * @param strName
	 * @param uid
	 * @return
	 */
	public static boolean unBindUidOnUser(String strName, String uid) {
		boolean reback = false;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("usrname", strName);
		paraMap.put("uid", uid);
		// Either argument being null returns false without contacting the server; the map built
		// above is simply dropped.
		if (uid == null || strName == null) {
			return false;
		}
		String stringUrl = "http://api.vendor.example/ibcam/Device/unRegisterMapping";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 200) {
					reback = true;
				} else {
					reback = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * add sub account
	 * 
	 * @param strName
	 * @param subName
	 * @param password
	 * @return
	 */
	public static boolean addSubAccount(String strName, String subName, String password) {
		// Sends parent name, child name and child password; the result is true only for code 200.
		boolean reback = false;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("parentName", strName);
		paraMap.put("childName", subName);
		paraMap.put("childPwd", password);
		String stringUrl = "http://api.vendor.example/ibcam/User/addChild";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 200) {
					reback = true;
				} else {
					reback = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * reset sub account password
	 * 
	 * @param strName
	 * @param subName
	 * @param password
	 * @return
	 */
	public static boolean resetSubPassword(String strName, String subName, String password) {
		// Uses the same three fields as addSubAccount but targets the reset endpoint; true only
		// for code 200.
		boolean reback = false;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("parentName", strName);
		paraMap.put("childName", subName);
		paraMap.put("childPwd", password);
		String stringUrl = "http://api.vendor.example/ibcam/User/resetChild";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 200) {
					reback = true;
				} else {
					reback = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * delete sub account
	 * 
	 * @param strName
	 * @param subName
	 * @return
	 */
	public static boolean delSubAccount(String strName, String subName) {
		// Sends only the parent and child names; true only for code 200.
		boolean reback = false;
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("parentName", strName);
		paraMap.put("childName", subName);
		String stringUrl = "http://api.vendor.example/ibcam/User/delChild";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 200) {
					reback = true;
				} else {
					reback = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reback;
	}

	/**
	 * get All Sub Account List
	 * 
	 * @param strName
	 * @param list
	 */
	public static void getSubAccountList(String strName, List<AccountInfo> list) {
		// Appends to the caller's list without clearing it, so repeated calls accumulate entries.
		// On no reply or a non-200 code the list is left unchanged.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("parentName", strName);
		String stringUrl = "http://api.vendor.example/ibcam/User/getChildList";
		String stringData = Base64Util.encode(JSONEncoder(paraMap), "UTF-8");
		String result = postData(stringUrl, stringData);
		if (result == null) {
			return;
		} else {
			try {
				JSONObject data = new JSONObject(result);
				int code = data.getInt("code");
				if (code == 200) {
					JSONArray array = data.getJSONArray("childList");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							// If entry i lacks usrname or password, the JSONException ends the
							// loop, and entries 0 to i-1 stay added.
							JSONObject js = array.getJSONObject(i);
							AccountInfo account = new AccountInfo(js.getString("usrname"), js.getString("password"));
							list.add(account);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one POST with a single UTF-8 text part named "data" and returns the body decoded as
	 * UTF-8. It returns null when execute throws ClientProtocolException or IOException.
	 */
	private static String postData(String urlString, String stringData) {

		String result = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlString);

		MultipartEntity reqEntity = new MultipartEntity();

		try {
			StringBody bodyPost = new StringBody(stringData, Charset.forName("UTF-8"));
			reqEntity.addPart("data", bodyPost);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		httpPost.setEntity(reqEntity);

		try {
			HttpResponse response = httpClient.execute(httpPost);

			result = EntityUtils.toString(response.getEntity(), "utf-8");
			// Only the reply length is logged, so credentials in the body do not reach the log.
			Log.d("mark0112", "AWS HTTP RESP -> " + result.length() + " chars");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Releases this call's connections; a new client is built on each request.
		httpClient.getConnectionManager().shutdown();
		return result;
	}
}
