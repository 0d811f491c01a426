/*
 * Drives the system monitor screen, opened through MainMenuTest, against the device state that
 * DeviceStandIns installs before each test, and checks what its meters, texts and panels show.
 * Each data test opens the screen and may change the device state. It then calls refresh, which
 * refreshes every provider by hand, waits for the screen's timer and runs the tasks pending on the
 * main looper. Assertions look views up by id from the window's decor view. Expected values come
 * from the battery broadcast, network and Wi-Fi connection that DeviceStandIns sets, or, for RAM,
 * from /proc/meminfo read at test time.
 */
package com.milazo.mydroid.common.content;

import static com.milazo.mydroid.common.content.DeviceFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.IWifiManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.DeviceStandIns;
import com.milazo.mydroid.common.providers.ProvidersManager;
import com.milazo.mydroid.common.providers.Utils;
import com.milazo.mydroid.common.ui.ChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SysmonFragmentTest {

	/**
	 * Set by open so that the usage-button test can ask this activity's shadow which intent a
	 * click started.
	 */
	private ItemDetailActivity mActivity;

	@Before
	public void setUp() {
		// Re-run before every test, so state a test changes, such as a cleared active network,
		// starts from the same values in the next one.
		DeviceStandIns.install();
	}

	private View open() {
		// Returns the decor view because every lookup in these tests starts from the window's
		// root.
		mActivity = MainMenuTest.open(MainMenu.ITEM_ID_SYSMON);
		return mActivity.getWindow().getDecorView();
	}

	/** Refreshes the providers as ProvidersManager's timer does, then lets the screen's timer redraw. */
	private void refresh() throws InterruptedException {
		// The first pause lets the CPU counters advance. As CpuInfoTest shows, a refresh reports
		// usage as the difference from the previous sample.
		Thread.sleep(200);
		ProvidersManager.getCpuInfo().refresh();
		ProvidersManager.getRamInfo().refresh();
		ProvidersManager.getBatteryInfo().refresh();
		ProvidersManager.getNetInfo().refresh();
		ProvidersManager.getWifiNetInfo().refresh();
		// The longer pause lets the screen's timer fire after the providers hold new data. idle
		// then runs what it posted to the main looper, so the views are updated before the
		// assertions read them.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int progress(View pRoot, int pId) {
		// Throws ClassCastException if the id is not a ProgressBar.
		return ((ProgressBar) pRoot.findViewById(pId)).getProgress();
	}

	@Test
	public void showsCpuRamAndBatteryOfTheStandInDevice() throws Exception {
		View root = open();
		refresh();

		// The CPU meters are only range-checked, since host load changes from run to run.
		assertTrue(progress(root, R.id.cpu_meter) >= 0 && progress(root, R.id.cpu_meter) <= 100);
		assertTrue(progress(root, R.id.cpu_system_meter) >= 0 && progress(root, R.id.cpu_system_meter) <= 100);
		// ChartView keeps its data in the private field mData, so the test reads it by reflection
		// and expects seven entries once data has arrived.
		Field data = ChartView.class.getDeclaredField("mData");
		data.setAccessible(true);
		assertEquals(7, ((Object[]) data.get(root.findViewById(R.id.sysmon_cpu_chart))).length);

		// Recomputes RAM use from the host: each line splits on whitespace into a key that keeps
		// its colon, such as "MemFree:", and a count in tokens[1].
		Map<String, Long> meminfo = new HashMap<String, Long>();
		for (String line : Utils.readFile("/proc/meminfo", false).split("\n")) {
			String[] tokens = line.split("\\s+");
			meminfo.put(tokens[0], Long.parseLong(tokens[1]));
		}
		long free = meminfo.get("MemFree:") + meminfo.get("Buffers:") + meminfo.get("Cached:");
		// Used percent is 100 minus the free share. For example, MemTotal 8000000 with free
		// 2000000 gives round(100 - 25) = 75.
		int used = Math.round(100f - 100f * free / meminfo.get("MemTotal:"));
		int shown = progress(root, R.id.ram_meter);
		// Allows two points of drift because memory changes between the screen's read and this
		// one; the message shows both numbers on failure.
		assertTrue(shown + " vs " + used, shown >= 0 && shown <= 100 && Math.abs(shown - used) <= 2);

		// These trace to install's broadcast: level 45 of scale 50 gives 90%, USB while charging
		// gives the second line, and temperature 315 tenths gives 31.5 ℃, or 31.5 × 9/5 + 32 =
		// 88.7 ℉.
		assertEquals("Battery: 90%", text(root, R.id.battery_summary_1));
		assertEquals("Charging (USB)", text(root, R.id.battery_summary_2));
		assertEquals(90, progress(root, R.id.battery_meter));
		assertEquals("31.5 \u2103 (88.700 \u2109)", text(root, R.id.battery_temperature));
		assertEquals("4100 mV", text(root, R.id.battery_voltage));
		assertEquals("Good", text(root, R.id.battery_health));
		assertEquals("Li-ion", text(root, R.id.battery_technology));
	}

	@Test
	public void theCpuChartDrawsBeforeItHasData() {
		// The layout is inflated without opening the screen or refreshing, so the chart has no
		// data. The test passes as long as draw throws nothing.
		View chart = LayoutInflater.from(DeviceStandIns.context()).inflate(R.layout.fragment_sysmon, null)
				.findViewById(R.id.sysmon_cpu_chart);
		// Gives the chart a 200×100 size before drawing, matching the bitmap it draws into.
		chart.layout(0, 0, 200, 100);
		chart.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void networkSummaryFollowsTheActiveNetwork() throws Exception {
		View root = open();
		// With no active network, the first line reads "No network" and the other two are empty.
		DeviceStandIns.setActiveNetwork(null);
		refresh();
		assertEquals("No network", text(root, R.id.net_summary_1));
		assertEquals("", text(root, R.id.net_summary_2));
		assertEquals("", text(root, R.id.net_summary_3));

		// Restoring the Wi-Fi network gives its type name and CONNECTED state. The second line is
		// only required to contain the SSID.
		DeviceStandIns.setActiveNetwork(DeviceStandIns.wifiNetwork());
		refresh();
		assertEquals("WIFI", text(root, R.id.net_summary_1));
		assertTrue(text(root, R.id.net_summary_2).contains("StandInNet"));
		assertEquals("CONNECTED", text(root, R.id.net_summary_3));
	}

	@Test
	public void wifiDetailsFollowTheConnection() throws Exception {
		// Kept so the wrapper below can delegate to it, and so the provider can be re-initialized
		// with it later.
		final Context context = DeviceStandIns.context();
		View root = open();
		// A Wi-Fi manager that has no connection info to give.
		ProvidersManager.getWifiNetInfo().initialize(new ContextWrapper(context) {
			@Override
			public Object getSystemService(String pName) {
				// Only the Wi-Fi service is replaced. Its IWifiManager is a dynamic proxy
				// answering 0 for int methods, false for boolean ones and null otherwise, which
				// lets WifiManager be built without a real service; getConnectionInfo is
				// overridden to return null.
				return !Context.WIFI_SERVICE.equals(pName) ? super.getSystemService(pName)
						: new WifiManager(context, (IWifiManager) Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
								new Class<?>[] {IWifiManager.class}, (proxy, method, args) ->
										method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null),
								Looper.getMainLooper()) {
							@Override
							public WifiInfo getConnectionInfo() {
								return null;
							}
						};
			}
		}, false);
		refresh();
		// With no connection info, the Wi-Fi panel is hidden.
		assertEquals(View.GONE, root.findViewById(R.id.sysmon_panel_wifi).getVisibility());

		// Re-initializes with the plain context, so the provider reads the shadowed WifiManager
		// again.
		ProvidersManager.getWifiNetInfo().initialize(context, false);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The supplicant's COMPLETED reads as OBTAINING_IPADDR, which an address makes connected.
		shadowOf(wifiManager).setConnectionInfo(DeviceStandIns.wifiConnection(SupplicantState.COMPLETED, "10.0.0.7"));
		refresh();
		// The remaining values all come from wifiConnection: SSID, BSSID, 72 Mbps, the given
		// address and -55 dBm.
		assertEquals(View.VISIBLE, root.findViewById(R.id.sysmon_panel_wifi).getVisibility());
		assertEquals("Wi-Fi enabled", text(root, R.id.wifi_summary_1));
		assertEquals("Connected", text(root, R.id.wifi_summary_3));
		assertTrue(text(root, R.id.wifi_ssid).contains("StandInNet"));
		assertEquals("02:00:00:00:00:01", text(root, R.id.wifi_bssid));
		assertEquals("72 Mbps", text(root, R.id.wifi_link_speed));
		assertEquals("10.0.0.7", text(root, R.id.wifi_ip_address));
		assertEquals("-55 dBm", text(root, R.id.wifi_rssi));

		// Same supplicant state but the unspecified address, so the state stays at obtaining an
		// address.
		shadowOf(wifiManager).setConnectionInfo(DeviceStandIns.wifiConnection(SupplicantState.COMPLETED, "0.0.0.0"));
		refresh();
		assertEquals("Obtaining IP address", text(root, R.id.wifi_summary_3));
	}

	@Test
	public void usageButtonsOnlyWhenTheirActivitiesResolve() {
		View root = open();
		// Before any activity resolves their actions, both usage buttons are hidden.
		assertEquals(View.GONE, root.findViewById(R.id.battery_sysusage_button).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.ram_sysusage_button).getVisibility());

		// Paired with buttons by index: the battery button with the power usage summary, the RAM
		// button with application settings.
		String[] actions = {Intent.ACTION_POWER_USAGE_SUMMARY, Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS};
		for (String action : actions) {
			DeviceStandIns.resolveActivity(action);
		}
		// Reopened so that the screen checks the actions again now that they resolve.
		root = open();
		int[] buttons = {R.id.battery_sysusage_button, R.id.ram_sysusage_button};
		for (int i = 0; i < buttons.length; i++) {
			View button = root.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent its own click started.
			assertEquals(actions[i], shadowOf(mActivity).getNextStartedActivity().getAction());
		}
	}
}
