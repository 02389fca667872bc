/*
 * Checks each plugin action through MockLocationHost against Robolectric's fake settings, package
 * manager, telephony and build values. reply asserts that the call returned true with OK status,
 * then parses the message as a JSON object. install puts packages into the shadow package manager
 * so that getListApp sees them.
 */
package com.zenlavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MockLocationTest {
	final MockLocationHost host = new MockLocationHost();
	final Context context = RuntimeEnvironment.getApplication();
	final ContentResolver resolver = context.getContentResolver();

	JSONObject reply(String action) throws Exception {
		assertTrue(host.execute(action));
		assertEquals(PluginResult.Status.OK.ordinal(), host.result.getStatus());
		// Some replies are JSON objects, others strings holding JSON.
		return new JSONObject(new JSONTokener(host.result.getMessage()).nextValue().toString());
	}

	/**
	 * The flags decide whether the package counts as a system app; a package with FLAG_SYSTEM is
	 * expected to be left out of the getListApp list.
	 */
	void install(String name, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void checkRepliesByAutoTime() throws Exception {
		// The setting is written through the shadow content resolver, so the plugin's next check
		// reads it without a device.
		Settings.System.putInt(resolver, Settings.System.AUTO_TIME, 1);
		assertEquals("MockSettingsOFF", reply("check").getString("message"));
		Settings.System.putInt(resolver, Settings.System.AUTO_TIME, 0);
		assertEquals("AutotimeOn", reply("check").getString("message"));
	}

	@Test
	public void checkBelowApi23ReadsAllowMockLocation() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// Forcing level 22 sends check down the path used before API 23, which reads the Secure
		// ALLOW_MOCK_LOCATION string, where "1" turns mock locations on.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			Settings.Secure.putString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, "1");
			JSONObject on = reply("check");
			assertEquals("MockSettingsON", on.getString("message"));
			assertEquals(1, on.getJSONArray("applist").length());
		} finally {
			// SDK_INT is a static field, so it is restored in finally; otherwise the forced value
			// would leak into later tests in the same process.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void getListAppListsUserAppLabelsOnce() throws Exception {
		install("com.example.maps", "Maps", 0);
		install("com.example.maps2", "Maps", 0);
		install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
		JSONObject ok = reply("getListApp");
		assertEquals("OK", ok.getString("message"));
		// Maps once, beside the test's own app.
		assertEquals(2, ok.getJSONArray("applist").length());
		assertTrue(ok.toString().contains("\"Maps\""));
	}

	@Test
	public void isEmulatorReadsOperatorAndBuildMarkers() throws Exception {
		// Robolectric's default operator name and build values give 0, and each marker set below
		// gives 1 on its own.
		assertEquals(0, reply("isEmulator").getInt("message"));
		TelephonyManager tm = context.getSystemService(TelephonyManager.class);
		shadowOf(tm).setNetworkOperatorName("Android");
		assertEquals(1, MockLocation.isEmulator(context));
		shadowOf(tm).setNetworkOperatorName("Acme");
		ShadowBuild.setFingerprint("generic/phone");
		assertEquals(1, MockLocation.isEmulator(context));
	}

	@Test
	public void otherActionFails() throws Exception {
		// An unknown action returns false but still sends an ERROR result.
		assertFalse(host.execute("locate"));
		assertEquals(PluginResult.Status.ERROR.ordinal(), host.result.getStatus());
		assertEquals("Fail action", host.result.getStrMessage());
	}
}
