/*
 * Puts the build's brand and model strings into the data bag once, at initialization; the gather
 * and fill hooks are empty, so these values are never refreshed.
 */
package com.milazo.mydroid.common.providers;

import android.os.Build;

public class DeviceInfo extends ProviderBase {
    public static final String KEY_DEVICE_BRAND = "device_brand";
    public static final String KEY_DEVICE_MODEL = "device_model";

    @Override
    protected void initializeInternal() {
        mDataBag.putString(KEY_DEVICE_BRAND, Build.BRAND);
        mDataBag.putString(KEY_DEVICE_MODEL, Build.MODEL);
    }

    @Override
    protected void gatherData() {

    }

    @Override
    protected void fillDataBag() {

    }
}
