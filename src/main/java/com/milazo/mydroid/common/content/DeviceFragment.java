/*
 * Fills a device-information screen from Bundles supplied by provider objects obtained from
 * ProvidersManager. onCreate builds lookup tables from TelephonyManager codes to resource strings
 * and fetches the providers. onCreateView inflates the layout, starts the GPU probe and offers a
 * storage-settings shortcut when the system can handle it. It then writes the static CPU, OS and
 * camera values once, followed by the dynamic telephony, display, uptime and storage values. While
 * the fragment is resumed, a timer re-runs the dynamic pass every second on the UI thread; onPause
 * stops it, and configuration changes trigger an extra pass.
 */
package com.milazo.mydroid.common.content;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.CameraInfo;
import com.milazo.mydroid.common.providers.CpuInfo;
import com.milazo.mydroid.common.providers.DeviceInfo;
import com.milazo.mydroid.common.providers.DisplayInfo;
import com.milazo.mydroid.common.providers.GpuInfo;
import com.milazo.mydroid.common.providers.OsInfo;
import com.milazo.mydroid.common.providers.ProvidersManager;
import com.milazo.mydroid.common.providers.RamInfo;
import com.milazo.mydroid.common.providers.StorageInfo;
import com.milazo.mydroid.common.providers.TelephonyInfo;
import com.milazo.mydroid.common.ui.ExpandablePanel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceFragment extends BaseFragment {

	/**
	 * Bundle key under which onSaveInstanceState stores the boolean array of panel expanded
	 * states.
	 */
	private static final String KEY_EXPAND_PANELS = "EXPAND_PANELS";

	/**
	 * Period in milliseconds between dynamic refreshes, passed as the fixed-rate period in
	 * onResume.
	 */
	private static final long REFRESH_INTERVAL = 1000;

	/**
	 * Indices into the seven-slot boolean array built in onSaveInstanceState, one per expandable
	 * panel.
	 */
	private static final int EP_PROCESSOR = 0;
	private static final int EP_ANDROID = 1;
	private static final int EP_TELEPHONY = 2;
	private static final int EP_DISPLAY = 3;
	private static final int EP_GPU = 4;
	private static final int EP_BACK_CAM = 5;
	private static final int EP_FRONT_CAM = 6;

	/**
	 * Lookup tables keyed by TelephonyManager int constants and filled once in initStringMaps.
	 * SparseArray.get returns null for a code with no entry, and that null is what reaches
	 * setText.
	 */
	private final SparseArray<String> mPhoneTypeStrings = new SparseArray<String>();
	private final SparseArray<String> mNetworkTypeStrings = new SparseArray<String>();
	private final SparseArray<String> mSimStateStrings = new SparseArray<String>();
	private final SparseArray<String> mCallStateStrings = new SparseArray<String>();
	private final SparseArray<String> mDataStateStrings = new SparseArray<String>();
	private final SparseArray<String> mDataActivityStrings = new SparseArray<String>();

	/**
	 * A fresh Timer is created in every onResume, because a cancelled java.util.Timer cannot
	 * schedule tasks again; onPause cancels it.
	 */
	private Timer mRefreshTimer;

	private TimerTask mRefreshTimerTask;

	/**
	 * The provider references below are fetched once in onCreate; the show methods call getData()
	 * on them each time they need values.
	 */
	private DeviceInfo mDeviceInfo;

	private RamInfo mRamInfo;

	private CpuInfo mCpuInfo;

	private TelephonyInfo mTelephonyInfo;

	private DisplayInfo mDisplayInfo;

	private CameraInfo mCameraInfo;

	private GpuInfo mGpuInfo;

	private OsInfo mOsInfo;

	private StorageInfo mStorageInfo;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Not retained, so on recreation this fragment is rebuilt and onCreate runs again,
		// refilling the maps and provider fields.
		setRetainInstance(false);
		// Uses getResources(), which needs the fragment attached to an activity; onCreate runs
		// after attachment, so the lookups work here.
		initStringMaps();

		// Providers must be set before onCreateView, which reads all of them through
		// showStaticContent and showDynamicContent.
		mDeviceInfo = ProvidersManager.getDeviceInfo();
		mRamInfo = ProvidersManager.getRamInfo();
		mCpuInfo = ProvidersManager.getCpuInfo();
		mTelephonyInfo = ProvidersManager.getTelephonyInfo();
		mDisplayInfo = ProvidersManager.getDisplayInfo();
		mCameraInfo = ProvidersManager.getCameraInfo();
		mGpuInfo = ProvidersManager.getGpuInfo();
		mOsInfo = ProvidersManager.getOsInfo();
		mStorageInfo = ProvidersManager.getStorageInfo();
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// Inflate the layout
		View rootView = pInflater.inflate(R.layout.fragment_device, pContainer, false);

		// Initialize the cache
		initCache(rootView);

		// The callback reads GPU data only after the GL probe in the given container has run,
		// because the GL strings are not available before that.
		mGpuInfo.initGl((ViewGroup) rootView.findViewById(R.id.gl_container),
				new Runnable() {
					@Override
					public void run() {
						// Views are only changed on the UI thread, so the GL callback posts its
						// text updates there rather than setting them directly. A fragment that is
						// detached by then has no activity to post to.
						if (null != getActivity()) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
								// The Bundle is read when the posted Runnable runs, so it reflects
								// whatever the probe filled in by then.
								Bundle gpuData = mGpuInfo.getData();
								setText(R.id.display_gpu_renderer, gpuData.getString("gpu_gl_renderer"));
								setText(R.id.display_gpu_vendor, gpuData.getString("gpu_gl_vendor"));
								setText(R.id.display_gpu_version, gpuData.getString("gpu_gl_version"));
								setText(R.id.display_gpu_extensions, gpuData.getString("gpu_gl_extensions"));
								}
							});
						}
					}
				});

		// Check if storage sysusage activity is available
		final Intent sysusage = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
		// resolveActivity returns null when no installed activity handles the storage-settings
		// intent. The button is made visible and given its click handler only when a handler
		// exists.
		ResolveInfo ri = getActivity().getPackageManager().resolveActivity(sysusage, 0);
		if (null != ri) {
			// The null check covers a layout that has no such button.
			ImageButton sysusageButton = (ImageButton) getView(R.id.storage_sysusage_button);
			if (null != sysusageButton) {
				sysusageButton.setVisibility(View.VISIBLE);
				sysusageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View pView) {
						startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
					}
				});
			}
		}

		// Static values are written once per created view. The dynamic pass is run here as well so
		// the screen is complete before the first timer tick.
		showStaticContent();
		showDynamicContent();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle pInstanceState) {
		super.onSaveInstanceState(pInstanceState);

		// Save the expanded/collapsed state of the processor panel
		boolean[] panelState = new boolean[7];
		// Reads the CPU panel's current expanded state at save time.
		panelState[EP_PROCESSOR] = (((ExpandablePanel) getView(R.id.device_panel_cpu)).isExpanded());
		pInstanceState.putBooleanArray(KEY_EXPAND_PANELS, panelState);
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		// Orientation, rotation and pixel sizes can change with the configuration, so the screen
		// is redrawn at once instead of waiting for the next timer tick.
		showDynamicContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing true makes the timer thread a daemon, so it does not keep the process alive on
		// its own.
		mRefreshTimer = new Timer(true);
		mRefreshTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer thread, so view updates are posted to the UI thread.
				// getActivity() is checked again inside the Runnable because the fragment can
				// detach between posting and running.
				if (null != getActivity()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (null != getActivity()) {
								showDynamicContent();
							}
						}
					});
				}
			}
		};
		// A delay of 0 gives an immediate first refresh, then one every 1000 ms. At a fixed rate,
		// late runs are followed by quick catch-up runs.
		mRefreshTimer.scheduleAtFixedRate(mRefreshTimerTask, 0, REFRESH_INTERVAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer thread and its queue and removes cancelled tasks. The task is also
		// cancelled, so it cannot run again even if it was already posted from the timer.
		mRefreshTimer.cancel();
		mRefreshTimer.purge();
		mRefreshTimerTask.cancel();
	}

	/**
	 * Each step pulls a fresh Bundle from its provider. The steps run in order: telephony,
	 * display, uptime, then storage.
	 */
	private void showDynamicContent() {
		showDynamicTelephonyContent();
		showDynamicDisplayContent();
		showDynamicDeviceContent();
		showDynamicStorageContent();
	}

	private void showStaticContent() {
		// Summary Content
		Bundle deviceData = mDeviceInfo.getData();
		Bundle cpuData = mCpuInfo.getData();
		Bundle ramData = mRamInfo.getData();
		Bundle osData = mOsInfo.getData();
		Bundle cameraData = mCameraInfo.getData();

		// Joins brand and model with a space, and the result is upper-cased for display. For
		// example, brand "foo" and model "bar" become "FOO BAR".
		String summary = String.format("%s %s", deviceData.getString("device_brand"), deviceData.getString("device_model"));

		setText(R.id.device_summary, String.format(summary.toUpperCase()));
		// The maximum frequency comes from the first entry of cpu_freq_arr and is divided by 1000;
		// total RAM in kB is divided by 1024. Both use integer division, so 1500000 gives 1500 and
		// 2048000 gives 2000.
		Bundle[] cpuFreqs = (Bundle[]) cpuData.getParcelableArray("cpu_freq_arr");
		setText(R.id.device_fingerprint,
				String.format(getResources().getString(R.string.device_fmt_device_summary),
						cpuData.getInt("cpu_num_cores"), cpuFreqs[0].getInt("cpu_max_freq")
						/1000, ramData.getLong("ram_total_kb")
						/1024));
		setText(R.id.device_os_summary,
				String.format(getResources().getString(R.string.device_fmt_os_summary),
						osData.getString("os_version"), osData.getString("os_codename")));
		setText(R.id.device_brand, cpuData.getString("cpu_display_name"));
		setText(R.id.device_instructionsets, String.format("%s, %s", osData.getString("os_abi"), osData.getString("os_abi2")));
		setText(R.id.device_hardware, cpuData.getString("cpu_hardware"));
		setText(R.id.device_features, cpuData.getString("cpu_features"));
		setText(R.id.device_serial, cpuData.getString("cpu_serial"));
		ArrayList<String> freqStrings = new ArrayList<String>();
		// Each frequency step is divided by 1000 and labelled Mhz, and the labels are joined with
		// ", ". For example, steps 300000 and 1200000 give "300 Mhz, 1200 Mhz".
		for (int freq : cpuData.getIntArray("cpu_freq_steps")) {
			freqStrings.add(String.format("%d Mhz", (freq / 1000)));
		}
		setText(R.id.device_cpu_freq_steps, TextUtils.join(", ", freqStrings));
		setText(R.id.device_os_kernel, osData.getString("os_kernel"));
		setText(R.id.device_os_build, osData.getString("os_display"));
		setText(R.id.device_os_sdk, Integer.toString(osData.getInt("os_sdk")));
		setText(R.id.device_baseband, osData.getString("os_radio_version"));

		// Camera
		Bundle[] cameras = (Bundle[]) cameraData.getParcelableArray("camera_cameras_array");
		// A camera index of -1 marks a missing camera; otherwise the index selects that camera's
		// Bundle from camera_cameras_array.
		int cameraIndexFront = cameraData.getInt("camera_front_index");
		int cameraIndexBack = cameraData.getInt("camera_back_index");
		Bundle frontCameraData = null;
		if (-1 != cameraIndexFront) {
			frontCameraData = cameras[cameraIndexFront];
		}
		Bundle backCameraData = null;
		if (-1 != cameraIndexBack) {
			backCameraData = cameras[cameraIndexBack];
		}
		// Back Camera
		if (null == backCameraData) {
			// With no back camera, the summary shows the no-back-camera string and the whole
			// back-camera panel is hidden.
			setText(R.id.camera_summary, getResources().getString(R.string.no_back_camera));
			getView(R.id.display_panel_camera_back).setVisibility(View.GONE);
		} else {
			// The megapixel float is formatted through the localized format string. The remaining
			// fields fill the detail rows of the same panel.
			setText(R.id.camera_summary, String.format(getResources().getString(R.string.device_fmt_camera_back),
					backCameraData.getFloat("camera_max_mpx")));
			setText(R.id.camera_back_max_pic_size, String.format("%dx%d",
					backCameraData.getInt("camera_max_pic_width"),
					backCameraData.getInt("camera_max_pic_height")));
			setText(R.id.camera_back_max_vid_size, String.format("%dx%d",
					backCameraData.getInt("camera_max_vid_width"),
					backCameraData.getInt("camera_max_vid_height")));
			// Frame-rate bounds are printed to three decimals as "min - max".
			setText(R.id.camera_back_fps_range, String.format("%.3f - %.3f",
					backCameraData.getFloat("camera_min_fps"),
					backCameraData.getFloat("camera_max_fps")));
			setText(R.id.camera_back_flash_modes, backCameraData.getString("camera_flash_modes"));
			setText(R.id.camera_back_max_zoom, Integer.toString(backCameraData.getInt("camera_max_zoom")));
			setText(R.id.camera_back_focal_length, String.format("%.1f", backCameraData.getFloat("camera_focal_length")));
			// View angles are printed to three decimals with a degree sign.
			setText(R.id.camera_back_h_angle, String.format("%.3f\u00B0", backCameraData.getFloat("camera_h_angle")));
			setText(R.id.camera_back_v_angle, String.format("%.3f\u00B0", backCameraData.getFloat("camera_v_angle")));
			setText(R.id.camera_back_focus_modes, backCameraData.getString("camera_focus_modes"));
			setText(R.id.camera_back_antibanding_modes, backCameraData.getString("camera_antibanding_modes"));
			setText(R.id.camera_back_color_effects, backCameraData.getString("camera_color_effects"));
			setText(R.id.camera_back_scene_modes, backCameraData.getString("camera_scene_modes"));
			setText(R.id.camera_back_white_balance_modes, backCameraData.getString("camera_white_balance_modes"));
		}
		// Front Camera
		if (null == frontCameraData) {
			// The front camera mirrors the back-camera logic, writing to its own summary view and
			// panel.
			setText(R.id.camera_summary2, getResources().getString(R.string.no_front_camera));
			getView(R.id.display_panel_camera_front).setVisibility(View.GONE);
		} else {
			setText(R.id.camera_summary2, String.format(getResources().getString(R.string.device_fmt_camera_front),
					frontCameraData.getFloat("camera_max_mpx")));
			setText(R.id.camera_front_max_pic_size, String.format("%dx%d",
					frontCameraData.getInt("camera_max_pic_width"),
					frontCameraData.getInt("camera_max_pic_height")));
			setText(R.id.camera_front_max_vid_size, String.format("%dx%d",
					frontCameraData.getInt("camera_max_vid_width"),
					frontCameraData.getInt("camera_max_vid_height")));
			setText(R.id.camera_front_fps_range, String.format("%.3f - %.3f",
					frontCameraData.getFloat("camera_min_fps"),
					frontCameraData.getFloat("camera_max_fps")));
			setText(R.id.camera_front_flash_modes, frontCameraData.getString("camera_flash_modes"));
			setText(R.id.camera_front_max_zoom, Integer.toString(frontCameraData.getInt("camera_max_zoom")));
			setText(R.id.camera_front_focal_length, String.format("%.1f", frontCameraData.getFloat("camera_focal_length")));
			setText(R.id.camera_front_h_angle, String.format("%.3f\u00B0", frontCameraData.getFloat("camera_h_angle")));
			setText(R.id.camera_front_v_angle, String.format("%.3f\u00B0", frontCameraData.getFloat("camera_v_angle")));
			setText(R.id.camera_front_focus_modes, frontCameraData.getString("camera_focus_modes"));
			setText(R.id.camera_front_antibanding_modes, frontCameraData.getString("camera_antibanding_modes"));
			setText(R.id.camera_front_color_effects, frontCameraData.getString("camera_color_effects"));
			setText(R.id.camera_front_scene_modes, frontCameraData.getString("camera_scene_modes"));
			setText(R.id.camera_front_white_balance_modes, frontCameraData.getString("camera_white_balance_modes"));
		}

	}

	/**
	 * Converts milliseconds to H:MM:SS, and hours do not wrap at 24. For example, 3725000 ms is
	 * 3725 s, which gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
	 */
	private void showDynamicDeviceContent() {
		long elapsedTimeMs = mOsInfo.getData().getLong("os_elapsed_time_millis");
		long uptimeHours = (elapsedTimeMs / 1000) / 60 / 60;
		long uptimeMinutes = ((elapsedTimeMs / 1000) / 60) % 60;
		long uptimeSeconds = ((elapsedTimeMs / 1000) % 60);
		setText(R.id.device_os_uptime, String.format("%d:%02d:%02d", uptimeHours, uptimeMinutes, uptimeSeconds));
	}

	/**
	 * Re-read on every tick and on configuration change, so orientation and rotation labels follow
	 * the current state.
	 */
	private void showDynamicDisplayContent() {
		Bundle displayData = mDisplayInfo.getData();

		setText(R.id.display_display_summary_1, String.format("%dx%d px",
				displayData.getInt("display_width_pixels"),
				displayData.getInt("display_height_pixels")));
		// Density in dpi is printed as an integer, and the physical size as a float with two
		// decimals and an inch mark.
		setText(R.id.display_display_summary_2, String.format("%d dpi, %.2f\"",
				displayData.getInt("display_density_dpi"),
				displayData.getFloat("display_physical_size")));
		// Orientation and rotation codes are turned into labels by the helpers below.
		setText(R.id.display_display_summary_3, String.format("%s, %s",
				getOrientationString(displayData.getInt("display_orientation")),
				getRotationString(displayData.getInt("display_rotation"))));

		setText(R.id.display_display_width_pixels, String.format("%dpx",
				displayData.getInt("display_width_pixels")));
		setText(R.id.display_display_height_pixels, String.format("%dpx",
				displayData.getInt("display_height_pixels")));
		setText(R.id.display_display_density_dpi, String.format("%d dpi",
				displayData.getInt("display_density_dpi")));
		setText(R.id.display_display_logical_density, String.format("%.2f",
				displayData.getFloat("display_density")));
		setText(R.id.display_display_scaled_density, String.format("%.2f",
				displayData.getFloat("display_scaled_density")));
		setText(R.id.display_display_xdpi, String.format("%.4f dpi",
				displayData.getFloat("display_xdpi")));
		setText(R.id.display_display_ydpi, String.format("%.4f dpi",
				displayData.getFloat("display_ydpi")));
		// Shows the natural orientation label next to the current orientation and rotation.
		setText(R.id.display_display_natural_orientation, getOrientationString(
				displayData.getInt("display_netural_orientation")));
		setText(R.id.display_display_orientation, getOrientationString(
				displayData.getInt("display_orientation")));
		setText(R.id.display_display_rotation, getRotationString(
				displayData.getInt("display_rotation")));
	}

	/**
	 * Integer codes are translated through the SparseArray tables, while string fields are shown
	 * as they come from the provider.
	 */
	private void showDynamicTelephonyContent() {
		// Various Telephony and Mobile Network data
		Bundle telephonyData = mTelephonyInfo.getData();
		setText(R.id.device_telephony_phone_type, mPhoneTypeStrings.get(telephonyData.getInt("telephony_phone_type")));
		setText(R.id.device_telephony_device_id, telephonyData.getString("telephony_device_id"));
		setText(R.id.device_telephony_line1_number, telephonyData.getString("telephony_line1_number"));
		setText(R.id.device_telephony_network_type, mNetworkTypeStrings.get(telephonyData.getInt("telephony_network_type")));
		setText(R.id.device_telephony_network_operator, telephonyData.getString("telephony_network_operator"));
		setText(R.id.device_telephony_network_operator_name, telephonyData.getString("telephony_network_operator_name"));
		setText(R.id.device_telephony_network_country_iso, telephonyData.getString("telephony_network_country_iso"));
		setText(R.id.device_telephony_sim_operator, telephonyData.getString("telephony_sim_operator"));
		setText(R.id.device_telephony_sim_operator_name, telephonyData.getString("telephony_sim_operator_name"));
		setText(R.id.device_telephony_sim_country_iso, telephonyData.getString("telephony_sim_country_iso"));
		setText(R.id.device_telephony_sim_serial_number, telephonyData.getString("telephony_sim_serial_number"));
		setText(R.id.device_telephony_sim_state, mSimStateStrings.get(telephonyData.getInt("telephony_sim_state")));
		setText(R.id.device_telephony_subscriber_id, telephonyData.getString("telephony_subscriber_id"));
		setText(R.id.device_telephony_device_sw_version, telephonyData.getString("telephony_device_sw_version"));
		setText(R.id.device_telephony_vm_alpha_tag, telephonyData.getString("telephony_vm_alpha_tag"));
		setText(R.id.device_telephony_vm_number, telephonyData.getString("telephony_vm_number"));
		setText(R.id.device_telephony_data_state, mDataStateStrings.get(telephonyData.getInt("telephony_data_state")));
		setText(R.id.device_telephony_data_activity, mDataActivityStrings.get(telephonyData.getInt("telephony_data_activity")));
		setText(R.id.device_telephony_call_state, mCallStateStrings.get(telephonyData.getInt("telephony_call_state")));
	}

	private void showDynamicStorageContent() {
		Bundle storageData = mStorageInfo.getData();

		String summary1Str = getResources().getString(R.string.storage_fmt_summary);
		String summary2Str = getResources().getString(R.string.storage_fmt_summary_2);

		// Internal Storage Summary
		int availableBlocks = storageData.getInt("storage_internal_blocks_available");
		int totalBlocks = storageData.getInt("storage_internal_blocks_total");
		// Usage is 100 minus the rounded free percentage. For example, 250 free out of 1000 blocks
		// gives 0.25, which becomes 25, so the usage shown is 75.
		int usagePct = 100-Math.round(((float) availableBlocks/totalBlocks) * 100);

		setText(R.id.storage_int_summary_1, String.format(summary1Str, usagePct));

		// Calculate available/total in MB
		long totalMb = ((long) storageData.getInt("storage_internal_blocks_total")
				* storageData.getInt("storage_internal_block_size"))/(1024*1024);
		// Block counts are widened to long before multiplying by the block size, so the byte total
		// cannot overflow int. For example, 1000000 blocks of 4096 bytes is 4096000000 bytes,
		// which becomes 3906 MB after division by 1048576.
		long availableMb = ((long) storageData.getInt("storage_internal_blocks_available")
				* storageData.getInt("storage_internal_block_size"))/(1024*1024);
		setText(R.id.storage_int_summary_2, String.format(summary2Str, availableMb, totalMb));
		ProgressBar progressBar = (ProgressBar) getView(R.id.storage_int_meter);
		// The same usage percentage drives the meter.
		progressBar.setProgress(usagePct);

	}

	/**
	 * Default shares a branch with ORIENTATION_UNDEFINED, so any unrecognised value gets the
	 * undefined label.
	 */
	private String getOrientationString(int pOrientation) {
		String ret;
		switch (pOrientation) {
			default:
			case Configuration.ORIENTATION_UNDEFINED:
				ret = getResources().getString(R.string.orientation_undefined);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				ret = getResources().getString(R.string.orientation_portrait);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				ret = getResources().getString(R.string.orientation_landscape);
				break;
		}
		return ret;
	}

	/**
	 * Maps the four Surface rotation constants to degree labels; any other value gives an empty
	 * string.
	 */
	private String getRotationString(int pRotation) {
		String ret;
		switch (pRotation) {
			default:
				ret = "";
				break;
			case Surface.ROTATION_0:
				ret = "0\u00B0";
				break;
			case Surface.ROTATION_90:
				ret = "90\u00B0";
				break;
			case Surface.ROTATION_180:
				ret = "180\u00B0";
				break;
			case Surface.ROTATION_270:
				ret = "270\u00B0";
				break;
		}
		return ret;
	}

	/**
	 * Runs from onCreate, because getResources() needs an attached fragment. SparseArray.put
	 * replaces any earlier value stored under the same key.
	 */
	private void initStringMaps() {
		Resources r = getResources();

		/* Call States */
		mCallStateStrings.put(TelephonyManager.CALL_STATE_IDLE, r.getString(R.string.call_state_idle));
		mCallStateStrings.put(TelephonyManager.CALL_STATE_RINGING, r.getString(R.string.call_state_ringing));
		mCallStateStrings.put(TelephonyManager.CALL_STATE_OFFHOOK, r.getString(R.string.call_state_offhook));

		/* Data States */
		mDataStateStrings.put(TelephonyManager.DATA_CONNECTED, r.getString(R.string.data_state_connected));
		mDataStateStrings.put(TelephonyManager.DATA_CONNECTING, r.getString(R.string.data_state_connecting));
		mDataStateStrings.put(TelephonyManager.DATA_DISCONNECTED, r.getString(R.string.data_state_disconnected));
		mDataStateStrings.put(TelephonyManager.DATA_SUSPENDED, r.getString(R.string.data_state_suspended));

		/* Data Activity */
		mDataActivityStrings.put(TelephonyManager.DATA_ACTIVITY_DORMANT, r.getString(R.string.data_activity_dormant));
		mDataActivityStrings.put(TelephonyManager.DATA_ACTIVITY_IN, r.getString(R.string.data_activity_rx));
		mDataActivityStrings.put(TelephonyManager.DATA_ACTIVITY_OUT, r.getString(R.string.data_activity_tx));
		mDataActivityStrings.put(TelephonyManager.DATA_ACTIVITY_INOUT, r.getString(R.string.data_activity_rxtx));
		mDataActivityStrings.put(TelephonyManager.DATA_ACTIVITY_NONE, r.getString(R.string.data_activity_none));

		/* Phone Types */
		mPhoneTypeStrings.put(TelephonyManager.PHONE_TYPE_GSM, r.getString(R.string.phone_type_GSM));
		mPhoneTypeStrings.put(TelephonyManager.PHONE_TYPE_CDMA, r.getString(R.string.phone_type_CDMA));
		mPhoneTypeStrings.put(TelephonyManager.PHONE_TYPE_SIP, r.getString(R.string.phone_type_SIP));
		mPhoneTypeStrings.put(TelephonyManager.PHONE_TYPE_NONE, r.getString(R.string.phone_type_none));

		/* Network types */
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_1xRTT, r.getString(R.string.mobile_network_type_1xRTT));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_CDMA, r.getString(R.string.mobile_network_type_CDMA));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_EDGE, r.getString(R.string.mobile_network_type_EDGE));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_EHRPD, r.getString(R.string.mobile_network_type_EHRPD));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_EVDO_0, r.getString(R.string.mobile_network_type_EVDO_0));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_EVDO_A, r.getString(R.string.mobile_network_type_EVDO_A));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_EVDO_B, r.getString(R.string.mobile_network_type_EVDO_B));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_GPRS, r.getString(R.string.mobile_network_type_GPRS));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_HSDPA, r.getString(R.string.mobile_network_type_HSDPA));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_HSPA, r.getString(R.string.mobile_network_type_HSPA));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_HSPAP, r.getString(R.string.mobile_network_type_HSPAP));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_HSUPA, r.getString(R.string.mobile_network_type_HSUPA));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_IDEN, r.getString(R.string.mobile_network_type_IDEN));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_LTE, r.getString(R.string.mobile_network_type_LTE));
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_UMTS, r.getString(R.string.mobile_network_type_UMTS));
		// An explicit entry for NETWORK_TYPE_UNKNOWN gives that code a readable label instead of
		// null.
		mNetworkTypeStrings.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, r.getString(R.string.mobile_network_type_unknown));

		/* SIM States */
		mSimStateStrings.put(TelephonyManager.SIM_STATE_ABSENT, r.getString(R.string.sim_state_absent));
		mSimStateStrings.put(TelephonyManager.SIM_STATE_NETWORK_LOCKED, r.getString(R.string.sim_state_network_locked));
		mSimStateStrings.put(TelephonyManager.SIM_STATE_PIN_REQUIRED, r.getString(R.string.sim_state_pin_required));
		mSimStateStrings.put(TelephonyManager.SIM_STATE_PUK_REQUIRED, r.getString(R.string.sim_state_puk_required));
		mSimStateStrings.put(TelephonyManager.SIM_STATE_READY, r.getString(R.string.sim_state_ready));
		// An explicit entry for SIM_STATE_UNKNOWN likewise gives that code a label.
		mSimStateStrings.put(TelephonyManager.SIM_STATE_UNKNOWN, r.getString(R.string.sim_state_unknown));
	}
}
