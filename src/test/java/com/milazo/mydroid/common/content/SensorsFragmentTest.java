/*
 * Tests the Sensors screen. setUp opens it through MainMenuTest.openController and keeps the
 * controller so tests can pause and resume the activity. It also keeps the fragment, which is the
 * listener checked with hasListener, and the shadow SensorManager used to send events. Panels sit
 * in three sections, with four environment, five motion and two position panels, and are found by
 * position. A sensor is registered only while its panel is expanded and the screen is resumed.
 * Selecting another sensor of the same type moves the registration.
 */
package com.milazo.mydroid.common.content;

import static com.milazo.mydroid.common.content.DeviceFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorsFragmentTest {

	private ActivityController<ItemDetailActivity> mController;
	private ItemDetailActivity mActivity;
	private SensorsFragment mFragment;
	private ShadowSensorManager mSensorManager;

	@Before
	public void setUp() {
		DeviceStandIns.install();
		mController = MainMenuTest.openController(MainMenu.ITEM_ID_SENSORS);
		mActivity = mController.get();
		mFragment = (SensorsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		mSensorManager = shadowOf((SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE));
	}

	/** The panel of a section at a position: sections hold them in SensorsFragment's order. */
	private View panel(int pSectionId, int pPosition) {
		// Panels are found by index, so changing their order in SensorsFragment changes which
		// panel each test reads.
		return ((ViewGroup) mActivity.findViewById(pSectionId)).getChildAt(pPosition);
	}

	private Sensor sensor(int pType) {
		// The tests treat the default sensor of a type as the one a panel shows until another is
		// selected.
		return ((SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(pType);
	}

	private static void toggle(View pPanel) {
		((View) pPanel.findViewById(R.id.sensors_label_panel_sensor).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void elevenPanelsShowWhatTheDeviceHas() {
		// 4 + 5 + 2 = 11 panels in all.
		assertEquals(4, ((ViewGroup) mActivity.findViewById(R.id.sensors_section_env)).getChildCount());
		assertEquals(5, ((ViewGroup) mActivity.findViewById(R.id.sensors_section_motion)).getChildCount());
		assertEquals(2, ((ViewGroup) mActivity.findViewById(R.id.sensors_section_position)).getChildCount());

		View pressure = panel(R.id.sensors_section_env, 2);
		assertEquals("Pressure", text(pressure, R.id.sensors_label_panel_sensor));
		// The device offers no pressure sensor, so the panel shows the unavailable message and
		// hides both the values and the extra details.
		assertEquals(View.VISIBLE, pressure.findViewById(R.id.sensor_unavailable).getVisibility());
		assertEquals(View.GONE, pressure.findViewById(R.id.sensor_panel_values).getVisibility());
		assertEquals(View.GONE, pressure.findViewById(R.id.sensor_panel_ex).getVisibility());

		View accelerometer = panel(R.id.sensors_section_motion, 0);
		assertEquals(View.GONE, accelerometer.findViewById(R.id.sensor_unavailable).getVisibility());
		assertEquals("StandIn " + sensor(Sensor.TYPE_ACCELEROMETER).getName() + " v2",
				text(accelerometer, R.id.sensor_ex_summary));
		// Power, resolution and range are shown with three decimals.
		assertEquals("0.250 mA", text(accelerometer, R.id.sensor_ex_power));
		assertEquals("0.010", text(accelerometer, R.id.sensor_ex_resolution));
		assertEquals("39.200", text(accelerometer, R.id.sensor_ex_max_range));
	}

	@Test
	public void anExpandedPanelShowsLiveValues() {
		View accelerometer = panel(R.id.sensors_section_motion, 0);
		toggle(accelerometer);
		assertTrue(mSensorManager.hasListener(mFragment, sensor(Sensor.TYPE_ACCELEROMETER)));

		mSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {9.80665f, 0f, -1.5f})
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
		// The expected text is formatted from the same float, so float rounding cancels out. The z
		// value -1.5f, for example, gives "-1.50000000 m/s²" with its sign always shown.
		assertEquals(String.format("%+.8f m/s\u00B2", 9.80665f), text(accelerometer, R.id.sensor_value_x));
		assertEquals(String.format("%+.8f m/s\u00B2", -1.5f), text(accelerometer, R.id.sensor_value_z));
		assertEquals("High accuracy", text(accelerometer, R.id.sensor_ex_accuracy));

		toggle(accelerometer);
		// Collapsing the panel unregisters its sensor.
		assertFalse(mSensorManager.hasListener(mFragment, sensor(Sensor.TYPE_ACCELEROMETER)));

		View light = panel(R.id.sensors_section_env, 3);
		toggle(light);
		mSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor(Sensor.TYPE_LIGHT)).setValues(new float[] {120.5f})
				.setAccuracy(SensorManager.SENSOR_STATUS_UNRELIABLE).setTimestamp(1).build());
		// A single-valued sensor fills one value field: 120.5f gives "120.500 lux".
		assertEquals(String.format("%.3f lux", 120.5f), text(light, R.id.sensor_value));
		assertEquals("Unreliable", text(light, R.id.sensor_ex_accuracy));
	}

	@Test
	public void anExpandedPanelsSensorStopsWhileTheScreenIsPaused() {
		toggle(panel(R.id.sensors_section_motion, 0));

		// Pausing unregisters the expanded panel's sensor, and resuming registers it again because
		// the panel is still expanded.
		mController.pause();
		assertFalse(mSensorManager.hasListener(mFragment, sensor(Sensor.TYPE_ACCELEROMETER)));
		mController.resume();
		assertTrue(mSensorManager.hasListener(mFragment, sensor(Sensor.TYPE_ACCELEROMETER)));
	}

	@Test
	public void theSelectButtonSwitchesToAnotherSensorOfTheType() {
		View accelerometer = panel(R.id.sensors_section_motion, 0);
		accelerometer.findViewById(R.id.sensors_select_button).performClick();

		// The host lists the sensors of a type in no fixed order.
		List<Sensor> accelerometers = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// The default sensor's index is found rather than assumed. Since the dialog holds exactly
		// two sensors, 1 - current picks the other one.
		int current = accelerometers.indexOf(sensor(Sensor.TYPE_ACCELEROMETER));
		Sensor other = accelerometers.get(1 - current);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("StandIn " + other.getName() + " v2", dialog.getListView().getAdapter().getItem(1 - current).toString());
		// The dialog opens with the sensor now in use already checked.
		assertEquals(current, dialog.getListView().getCheckedItemPosition());

		// Choosing the other sensor moves the listener to it and rewrites the panel's summary.
		shadowOf(dialog).clickOnItem(1 - current);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mSensorManager.hasListener(mFragment, other));
		assertEquals("StandIn " + other.getName() + " v2", text(accelerometer, R.id.sensor_ex_summary));
	}
}
