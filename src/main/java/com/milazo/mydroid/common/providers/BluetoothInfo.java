/*
 * A provider whose initialize, gather and fill hooks all have empty bodies, so it puts no entries
 * into the data bag.
 */
package com.milazo.mydroid.common.providers;

import android.bluetooth.BluetoothManager;

public class BluetoothInfo extends ProviderBase {
    private BluetoothManager mBluetoothManager;

    @Override
    protected void initializeInternal() {

    }

    @Override
    protected void gatherData() {

    }

    @Override
    protected void fillDataBag() {

    }
}
