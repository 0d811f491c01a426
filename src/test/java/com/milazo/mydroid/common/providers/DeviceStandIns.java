/*
 * Builds the device state that the provider and screen tests read, through Robolectric shadows on
 * the context the providers use. install writes every piece in one pass. setActiveNetwork,
 * resolveActivity and the factories wifiNetwork and wifiConnection let a test change single pieces
 * afterwards. context picks the Context these writes target, so they reach the same services the
 * providers query.
 */
package com.milazo.mydroid.common.providers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

/**
 * Stand-in device for the Robolectric host, which lacks what a real device always has: a sticky
 * battery broadcast, storage figures for the data directory, an active network with a state,
 * READ_PHONE_STATE granted as an install grants it, a Wi-Fi connection, one back camera and
 * a few sensors. Set up before ProvidersManager starts, and again before each test.
 */
public final class DeviceStandIns {

	/**
	 * Block counts for the data directory: 1,000,000 available of 4,000,000 leaves a quarter free,
	 * whatever the block size.
	 */
	public static final int STORAGE_BLOCKS_TOTAL = 4000000;
	public static final int STORAGE_BLOCKS_AVAILABLE = 1000000;

	private DeviceStandIns() {
	}

	/** The Context the providers read through: the first one ProvidersManager was given. */
	public static Context context() {
		// Reads CpuInfo's mContext directly, and falls back to the application while
		// ProvidersManager has no context yet.
		Context context = ProvidersManager.getCpuInfo().mContext;
		return context != null ? context : RuntimeEnvironment.getApplication();
	}

	public static void install() {
		Context context = context();
		// Sent sticky so that a later registration for ACTION_BATTERY_CHANGED receives it at once.
		// The temperature extra is in tenths of a degree and the voltage in millivolts.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
		// Passes the available count as both the free and the available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), STORAGE_BLOCKS_TOTAL,
				STORAGE_BLOCKS_AVAILABLE, STORAGE_BLOCKS_AVAILABLE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		// The default is a connected Wi-Fi network, Wi-Fi enabled, and a connection in state
		// COMPLETED with an address.
		setActiveNetwork(wifiNetwork());
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		shadowOf(wifiManager).setConnectionInfo(wifiConnection(SupplicantState.COMPLETED, "10.0.0.7"));

		// Registers one back-facing camera at index 0, then opens it to write its parameters as
		// comma-separated strings, the form Camera.Parameters stores. It then releases it again
		// before anything else opens camera 0.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("picture-size-values", "4128x3096,1920x1080");
		parameters.set("video-size-values", "1920x1080,1280x720");
		parameters.set("preview-fps-range-values", "(7500,15000),(15000,30000)");
		parameters.set("focal-length", "4.2");
		parameters.set("horizontal-view-angle", "62.5");
		parameters.set("vertical-view-angle", "48.25");
		parameters.set("max-zoom", "30");
		parameters.set("flash-mode-values", "off,auto");
		parameters.set("focus-mode-values", "auto,macro");
		parameters.set("antibanding-values", "50hz,60hz");
		parameters.set("effect-values", "none,mono");
		parameters.set("scene-mode-values", "auto,night");
		parameters.set("whitebalance-values", "auto,daylight");
		camera.setParameters(parameters);
		camera.release();

		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Two accelerometers share a type, so a per-type sensor list holds more than one entry;
		// the light sensor adds a second type.
		shadowOf(sensorManager).addSensor(sensor(Sensor.TYPE_ACCELEROMETER, "Accel A"));
		shadowOf(sensorManager).addSensor(sensor(Sensor.TYPE_ACCELEROMETER, "Accel B"));
		shadowOf(sensorManager).addSensor(sensor(Sensor.TYPE_LIGHT, "Light"));
	}

	public static void setActiveNetwork(NetworkInfo pNetworkInfo) {
		// Uses context() so the change reaches the ConnectivityManager the providers query; null
		// clears the active network.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(pNetworkInfo);
	}

	/** Lets an activity of the device resolve intents with this action, as a settings app does. */
	public static void resolveActivity(String pAction) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		// The activity is named after the action itself, so each resolved action gets its own
		// entry.
		info.activityInfo.name = pAction;
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(pAction), info);
	}

	public static NetworkInfo wifiNetwork() {
		// Detailed and coarse state are both CONNECTED, with type Wi-Fi, subtype 0 and available
		// true. The type name is set by reflection so getTypeName returns "WIFI", which the tests
		// compare.
		NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(networkInfo, "mTypeName", "WIFI");
		return networkInfo;
	}

	public static WifiInfo wifiConnection(SupplicantState pState, String pIpAddress) {
		// SSID, BSSID, link speed and RSSI are fixed; only the supplicant state and the address
		// vary per call.
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID("StandInNet");
		shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
		shadowOf(wifiInfo).setLinkSpeed(72);
		shadowOf(wifiInfo).setRssi(-55);
		shadowOf(wifiInfo).setSupplicantState(pState);
		try {
			// getByName on a numeric address parses it without a lookup. Its checked exception is
			// rethrown unchecked so callers need no handler.
			shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(pIpAddress));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return wifiInfo;
	}

	private static Sensor sensor(int pType, String pName) {
		// Fields without shadow setters (vendor, version, power, resolution) are written by
		// reflection; every sensor gets a maximum range of 39.2.
		Sensor sensor = ShadowSensor.newInstance(pType);
		shadowOf(sensor).setName(pName);
		shadowOf(sensor).setMaximumRange(39.2f);
		ReflectionHelpers.setField(sensor, "mVendor", "StandIn");
		ReflectionHelpers.setField(sensor, "mVersion", 2);
		ReflectionHelpers.setField(sensor, "mPower", 0.25f);
		ReflectionHelpers.setField(sensor, "mResolution", 0.01f);
		return sensor;
	}
}
