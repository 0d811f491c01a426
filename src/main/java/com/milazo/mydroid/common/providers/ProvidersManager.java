/*
 * Holds one instance of each provider for the whole process and drives them. The first
 * initialize() call gives every provider the Context and refreshes each once. It then starts a
 * timer that refreshes all of them in a fixed order every second, and later calls do nothing.
 * Callers fetch a provider through the static getters and read snapshots with its getData().
 */
package com.milazo.mydroid.common.providers;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public final class ProvidersManager {
    private static final long REFRESH_INTERVAL = 1000;

    public static final ProvidersManager INSTANCE = new ProvidersManager();

    private final CpuInfo    mCpuInfo = new CpuInfo();
    private final RamInfo    mRamInfo = new RamInfo();
    private final DisplayInfo mDisplayInfo = new DisplayInfo();
    private final BatteryInfo mBatteryInfo = new BatteryInfo();
    private final TelephonyInfo mTelephonyInfo = new TelephonyInfo();
    private final StorageInfo mStorageInfo = new StorageInfo();
    private final DeviceInfo mDeviceInfo = new DeviceInfo();
    private final CameraInfo mCameraInfo = new CameraInfo();
    private final GpuInfo    mGpuInfo = new GpuInfo();
    private final OsInfo    mOsInfo = new OsInfo();
    private final WifiNetInfo    mWifiNetInfo = new WifiNetInfo();
    private final NetInfo    mNetInfo = new NetInfo();

    /**
     * A Timer starts its thread when constructed, so that thread exists from the moment INSTANCE
     * is created, before initialize() schedules any work.
     */
    private final Timer mRefreshTimer = new Timer();

    private boolean mIsInitialized = false;

    private final Object mSyncRoot = new Object(); //sync object

    /**
     * Runs on the timer's own thread, one provider after another. Each refresh locks only its own
     * provider, so snapshots from two providers may come from different ticks. An exception thrown
     * from any refresh ends the timer thread, and no further refreshes run.
     */
    private final TimerTask mRefreshTimerTask = new TimerTask() {
        @Override
        public void run() {
            //refresh all the information
            mCpuInfo.refresh();
            mRamInfo.refresh();
            mDisplayInfo.refresh();
            mBatteryInfo.refresh();
            mTelephonyInfo.refresh();
            mStorageInfo.refresh();
            mDeviceInfo.refresh();
            mCameraInfo.refresh();
            mGpuInfo.refresh();
            mOsInfo.refresh();
            mWifiNetInfo.refresh();
            mNetInfo.refresh();
        }
    };

    private ProvidersManager() {

    }

    public static void initialize(Context pContext) {
        // The lock and the flag make a second or concurrent call a no-op, and that call's Context
        // is ignored.
        synchronized (INSTANCE.mSyncRoot) { //guards against concurrent initialization
            if (!INSTANCE.mIsInitialized) {
                //initialize all the providers and do initial refresh at the start
                INSTANCE.mCpuInfo.initialize(pContext, true);
                INSTANCE.mRamInfo.initialize(pContext, true);
                INSTANCE.mDisplayInfo.initialize(pContext, true);
                INSTANCE.mBatteryInfo.initialize(pContext, true);
                INSTANCE.mTelephonyInfo.initialize(pContext, true);
                INSTANCE.mStorageInfo.initialize(pContext, true);
                INSTANCE.mDeviceInfo.initialize(pContext, true);
                INSTANCE.mCameraInfo.initialize(pContext, true);
                INSTANCE.mGpuInfo.initialize(pContext, true);
                INSTANCE.mOsInfo.initialize(pContext, true);
                INSTANCE.mWifiNetInfo.initialize(pContext, true);
                INSTANCE.mNetInfo.initialize(pContext, true);

                // A delay of 0 refreshes right after the initial refreshes above. At a fixed rate,
                // runs that start late are followed by quicker ones to keep the average period.
                INSTANCE.mRefreshTimer.scheduleAtFixedRate(INSTANCE.mRefreshTimerTask,
                        0,
                        REFRESH_INTERVAL);

                // Set only after scheduling, under the lock, so the same TimerTask is never
                // scheduled twice, which Timer would reject with IllegalStateException.
                INSTANCE.mIsInitialized = true;
            }
        }
    }

    /**
     * The getters work before initialize(), but each provider's getData() then returns an empty
     * bag.
     */
    public static CpuInfo getCpuInfo() {
        return INSTANCE.mCpuInfo;
    }

    public static RamInfo getRamInfo() {
        return INSTANCE.mRamInfo;
    }

    public static DisplayInfo getDisplayInfo() {
        return INSTANCE.mDisplayInfo;
    }

    public static BatteryInfo getBatteryInfo() {
        return INSTANCE.mBatteryInfo;
    }

    public static TelephonyInfo getTelephonyInfo() {
        return INSTANCE.mTelephonyInfo;
    }

    public static StorageInfo getStorageInfo() {
        return INSTANCE.mStorageInfo;
    }

    public static DeviceInfo getDeviceInfo() {
        return INSTANCE.mDeviceInfo;
    }

    public static CameraInfo getCameraInfo() {
        return INSTANCE.mCameraInfo;
    }

    public static GpuInfo getGpuInfo() {
        return INSTANCE.mGpuInfo;
    }

    public static OsInfo getOsInfo() {
        return INSTANCE.mOsInfo;
    }

    public static WifiNetInfo getWifiNetInfo() {
        return INSTANCE.mWifiNetInfo;
    }

    public static NetInfo getNetInfo() {
        return INSTANCE.mNetInfo;
    }
}
