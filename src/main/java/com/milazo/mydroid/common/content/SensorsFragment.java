/*
 * For each sensor type in SENSOR_TYPES, it keeps the chosen Sensor, its panel, its value TextViews
 * and its accuracy TextView in SparseArrays keyed by the type constant. onCreate gets the
 * SensorManager and the default sensor for each type. onCreateView then builds the panels into
 * three sections, fills in the fixed sensor details and wires each panel's select button. Readings
 * come in through onSensorChanged, which passes each event, with a unit format for its type, to
 * updateValues. The select button opens a dialog listing every sensor of that type; a choice
 * replaces the entry in mSensors and registers the new sensor.
 */
package com.milazo.mydroid.common.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.ui.ExpandablePanel;

import java.util.List;

/**
 * Shows one expandable panel per type in SENSOR_TYPES. A sensor is registered for updates when its
 * panel expands and unregistered when it collapses, and while the screen is paused.
 */
public class SensorsFragment extends BaseFragment implements SensorEventListener {

	private MainMenu.MainMenuItem mItem;	
	
    /**
     * Every loop over panels walks this array, so each type listed here must also get a panel in
     * initializeSensorPanels, or mSensorPanels.get returns null for it.
     */
    private static final int[] SENSOR_TYPES = {
    		Sensor.TYPE_AMBIENT_TEMPERATURE,
    		Sensor.TYPE_RELATIVE_HUMIDITY,
    		Sensor.TYPE_PRESSURE,
    		Sensor.TYPE_LIGHT,
    		Sensor.TYPE_ACCELEROMETER,
    		Sensor.TYPE_GRAVITY,
    		Sensor.TYPE_GYROSCOPE,
    		Sensor.TYPE_LINEAR_ACCELERATION,
    		Sensor.TYPE_ROTATION_VECTOR,
    		Sensor.TYPE_MAGNETIC_FIELD,
    		Sensor.TYPE_PROXIMITY
    };
    
    /**
     * Maps SensorManager accuracy status codes to display strings; a code with no entry gives null
     * from get.
     */
    private final SparseArray<String> mAccuracyConstants = new SparseArray<String>();
    /**
     * The sensor currently used for each type; null where the device has no default sensor for
     * that type.
     */
    private final SparseArray<Sensor> mSensors = new SparseArray<Sensor>();
    private final SparseArray<ViewGroup> mSensorPanels = new SparseArray<ViewGroup>();
    /**
     * Each array holds three views (x, y, z) or one, matching the panel layout.
     */
    private final SparseArray<TextView[]> mSensorValueViews = new SparseArray<TextView[]>();
    private final SparseArray<TextView> mSensorAccuracyViews = new SparseArray<TextView>();
    
