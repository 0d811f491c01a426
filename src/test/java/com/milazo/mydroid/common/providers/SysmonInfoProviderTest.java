/*
 * Checks that a freshly initialized SysmonInfoProvider, refreshed once, stores the active network
 * under KEY_NET_ACTIVE. It uses the Wi-Fi network from DeviceStandIns and compares its type name.
 */
package com.milazo.mydroid.common.providers;

import static org.junit.Assert.assertEquals;

import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysmonInfoProviderTest {

	@Test
	public void refreshReadsTheActiveNetwork() {
		DeviceStandIns.setActiveNetwork(DeviceStandIns.wifiNetwork());
		SysmonInfoProvider provider = new SysmonInfoProvider();
		provider.initialize(RuntimeEnvironment.getApplication());
		provider.refresh();
		assertEquals("WIFI", ((NetworkInfo) provider.getData().getParcelable(SysmonInfoProvider.KEY_NET_ACTIVE)).getTypeName());
	}
}
