/*
 * Robolectric tests for the Device screen, each opened through MainMenuTest.open so the app starts
 * as it would from the launcher. setUp runs before every test. It installs the DeviceStandIns
 * setup and gives the shadowed TelephonyManager fixed phone, network, SIM, data, activity and call
 * states, which showsTheStandInDevice expects as readable labels. The other tests change one input
 * and check the matching view: camera parameters, the clock, a resolvable settings activity, or a
 * proxy GL interface. The last test drives the CPU ExpandablePanel and the fragment's saved state.
 */
package com.milazo.mydroid.common.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.DeviceStandIns;
import com.milazo.mydroid.common.providers.ProvidersManager;
import com.milazo.mydroid.common.providers.Utils;
import com.milazo.mydroid.common.ui.ExpandablePanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

	@Before
	public void setUp() {
		DeviceStandIns.install();
		TelephonyManager tm = (TelephonyManager) DeviceStandIns.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
		shadowOf(tm).setDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	/**
	 * Shared with the other screen tests through a static import; the cast means the id must name
	 * a TextView.
	 */
	static String text(View pRoot, int pId) {
		return ((TextView) pRoot.findViewById(pId)).getText().toString();
	}

	@Test
	public void showsTheStandInDevice() {
		View root = MainMenuTest.open(MainMenu.ITEM_ID_DEVICE).findViewById(R.id.item_detail_container);

		assertEquals((Build.BRAND + " " + Build.MODEL).toUpperCase(), text(root, R.id.device_summary));
		String[] meminfo = Utils.readFile("/proc/meminfo", false).split("\\s+");
		// The expected core count is the number of sysfs entries named cpu followed by one digit.
		// Any run of MHz digits is accepted. The memory figure is the kB value after the first
		// label in /proc/meminfo, divided by 1024 with integer division: 2048000 kB gives 2000 MB.
		int cores = new File("/sys/devices/system/cpu").listFiles((dir, name) -> name.matches("cpu[0-9]")).length;
		assertTrue(text(root, R.id.device_fingerprint), text(root, R.id.device_fingerprint)
				.matches(cores + " cores, \\d+ MHz, " + Long.parseLong(meminfo[1]) / 1024 + " MB RAM"));
		// A missing codename is concatenated as the text "null".
		assertEquals("Android 15 null", text(root, R.id.device_os_summary));
		assertEquals("35", text(root, R.id.device_os_sdk));

		assertEquals("GSM", text(root, R.id.device_telephony_phone_type));
		assertEquals("LTE", text(root, R.id.device_telephony_network_type));
		assertEquals("Ready", text(root, R.id.device_telephony_sim_state));
		assertEquals("Connected", text(root, R.id.device_telephony_data_state));
		assertEquals("Sending and receiving", text(root, R.id.device_telephony_data_activity));
		assertEquals("Ringing", text(root, R.id.device_telephony_call_state));

		DisplayMetrics metrics = root.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels + "x" + metrics.heightPixels + " px", text(root, R.id.display_display_summary_1));
		assertEquals("Portrait", text(root, R.id.display_display_orientation));

		// The expected MB values use a 4096-byte block and integer division, so for example 256
		// blocks are exactly 1 MB.
		long blockSize = 4096;
		assertEquals("Internal storage: 75% used", text(root, R.id.storage_int_summary_1));
		assertEquals(DeviceStandIns.STORAGE_BLOCKS_AVAILABLE * blockSize / (1024 * 1024) + " MB free of "
				+ DeviceStandIns.STORAGE_BLOCKS_TOTAL * blockSize / (1024 * 1024) + " MB",
				text(root, R.id.storage_int_summary_2));
		assertEquals(75, ((ProgressBar) root.findViewById(R.id.storage_int_meter)).getProgress());

		// 4128 × 3096 = 12,780,288 pixels, shown rounded to one decimal as 12.8 MP.
		assertEquals("Back camera: 12.8 MP", text(root, R.id.camera_summary));
		assertEquals("4128x3096", text(root, R.id.camera_back_max_pic_size));
		assertEquals("7.500 - 30.000", text(root, R.id.camera_back_fps_range));
		assertEquals("No front camera", text(root, R.id.camera_summary2));
		// With no front camera, the whole front-camera panel is hidden, not just emptied.
		assertEquals(View.GONE, root.findViewById(R.id.display_panel_camera_front).getVisibility());
	}

	@Test
	public void aCameraWithoutSomeModesKeepsItsOtherEntries() {
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		// With the antibanding list removed, that field must come out empty while the
		// white-balance list is still shown.
		parameters.remove("antibanding-values");
		camera.setParameters(parameters);
		camera.release();
		// Re-initializing the camera provider makes it read the changed parameters before the
		// screen is opened on the next line.
		ProvidersManager.getCameraInfo().initialize(DeviceStandIns.context(), false);
		View root = MainMenuTest.open(MainMenu.ITEM_ID_DEVICE).findViewById(R.id.item_detail_container);

		assertEquals("", text(root, R.id.camera_back_antibanding_modes));
		assertEquals("auto, daylight", text(root, R.id.camera_back_white_balance_modes));
	}

	@Test
	public void uptimeFollowsTheClock() {
		ItemDetailActivity activity = MainMenuTest.open(MainMenu.ITEM_ID_DEVICE);
		// The clock moves on 3723 s (1 h 2 min 3 s). The expected text is built from the clock
		// afterwards, so it includes whatever time had already elapsed. A total of exactly 3723 s
		// would give "1:02:03".
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3723));
		ProvidersManager.getOsInfo().refresh();
		// The test relies on onConfigurationChanged to make the fragment show the refreshed
		// uptime.
		activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container)
				.onConfigurationChanged(activity.getResources().getConfiguration());

		long seconds = SystemClock.elapsedRealtime() / 1000;
		assertEquals(String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
				text(activity.getWindow().getDecorView(), R.id.device_os_uptime));
	}

	@Test
	public void storageButtonOnlyWhenTheSettingsResolve() {
		View button = MainMenuTest.open(MainMenu.ITEM_ID_DEVICE).findViewById(R.id.storage_sysusage_button);
		// Without a registered activity for the storage settings action, the button stays hidden.
		assertEquals(View.GONE, button.getVisibility());

		DeviceStandIns.resolveActivity(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
		ItemDetailActivity activity = MainMenuTest.open(MainMenu.ITEM_ID_DEVICE);
		button = activity.findViewById(R.id.storage_sysusage_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The click must start exactly that settings action.
		assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void gpuPanelShowsWhatGlReports() throws Exception {
		ItemDetailActivity activity = MainMenuTest.open(MainMenu.ITEM_ID_DEVICE);
		GLSurfaceView surface = (GLSurfaceView) ((ViewGroup) activity.findViewById(R.id.gl_container)).getChildAt(0);
		// The renderer is taken from GLSurfaceView's private field by reflection, and
		// onSurfaceCreated is called by hand with a proxy GL10. The proxy answers each call by its
		// first argument, and any constant other than the three named ones gets the extension
		// string.
		Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					switch ((Integer) args[0]) {
						case GL10.GL_RENDERER: return "Stand-in Renderer";
						case GL10.GL_VENDOR: return "Stand-in Vendor";
						case GL10.GL_VERSION: return "OpenGL ES 3.2";
						default: return "GL_OES_standin";
					}
				});
		((GLSurfaceView.Renderer) renderer.get(surface)).onSurfaceCreated(gl, null);
		// Idling the main looper runs any work the renderer posted to the UI thread before the
		// views are read.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		assertEquals("Stand-in Renderer", text(root, R.id.display_gpu_renderer));
		assertEquals("Stand-in Vendor", text(root, R.id.display_gpu_vendor));
		assertEquals("OpenGL ES 3.2", text(root, R.id.display_gpu_version));
		assertEquals("GL_OES_standin", text(root, R.id.display_gpu_extensions));
	}

	@Test
	public void panelsExpandAndCollapseAndTheCpuPanelIsSaved() {
		ItemDetailActivity activity = MainMenuTest.open(MainMenu.ITEM_ID_DEVICE);
		ExpandablePanel panel = (ExpandablePanel) activity.findViewById(R.id.device_panel_cpu);
		View content = activity.findViewById(R.id.device_panel_cpu_content);
		assertFalse(panel.isExpanded());
		// This panel's collapsed height is 0.
		assertEquals(0, content.getLayoutParams().height);

		activity.findViewById(R.id.device_panel_cpu_handle).performClick();
		// A second of looper time is expected to be enough for the expand animation to finish and
		// set WRAP_CONTENT.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(panel.isExpanded());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, content.getLayoutParams().height);
		Bundle state = new Bundle();
		activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).onSaveInstanceState(state);
		// Index 0 of the saved EXPAND_PANELS array is the CPU panel's state.
		assertTrue(state.getBooleanArray("EXPAND_PANELS")[0]);

		activity.findViewById(R.id.device_panel_cpu_handle).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(panel.isExpanded());
		assertEquals(0, content.getLayoutParams().height);
	}
}
