/*
 * Reports battery state by reading the sticky battery-changed broadcast. gatherData fetches the
 * latest broadcast into mBatteryIntent, and fillDataBag copies its extras into the data bag under
 * the keys below. Any missing integer extra is stored as -1, and the technology string is stored
 * as whatever getStringExtra returns. fillDataBag reads the intent that gatherData stores, so
 * gatherData must run before it.
 */
package com.milazo.mydroid.common.providers;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInfo extends ProviderBase {
    public static final String KEY_BATTERY_LEVEL = "battery_level";
    public static final String KEY_BATTERY_SCALE = "battery_scale";
    public static final String KEY_BATTERY_PCT = "battery_pct";
    public static final String KEY_CONNECTOR_STATUS = "battery_connector_status";
    public static final String KEY_HEALTH_STATUS = "battery_health_status";
    public static final String KEY_BATTERY_STATUS = "battery_status";
    public static final String KEY_TECHNOLOGY = "battery_technology";
    public static final String KEY_TEMPERATURE = "battery_temperature";
    public static final String KEY_VOLTAGE = "battery_voltage";

    private final IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private Intent mBatteryIntent;

    @Override
    protected void initializeInternal() {

    }

    @Override
    protected void gatherData() {
        // Passing a null receiver registers nothing and just returns the current sticky battery
        // intent, so each gather takes a fresh snapshot of battery state.
        mBatteryIntent = mContext.registerReceiver(null, mIntentFilter);
    }

    @Override
    protected void fillDataBag() {
        final int scale = mBatteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final int level = mBatteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // The percentage is level divided by scale, times 100, rounded: level 45 with scale 50
        // gives round(0.9 * 100) = 90.
        mDataBag.putInt(KEY_BATTERY_PCT, Math.round(level / (float) scale * 100));
        mDataBag.putInt(KEY_BATTERY_LEVEL, level);
        mDataBag.putInt(KEY_BATTERY_SCALE, scale);
        mDataBag.putInt(KEY_CONNECTOR_STATUS, mBatteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
        mDataBag.putInt(KEY_HEALTH_STATUS, mBatteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
        mDataBag.putInt(KEY_BATTERY_STATUS, mBatteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
        mDataBag.putString(KEY_TECHNOLOGY, mBatteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
        mDataBag.putInt(KEY_TEMPERATURE, mBatteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
        mDataBag.putInt(KEY_VOLTAGE, mBatteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
    }
}
