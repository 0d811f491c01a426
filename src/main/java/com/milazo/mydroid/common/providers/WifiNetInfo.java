/*
 * Puts the Wi-Fi adapter state and the current connection details into the data bag under the two
 * keys below, using the system Wi-Fi service fetched at initialization.
 */
package com.milazo.mydroid.common.providers;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiNetInfo extends ProviderBase {

	public static final String KEY_WIFI_STATE = "wifi_state";
	public static final String KEY_WIFI_CONNECTION = "wifi_connection";

	private WifiManager mWifiManager;

	@Override
	protected void initializeInternal() {
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void gatherData() {}
	
	@Override
	protected void fillDataBag() {
		// Relies on initializeInternal having run first, because the manager is null before that.
		mDataBag.putInt(KEY_WIFI_STATE, mWifiManager.getWifiState());
		mDataBag.putParcelable(KEY_WIFI_CONNECTION, mWifiManager.getConnectionInfo());
	}
}
