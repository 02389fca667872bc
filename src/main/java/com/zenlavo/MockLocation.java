/*
 * Answers three Cordova actions from JavaScript by reading device state through Android APIs.
 * "check" combines the settings state code from isMockSettingsON with an app list, "getListApp"
 * returns that list alone, and "isEmulator" reports a 0/1 flag from build and telephony values.
 * Each recognized action sends one success callback with a JSON object, sometimes serialized to a
 * string first; unknown actions get an error callback and a false return.
 */
package com.zenlavo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockLocation extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		boolean handled = true;
		if (action.equals("check")) {
			// State 1 adds the installed-app list; states 2 and 3 send an empty string for
			// "applist".
			int state = isMockSettingsON(cordova.getActivity()
					.getApplicationContext());

			JSONObject refData = new JSONObject();
			if (state == 1) {
				refData.put("message", "MockSettingsON");
				refData.put("applist", list(cordova.getActivity()
						.getApplicationContext()));
				callbackContext.success(refData);
			} else if (state == 2) {
				refData.put("message", "AutotimeOn");
				refData.put("applist", "");
				callbackContext.success(refData);
			} else {
				refData.put("message", "MockSettingsOFF");
				refData.put("applist", "");
				// Here the object is sent as its JSON string, not as a JSONObject.
				callbackContext.success(refData.toString());
			}
		} else if (action.equals("getListApp")) {

			JSONObject refData = new JSONObject();
			refData.put("message", "OK");
			refData.put("applist", list(cordova.getActivity()
					.getApplicationContext()));
			callbackContext.success(refData.toString());
		} else if (action.equals("isEmulator")) {
			JSONObject refData = new JSONObject();
			refData.put("message", isEmulator(cordova.getActivity()
					.getApplicationContext()));
			callbackContext.success(refData.toString());
		} else {
			callbackContext.error("Fail action");
			// Returning false tells Cordova the action was not recognized.
			handled = false;
		}
		return handled;
	}

	public static int isEmulator(Context ctx) {
		int result = 0;

		try {
			// Joining the fields lets one lowercase substring scan cover all of them, so a match
			// in any field, e.g. "goldfish" in HARDWARE, yields 1.
			String buildDetails = (Build.FINGERPRINT + Build.DEVICE
					+ Build.MODEL + Build.BRAND + Build.PRODUCT
					+ Build.MANUFACTURER + Build.HARDWARE).toLowerCase();
			if (buildDetails.contains("generic")
					|| buildDetails.contains("unknown")
					|| buildDetails.contains("emulator")
					|| buildDetails.contains("sdk")
					|| buildDetails.contains("genymotion")
					|| buildDetails.contains("x86")
					|| buildDetails.contains("goldfish")
					|| buildDetails.contains("test-keys")) {
				
				result = 1;
			}
		} catch (Throwable e) {
			// Ignore
		}
		// Separate try blocks keep a telephony failure from discarding the build-based result, and
		// the reverse; any error leaves result unchanged.
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getNetworkOperatorName().toLowerCase().equals("android")) {
				result = 1;
			}
		} catch (Throwable e) {
			// Ignore
		}
		return result;
	}

	public JSONArray list(Context ctx) {
		PackageManager packageMgr = ctx.getPackageManager();
		List<PackageInfo> packList = packageMgr.getInstalledPackages(0);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < packList.size(); i++) {
			PackageInfo packInfo = packList.get(i);
			// Only apps without FLAG_SYSTEM are listed, by display label rather than package name.
			if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				String appName = packInfo.applicationInfo.loadLabel(packageMgr)
						.toString();
				list.add(appName);
			}
		}
		// The HashSet removes duplicate labels, so two apps with the same label appear once, and
		// the original order is not kept.
		return new JSONArray(new ArrayList<String>(new HashSet<String>(list)));
	}

	public static int isMockSettingsON(Context context) {
		// 1: mock location allowed, 2: auto time off, 3: auto time on.
		int state = 2;
		// From Marshmallow on, only the auto-time setting is read, so 1 is never returned there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int autoTime = Settings.System.getInt(
					context.getContentResolver(), Settings.System.AUTO_TIME, 0);
			if (autoTime != 0) {
				state = 3;
			}
		} else {
			// Before Marshmallow, any ALLOW_MOCK_LOCATION value other than "0" gives 1; with "0",
			// auto time decides between 3 (on) and 2 (off).
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
					&& Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
				int autoTime = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AUTO_TIME, 0);
				if (autoTime != 0) {
					state = 3;
				}
			} else {

				state = 1;
			}
		}

		return state;
	}
}
