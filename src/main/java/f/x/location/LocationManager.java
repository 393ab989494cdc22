/*
 * Reads the device's last known fix without asking for new updates, trying the network provider
 * first and then GPS. It passes latitude and longitude to the game as a JSON string through
 * DBJNIInterface.setLocationMsg.
 */
package f.x.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import f.x.ndk.api.DBJNIInterface;
import f.x.tools.DBLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取设备最后已知的位置（先网络后GPS），以JSON交给游戏
 */
public class LocationManager {
	public static void getLocation(Activity activity) {
		android.location.LocationManager lm = (android.location.LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			DBLog.e("no location permission");
		}
		// When there is no fix, the game receives nothing.
		if (location == null) {
			return;
		}
		try {
			JSONObject msg = new JSONObject();
			msg.put("latitude", location.getLatitude());
			msg.put("longitude", location.getLongitude());
			DBJNIInterface.setLocationMsg(msg.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
