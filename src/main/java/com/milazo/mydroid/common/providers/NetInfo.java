/*
 * Each refresh stores the active network, the Wi-Fi connection details and all known networks as
 * parcelables. They are read from the connectivity and Wi-Fi managers fetched once at
 * initialization, and there is no separate gathering step.
 */
package com.milazo.mydroid.common.providers;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcManager;

/**
 * Gathers information about network.
 */
public class NetInfo extends ProviderBase {
    public static final String KEY_NET_ACTIVE = "net_active";
    public static final String KEY_NET_WIFI = "net_wifi";
    public static final String KEY_NET_ALL = "net_all";

    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    private BluetoothManager mBluetoothManager;
    private NfcManager mNfcManager;

    @Override
    protected void initializeInternal() {
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void gatherData() {
        //NOP
    }

    @Override
    protected void fillDataBag() {
        // With no active network the manager returns null, and the key is then stored with a null
        // value rather than left out.
        mDataBag.putParcelable(KEY_NET_ACTIVE, mConnectivityManager.getActiveNetworkInfo());
        mDataBag.putParcelable(KEY_NET_WIFI, mWifiManager.getConnectionInfo());
        mDataBag.putParcelableArray(KEY_NET_ALL, mConnectivityManager.getAllNetworkInfo());
    }
}
