package com.milazo.mydroid.common.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides techniques to get various kinds of information about the system.
 */
public class SysmonInfoProvider {
    public static final String KEY_NET_ACTIVE = "net_active";
    public static final String KEY_NET_ALL = "net_all";

    private Bundle mDataBag = new Bundle();

    private ConnectivityManager mConnectivityManager;
    private WifiInfo mWifiInfo;
    private final Object mSyncRoot = new Object();
    /**
     * Daemon timer, so it does not keep the process alive.
     */
    private Timer mRefreshTimer = new Timer(true);
    private TimerTask mRefreshTimerTask = new TimerTask() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * Shallow copy taken under the lock. Readers never see a refresh half-written, but they share
     * nested arrays with this object.
     */
    public Bundle getData() {
        Bundle bag;
        synchronized (mSyncRoot) {
            //it is nothing but the shallow copy of the container
            //for the big data (e.g. lists, arrays) it is advisable to use some lazy loading mechanism so the clone could be generated quickly
            bag = new Bundle(mDataBag);
        }
        return bag;
    }

    public void initialize(Context pContext) {
        mConnectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        gatherStaticCpuInfo();
    }

    private void gatherStaticCpuInfo() {

    }

    /**
     * The system calls run outside the lock and only the publish step is synchronized, so
     * getData() is never blocked by a slow query.
     */
    public void refresh() {
        getNetworkInfo();

        synchronized (mSyncRoot) {
            mDataBag.putParcelable(KEY_NET_ACTIVE, mActiveNetworkInfo);
            mDataBag.putParcelableArray(KEY_NET_ALL, mAllNetworkInfo);
        }
    }

    public String getSummary() {
        return "";
    }

    private NetworkInfo mActiveNetworkInfo;
    private NetworkInfo[] mAllNetworkInfo;

    private void getNetworkInfo() {
        mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        mAllNetworkInfo = mConnectivityManager.getAllNetworkInfo();
    }

}
