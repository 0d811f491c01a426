/*
 * Records build and kernel details once, when the provider is initialized, and on each refresh
 * updates only the time since boot. initializeInternal writes the static values outside refresh's
 * locking, so that method takes the lock itself.
 */
package com.milazo.mydroid.common.providers;

import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Gathers information about OS.
 */
public class OsInfo extends ProviderBase {
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_OS_CODENAME = "os_codename";
    public static final String KEY_OS_SDK = "os_sdk";
    public static final String KEY_OS_ABI = "os_abi";
    public static final String KEY_OS_ABI2 = "os_abi2";
    public static final String KEY_OS_DISPLAY = "os_display";
    public static final String KEY_OS_RADIO_VERSION = "os_radio_version";
    public static final String KEY_OS_SERIAL = "os_serial";
    public static final String KEY_OS_KERNEL = "os_kernel";

    public static final String KEY_OS_ELAPSED_TIME_MILLIS = "os_elapsed_time_millis";

    /**
     * Keyed by the "major.minor" prefix of a release string; releases after 4.2 are absent and
     * give a null codename.
     */
    private static final Map<String, String> OS_CODENAMES = new HashMap<>();

    static {
        OS_CODENAMES.put("4.2", "Jelly Bean");
        OS_CODENAMES.put("4.1", "Jelly Bean");
        OS_CODENAMES.put("4.0", "Ice Cream Sandwich");
        OS_CODENAMES.put("3.2", "Honeycomb");
        OS_CODENAMES.put("3.1", "Honeycomb");
        OS_CODENAMES.put("3.0", "Honeycomb");
        OS_CODENAMES.put("2.3", "Gingerbread");
        OS_CODENAMES.put("2.2", "Froyo");
        OS_CODENAMES.put("2.1", "Eclair");
        OS_CODENAMES.put("2.0", "Eclair");
        OS_CODENAMES.put("1.6", "Donut");
        OS_CODENAMES.put("1.5", "Cupcake");
    }

    @Override
    protected void initializeInternal() {
        String sRadioVer;
        // Where this method does not exist the call throws NoSuchMethodError, and the older
        // Build.RADIO field is read instead.
        try {
            sRadioVer = Build.getRadioVersion();
        }
        catch (NoSuchMethodError e) {
            sRadioVer = Build.RADIO;
        }

        // Needed because, unlike fillDataBag(), this method is not called under the lock by
        // refresh().
        synchronized (mSyncRoot) {
            mDataBag.putString(KEY_OS_VERSION, Build.VERSION.RELEASE);
            mDataBag.putString(KEY_OS_CODENAME, getCodename(Build.VERSION.RELEASE));
            mDataBag.putInt(KEY_OS_SDK, Build.VERSION.SDK_INT);
            mDataBag.putString(KEY_OS_ABI, Build.CPU_ABI);
            mDataBag.putString(KEY_OS_ABI2, Build.CPU_ABI2);
            mDataBag.putString(KEY_OS_DISPLAY, Build.DISPLAY);
            mDataBag.putString(KEY_OS_RADIO_VERSION, sRadioVer);
            mDataBag.putString(KEY_OS_SERIAL, Build.SERIAL);
            // The kernel release as reported by the Java runtime's os.version property.
            mDataBag.putString(KEY_OS_KERNEL, System.getProperty("os.version"));
        }
    }

    @Override
    protected void gatherData() {
        //NOP
    }

    @Override
    protected void fillDataBag() {
        // Milliseconds since boot, counting time spent in deep sleep, so the value keeps rising
        // between refreshes.
        mDataBag.putLong(KEY_OS_ELAPSED_TIME_MILLIS, SystemClock.elapsedRealtime());
    }

    /**
     * Looks up by the first three characters of the release, e.g. "4.1.2" -> "4.1" -> "Jelly
     * Bean". Releases missing from the table give null, as does a release shorter than three
     * characters, such as "15", which is looked up whole.
     */
    private String getCodename(String pVersion) {
        return OS_CODENAMES.get(pVersion.trim().substring(0, Math.min(3, pVersion.trim().length())));
    }
}
