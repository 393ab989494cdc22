/*
 * Checks two game-side services reached through DBJNIInterface: cancelTask2Push deleting push
 * tasks by name from DBManager's task table, and getLocationMsg handing the last known location to
 * Lua. Rows are written straight into the table and the location straight into the LocationManager
 * shadow, so each test controls exactly what each call finds.
 */
package com.qn.dmxy.yijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import f.x.db.DBManager;
import f.x.ndk.api.DBJNIInterface;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushLocationTest {

	@Test
	public void cancelTask2PushRemovesTheNamedTasks() {
		ZTActivity game = LaunchTest.game();
		DBManager.initDBManager(game);
		// Two rows share the name daily, so one call must remove every match, not just the first.
		for (String name : new String[] { "daily", "daily", "boss" }) {
			ContentValues row = new ContentValues();
			row.put("name", name);
			DBManager.getDBManager().getWritableDatabase().insert(DBManager.TASK_TABLE, null, row);
		}
		DBJNIInterface.cancelTask2Push("daily");
		assertEquals(0, DBManager.getDBManager().getTask2TaskTable("daily").size());
		assertEquals(1, DBManager.getDBManager().getTask2TaskTable("boss").size());
		// A name with no rows removes nothing and leaves the other rows alone.
		DBJNIInterface.cancelTask2Push("none");
		assertEquals(1, DBManager.getDBManager().getTask2TaskTable("boss").size());
	}

	@Test
	public void theLastKnownLocationGoesToLua() throws Exception {
		ZTActivity game = LaunchTest.game();
		// Both location permissions are granted, so the silent first call below comes from having
		// no location, not from a denied permission.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		List<String> calls = new ArrayList<String>();
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("DBLocationMsgCallback", msg -> {
			calls.add(msg);
			return "0";
		});
		// With no last known location, the Lua callback is never called.
		DBJNIInterface.getLocationMsg();
		assertTrue(calls.isEmpty());

		// 31.5 and 121.25 are exact in binary, so the JSON round trip can be compared with zero
		// tolerance.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.5);
		location.setLongitude(121.25);
		shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		DBJNIInterface.getLocationMsg();
		JSONObject msg = new JSONObject(calls.get(0));
		assertEquals(31.5, msg.getDouble("latitude"), 0);
		assertEquals(121.25, msg.getDouble("longitude"), 0);
	}
}
