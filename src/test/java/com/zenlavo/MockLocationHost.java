/*
 * Runs the MockLocation Cordova plugin inside Robolectric and captures the reply it sends, so
 * tests and a command-line run can read its status and message.
 */
package com.zenlavo;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, Cordova's part: mvn -q test -Dtest=MockLocationHost -Daction=check */
@RunWith(RobolectricTestRunner.class)
public class MockLocationHost {
	/**
	 * Holds the last result the plugin sent; it is null until the plugin sends one, so tests read
	 * it right after execute returns.
	 */
	PluginResult result;

	public boolean execute(String action) throws JSONException {
		MockLocation plugin = new MockLocation();
		plugin.privateInitialize("MockLocation", new CordovaInterfaceImpl(
				Robolectric.buildActivity(AppCompatActivity.class).setup().get()), null, null);
		return plugin.execute(action, new JSONArray(),
				new CallbackContext("MockLocation1", null) {
					@Override
					public void sendPluginResult(PluginResult pluginResult) {
						result = pluginResult;
					}
				});
	}

	@Test
	public void run() throws JSONException {
		execute(System.getProperty("action"));
		System.out.println(PluginResult.StatusMessages[result.getStatus()]
				+ " " + result.getMessage());
	}
}
