/*
 * Holds the app's main menu as static shared state: an ordered list and an id-keyed map of
 * MainMenuItem entries, both filled by initialize(). Each item carries title and icon resources, a
 * background color, a fragment class loaded by name through reflection, and an optional Summary
 * callback that computes a subtitle each time it is asked. initialize() has to run before ITEMS or
 * ITEM_MAP are read. It clears both first, so calling it again rebuilds the menu instead of
 * duplicating it.
 */
package com.milazo.mydroid.common.content;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.ProvidersManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenu {

	/**
	 * A list of menu items
	 */
	public static List<MainMenuItem> ITEMS = new ArrayList<MainMenuItem>();

	/**
	 * A map of menu items, by ID.
	 */
	public static Map<String, MainMenuItem> ITEM_MAP = new HashMap<String, MainMenuItem>();

	/** The fragment argument representing the item ID that this fragment represents. */
	public static final String ARG_ITEM_ID = "item_id";

	public static boolean TWO_PANE = false;

	/** Menu Item IDs. */
	public static final String ITEM_ID_DEVICE = "device";
	public static final String ITEM_ID_SYSMON = "sysmon";
	public static final String ITEM_ID_DISPLAY = "display";
	public static final String ITEM_ID_SENSORS = "sensors";
	public static final String ITEM_ID_ANDROID = "android";
	public static final String ITEM_ID_LOG = "log";

	/**
	 * Represents a menu item.
	 */
	public static class MainMenuItem {
		/**
		 * Joined with pClass to form a full class name, e.g. "LogFragment" becomes
		 * "com.milazo.mydroid.common.content.LogFragment".
		 */
		private static final String PACKAGE = "com.milazo.mydroid.common.content";
		public String id;
		public int title;
		public int icon;
		public int actionBarIcon;
		public int bgColor;
		// fragment class that will render the contents of the item.
		public Class fragment;

		/**
		 * Implementations compute the subtitle when getSummary is called, so it can reflect
		 * current data.
		 */
		public static abstract class Summary {
			public abstract String getSummary();
		}
		private Summary mSummary;

		public MainMenuItem(String pId, int pTitleId, int pIconId,
				int pActionBarIconId, String pClass, int pBgColor,
				Summary pSummary) {
			super();
			this.id = pId;
			this.title = pTitleId;
			this.icon = pIconId;
			this.actionBarIcon = pActionBarIconId;
			this.bgColor = pBgColor;
			this.mSummary = pSummary;
			try {
				// If the class cannot be loaded the error is only logged, fragment stays null and
				// the item is still built.
				fragment = Class.forName(PACKAGE + "." + pClass);
			} catch (Exception ex) {
				Log.e(this.getClass().getName(), ex.toString());
			}			
		}

		public String getSummary() {
			// Returns null when no Summary callback was given.
			return mSummary != null ? mSummary.getSummary() : null;
		}
	}

	/**
	 * pContext is kept by the Summary callbacks and used whenever a summary is requested, not only
	 * while this method runs.
	 */
	public static void initialize(final Context pContext) {
		// Clearing both collections together keeps the list and the map in step across repeated
		// calls.
		ITEMS.clear();
		ITEM_MAP.clear();
		// The order of the addItem calls sets the menu order in ITEMS; device, sysmon, sensors and
		// log get entries, while the display and android ids get none here.
		addItem(new MainMenuItem(ITEM_ID_DEVICE, R.string.mm_item_device_title,
				R.drawable.icon_device, R.drawable.ic_device_dark, "DeviceFragment",
				Color.parseColor("#ff0099cc"), new MainMenuItem.Summary() {
					@Override
					public String getSummary() {
						// Brand and model are read from the device data at each call, joined with
						// a space and uppercased before being put into the mm_fmt_device format.
						Bundle data = ProvidersManager.getDeviceInfo().getData();
						String device = String.format("%s %s", 
								data.getString("device_brand"), data.getString("device_model")).toUpperCase(); 						
						return String.format(pContext.getResources().getString(R.string.mm_fmt_device), device);
					}
				}));
		addItem(new MainMenuItem(ITEM_ID_SYSMON, R.string.mm_item_sysmon_title,
				R.drawable.icon_sysmon, R.drawable.icon_sysmon_dark, "SysmonFragment",
				Color.parseColor("#ffff8a00"), new MainMenuItem.Summary() {
					@Override
					public String getSummary() {
						return pContext.getResources().getString(R.string.mm_fmt_sysmon);
					}
				}));
		addItem(new MainMenuItem(ITEM_ID_SENSORS, R.string.mm_item_sensors_title,
				R.drawable.icon_sensors, R.drawable.icon_sensors_dark, "SensorsFragment",
				Color.parseColor("#ff669900"), new MainMenuItem.Summary() {
					@Override
					public String getSummary() {
						return pContext.getResources().getString(R.string.mm_fmt_sensors);
					}
				}));
		addItem(new MainMenuItem(ITEM_ID_LOG, R.string.mm_item_log_title,
				R.drawable.icon_log, R.drawable.icon_log_dark, "LogFragment",
				Color.parseColor("#ffa041d0"), new MainMenuItem.Summary() {
					@Override
					public String getSummary() {
						return pContext.getResources().getString(R.string.mm_fmt_logs);
					}
				}));
	}

	private static void addItem(MainMenuItem item) {
		ITEMS.add(item);
		// Keyed by id: a repeated id would replace the map entry while the list kept both items.
		ITEM_MAP.put(item.id, item);
	}
}