    private SensorManager mSensorManager;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Both calls need the fragment attached: initStringMaps reads resources and initialize
        // uses getActivity().
        initStringMaps();
        initialize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_sensors, container, false);
		// initialize cache
		initCache(rootView);
	    
	    // initialize sensor panels
	    initializeSensorPanels();
	    
	    // update static sensor data, like name, power, max range, resolution
	    updateAllSensorsStaticData();
	  
	    // initialize on click listeners for all buttons
	    initializeButtons();

		return rootView;
	}
	
	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sensors of panels left expanded by onPause report again.
		for (int sensorType : SENSOR_TYPES) {
			// Every panel root is cast to ExpandablePanel, as setupSensorPanel does too.
			if (((ExpandablePanel) mSensorPanels.get(sensorType)).isExpanded()) {
				mSensorManager.registerListener(this, mSensors.get(sensorType), SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// No sensor stays active while the screen is not shown, expanded panels included.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent pSensorEvent) {
		// update values
		switch (pSensorEvent.sensor.getType()) {
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
			updateValues(Sensor.TYPE_AMBIENT_TEMPERATURE, pSensorEvent.values, pSensorEvent.accuracy, FMT_DEG_CELSIUS);
			break;
		case Sensor.TYPE_RELATIVE_HUMIDITY:
			updateValues(Sensor.TYPE_RELATIVE_HUMIDITY, pSensorEvent.values, pSensorEvent.accuracy, FMT_PCT);
			break;
		case Sensor.TYPE_PRESSURE:
			updateValues(Sensor.TYPE_PRESSURE, pSensorEvent.values, pSensorEvent.accuracy, FMT_HPA);
			break;
		case Sensor.TYPE_LIGHT:
			updateValues(Sensor.TYPE_LIGHT, pSensorEvent.values, pSensorEvent.accuracy, FMT_LUX);
			break;
		case Sensor.TYPE_ACCELEROMETER:
			updateValues(Sensor.TYPE_ACCELEROMETER, pSensorEvent.values, pSensorEvent.accuracy, FMT_SI);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			updateValues(Sensor.TYPE_MAGNETIC_FIELD, pSensorEvent.values, pSensorEvent.accuracy, FMT_MICRO_TESLA);
			break;
		case Sensor.TYPE_GYROSCOPE:
			updateValues(Sensor.TYPE_GYROSCOPE, pSensorEvent.values, pSensorEvent.accuracy, FMT_RAD_SEC);
			break;
		case Sensor.TYPE_PROXIMITY:
			updateValues(Sensor.TYPE_PROXIMITY, pSensorEvent.values, pSensorEvent.accuracy, FMT_PROXIMITY);
			break;
		case Sensor.TYPE_GRAVITY:
			updateValues(Sensor.TYPE_GRAVITY, pSensorEvent.values, pSensorEvent.accuracy, FMT_SI);
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			updateValues(Sensor.TYPE_LINEAR_ACCELERATION, pSensorEvent.values, pSensorEvent.accuracy, FMT_SI);
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			updateValues(Sensor.TYPE_ROTATION_VECTOR, pSensorEvent.values, pSensorEvent.accuracy, FMT_RVEC);
			break;
		}
	}

    private void updateValues(final int pSensorType, final float[] pValues, final int pAccuracy, final String pFormat) {
    	final TextView[] tvs = mSensorValueViews.get(pSensorType);
    	// The loop runs over the panel's views, not over pValues, so a three-view panel shows
    	// values[0] to values[2] and any further values are not shown. With FMT_SI, -0.5 shows as
    	// "-0.50000000 m/s²", since %+ always prints the sign. String.format uses the default
    	// locale, so the decimal separator follows the device.
    	for (int i = 0; i < tvs.length; i++) {
    		tvs[i].setText(String.format(pFormat, pValues[i]));
    	}
    	// The event's accuracy code is turned into text through mAccuracyConstants.
    	mSensorAccuracyViews.get(pSensorType).setText(mAccuracyConstants.get(pAccuracy));
    }
    
    private void updateAllSensorsStaticData() {
    	for (int sensorType : SENSOR_TYPES) {
    		updateStaticData(sensorType);
    	}
    }
	
    private void updateStaticData(int pSensorType) {
		Sensor sensor = mSensors.get(pSensorType);
		// With no sensor for the type, the value and detail areas are hidden and the unavailable
		// notice is shown.
		if (sensor == null) {
			// sensor is n/a
			mSensorPanels.get(pSensorType).findViewById(R.id.sensor_panel_values).setVisibility(View.GONE);
			mSensorPanels.get(pSensorType).findViewById(R.id.sensor_panel_ex).setVisibility(View.GONE);
			mSensorPanels.get(pSensorType).findViewById(R.id.sensor_unavailable).setVisibility(View.VISIBLE);
		} else {
			// sensor is available
			mSensorPanels.get(pSensorType).findViewById(R.id.sensor_unavailable).setVisibility(View.GONE);
			// initialize static data
			((TextView) mSensorPanels.get(pSensorType).findViewById(R.id.sensor_ex_summary)).setText(
					String.format(FMT_SENSOR, sensor.getVendor(), sensor.getName(), sensor.getVersion()));
			((TextView) mSensorPanels.get(pSensorType).findViewById(R.id.sensor_ex_power)).setText(String.format(FMT_POWER, sensor.getPower()));
			((TextView) mSensorPanels.get(pSensorType).findViewById(R.id.sensor_ex_resolution)).setText(String.format(FMT_RESOLUTION, sensor.getResolution()));
			((TextView) mSensorPanels.get(pSensorType).findViewById(R.id.sensor_ex_max_range)).setText(String.format(FMT_MAX_RANGE, sensor.getMaximumRange()));
		}
    }
	
	private void selectSensor(final int pSensorType) {
		// Lists every sensor of this type on the device, not only the default one.
		final List<Sensor> sensors = mSensorManager.getSensorList(pSensorType);
		String[] sensorNames = new String[sensors.size()];
		// Stays -1 when no name matches, so the dialog opens with nothing checked.
		int selected = -1;
		for (int i = 0; i < sensors.size(); i++) {
			sensorNames[i] = String.format(FMT_SENSOR, 
					sensors.get(i).getVendor(), sensors.get(i).getName(), sensors.get(i).getVersion());
			Sensor defaultSensor = mSensors.get(pSensorType);
			if (defaultSensor != null) {
				// Matching is by name, and the loop does not stop, so if several sensors share the
				// name the last one is checked.
				if (sensors.get(i).getName().equals(defaultSensor.getName())) {
					selected = i;
				}
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setSingleChoiceItems(sensorNames, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The old sensor is unregistered before the swap so it stops sending events; the
				// new one is registered whether or not the panel is expanded.
				mSensorManager.unregisterListener(SensorsFragment.this, mSensors.get(pSensorType));
				Sensor newSensor = sensors.get(i);
				mSensors.put(pSensorType, newSensor);
				mSensorManager.registerListener(SensorsFragment.this, newSensor, SensorManager.SENSOR_DELAY_UI);
				// Rewrites the fixed details of every panel, the changed one included.
				updateAllSensorsStaticData();
				dialogInterface.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
    private void initialize() {
    	// Needs an attached activity, which holds during onCreate.
    	mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

    	for (int sensorType : SENSOR_TYPES) {
    		// getDefaultSensor returns null when the device lacks the type; that stored null is
    		// what updateStaticData treats as unavailable.
    		mSensors.put(sensorType, mSensorManager.getDefaultSensor(sensorType));
    	}
    }

    private void initializeSensorPanels() {
        // Panels go into three sections in this order: environment, motion and position; each
        // setupSensorPanel call also records the panel's views in the maps.
        final LayoutInflater vInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ((ViewGroup) getView(R.id.sensors_section_env)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_AMBIENT_TEMPERATURE, R.layout.part_sensor_1,
        		R.drawable.section_green, R.string.sensors_label_panel_temperature));

        ((ViewGroup) getView(R.id.sensors_section_env)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_RELATIVE_HUMIDITY, R.layout.part_sensor_1,
        		R.drawable.section_green, R.string.sensors_label_panel_humidity));

        ((ViewGroup) getView(R.id.sensors_section_env)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_PRESSURE, R.layout.part_sensor_1,
        		R.drawable.section_green, R.string.sensors_label_panel_pressure));

        ((ViewGroup) getView(R.id.sensors_section_env)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_LIGHT, R.layout.part_sensor_1,
        		R.drawable.section_green, R.string.sensors_label_panel_light));    

        ((ViewGroup) getView(R.id.sensors_section_motion)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_ACCELEROMETER, R.layout.part_sensor_3,
        		R.drawable.section_orange, R.string.sensors_label_accelerometer));

        ((ViewGroup) getView(R.id.sensors_section_motion)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_GRAVITY, R.layout.part_sensor_3,
        		R.drawable.section_orange, R.string.sensors_label_gravity));

        ((ViewGroup) getView(R.id.sensors_section_motion)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_GYROSCOPE, R.layout.part_sensor_3,
        		R.drawable.section_orange, R.string.sensors_label_gyro));
        
        ((ViewGroup) getView(R.id.sensors_section_motion)).addView(setupSensorPanel(vInflater,
        		Sensor.TYPE_LINEAR_ACCELERATION, R.layout.part_sensor_3,
        		R.drawable.section_orange, R.string.sensors_label_linear_acc));

        ((ViewGroup) getView(R.id.sensors_section_motion)).addView(setupSensorPanel(vInflater,
        		Sensor.TYPE_ROTATION_VECTOR, R.layout.part_sensor_3,
        		R.drawable.section_orange, R.string.sensors_label_rvec));

        ((ViewGroup) getView(R.id.sensors_section_position)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_MAGNETIC_FIELD, R.layout.part_sensor_3,
        		R.drawable.section_purple, R.string.sensors_label_magfield));

        ((ViewGroup) getView(R.id.sensors_section_position)).addView(setupSensorPanel(vInflater, 
        		Sensor.TYPE_PROXIMITY, R.layout.part_sensor_1,
        		R.drawable.section_purple, R.string.sensors_label_panel_proximity));            
    }

    private ViewGroup setupSensorPanel(final LayoutInflater pInflater,
            final int pSensorType, final int pLayoutId, final int pBackgroundDrawableId, final int pNameId) {
        // Inflated without a parent; the caller adds it to its section afterwards.
        final ViewGroup root = (ViewGroup) pInflater.inflate(pLayoutId, null);
        root.setBackgroundDrawable(getResources().getDrawable(pBackgroundDrawableId));

        ((TextView) root.findViewById(R.id.sensors_label_panel_sensor))
        	.setText(getResources().getString(pNameId));

        // Stored first so that lookups by sensor type find the panel.
        mSensorPanels.put(pSensorType, root);

        // find out which type of sensor value list is required
        final int tag = Integer.parseInt(root.getTag().toString());

        // initialize sensor value views
        if (3 == tag) {
        	final TextView[] tvs = new TextView[3];
        	tvs[0] = (TextView) root.findViewById(R.id.sensor_value_x);
        	tvs[1] = (TextView) root.findViewById(R.id.sensor_value_y);
        	tvs[2] = (TextView) root.findViewById(R.id.sensor_value_z);
        	mSensorValueViews.put(pSensorType, tvs);
        } else if (1 == tag) {
        	final TextView[] tvs = new TextView[1];
        	tvs[0] = (TextView) root.findViewById(R.id.sensor_value);
        	mSensorValueViews.put(pSensorType, tvs);
        }

        mSensorAccuracyViews.put(pSensorType, (TextView) root.findViewById(R.id.sensor_ex_accuracy));

        // configure expandable panel
        ((ExpandablePanel) root).setOnExpandListener(new ExpandablePanel.OnExpandListener() {
			@Override
			public void onExpand(View handle, View content) {
				mSensorManager.registerListener(SensorsFragment.this, mSensors.get(pSensorType), SensorManager.SENSOR_DELAY_UI);
			}
			@Override
			public void onCollapse(View handle, View content) {
				mSensorManager.unregisterListener(SensorsFragment.this, mSensors.get(pSensorType));
			}
		});

        return root;
    }
    
    private void initializeButtons() {
    	// sensorType is final so each listener keeps its own type for selectSensor.
    	for (final int sensorType : SENSOR_TYPES) {
    		mSensorPanels.get(sensorType).findViewById(R.id.sensors_select_button)
    				.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							selectSensor(sensorType);							
						}
					});
    	}
    }

	/** Formatting constants. */
	private static final String
	FMT_SENSOR = "%s %s v%d",
	FMT_SI = "%+.8f m/s\u00B2",
	FMT_RAD_SEC = "%+.8f rad/s",
	FMT_MICRO_TESLA = "%+.8f uT",
	FMT_DEG_CELSIUS = "%.2f \u2103",
	FMT_LUX = "%.3f lux",
	FMT_HPA = "%.2f hPa",
	FMT_PCT = "%.2f%%",
	FMT_PROXIMITY = "%.1f",
	FMT_RESOLUTION = "%.3f",
	FMT_POWER = "%.3f mA",
	FMT_MAX_RANGE = "%.3f",	
	FMT_RVEC = "%+.8f";	

	private void initStringMaps() {
		Resources res = getResources();
		// The keys are the SensorManager accuracy status constants, the same values
		// SensorEvent.accuracy carries.
		mAccuracyConstants.put(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, res.getString(R.string.sensor_accuracy_high));
		mAccuracyConstants.put(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, res.getString(R.string.sensor_accuracy_medium));
		mAccuracyConstants.put(SensorManager.SENSOR_STATUS_ACCURACY_LOW, res.getString(R.string.sensor_accuracy_low));
		mAccuracyConstants.put(SensorManager.SENSOR_STATUS_UNRELIABLE, res.getString(R.string.sensor_accuracy_unreliable));		
	}
}
