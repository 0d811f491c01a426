/*
 * Checks CpuInfo's two-sample behaviour on the host. Initialization alone reports zero usage and
 * zero idle. A refresh after a pause reports seven parts that sum to 100, with usage equal to 100
 * minus idle.
 */
package com.milazo.mydroid.common.providers;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpuInfoTest {

	@Test
	public void firstRefreshIsTheBaselineAndALaterOneComputesTheDifference() throws Exception {
		CpuInfo cpuInfo = new CpuInfo();
		cpuInfo.initialize(RuntimeEnvironment.getApplication(), true);
		assertEquals(0f, cpuInfo.getData().getFloat(CpuInfo.KEY_CPU_USAGE_PCT), 0f);
		assertEquals(0f, cpuInfo.getData().getFloat(CpuInfo.KEY_CPU_IDLE_PCT), 0f);

		// The pause lets the CPU counters advance so that the second sample differs from the
		// first.
		Thread.sleep(300);
		cpuInfo.refresh();
		Bundle data = cpuInfo.getData();
		float parts = 0;
		for (String key : new String[] {CpuInfo.KEY_CPU_USER_PCT, CpuInfo.KEY_CPU_NICE_PCT,
				CpuInfo.KEY_CPU_SYSTEM_PCT, CpuInfo.KEY_CPU_IOWAIT_PCT, CpuInfo.KEY_CPU_IRQ_PCT,
				CpuInfo.KEY_CPU_SOFTIRQ_PCT, CpuInfo.KEY_CPU_IDLE_PCT}) {
			parts += data.getFloat(key);
		}
		// The 0.01 tolerance absorbs float rounding across the seven parts.
		assertEquals(100f, parts, 0.01f);
		assertEquals(100f - data.getFloat(CpuInfo.KEY_CPU_IDLE_PCT), data.getFloat(CpuInfo.KEY_CPU_USAGE_PCT), 0.01f);
	}
}
