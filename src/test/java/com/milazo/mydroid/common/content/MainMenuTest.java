/*
 * Tests the launcher and navigation. launch starts ItemListActivity and drains the main looper.
 * open and openController, also used by the other screen tests, call launch first so the providers
 * and menu registry are initialized before the detail activity is built, as on a real start. The
 * tests cover the list's order and content, the narrow-screen path through an intent to
 * ItemDetailActivity, the large-screen path that fills the pane beside the list, and the About
 * dialog.
 */
package com.milazo.mydroid.common.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.DeviceStandIns;
import com.milazo.mydroid.common.providers.ProvidersManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Before
	public void setUp() {
		DeviceStandIns.install();
	}

	private static ItemListActivity launch() {
		ItemListActivity activity = Robolectric.setupActivity(ItemListActivity.class);
		// Idling runs work posted during start-up before any assertion reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static ItemDetailActivity open(String pItemId) {
		return openController(pItemId).get();
	}

	/** Starts the app, then opens the entry's screen in the detail activity as a tap does. */
	static ActivityController<ItemDetailActivity> openController(String pItemId) {
		// The launcher is not used further; only the initialization done in its onCreate is
		// needed, since ItemDetailActivity does none of it itself.
		launch();
		ActivityController<ItemDetailActivity> controller = Robolectric.buildActivity(ItemDetailActivity.class,
				new Intent().putExtra(MainMenu.ARG_ITEM_ID, pItemId)).setup();
		// Idling after setup lets work posted by the screen's fragment run before the caller
		// inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String rowText(ListView pList, int pPosition, int pViewId) {
		// Passing a null convertView makes the adapter build a fresh row for each call.
		return ((TextView) pList.getAdapter().getView(pPosition, null, pList).findViewById(pViewId)).getText().toString();
	}

	@Test
	public void listsTheFourEntriesInOrderWithTheDeviceSummary() {
		ListView list = (ListView) launch().findViewById(R.id.item_list);

		assertEquals(4, list.getAdapter().getCount());
		String[] titles = {"Device", "System monitor", "Sensors", "Log"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], rowText(list, i, R.id.main_menu_item_title));
		}
		String summary = rowText(list, 0, R.id.main_menu_item_summary);
		// Only containment is checked, so other text may come before or after the brand and model.
		assertTrue(summary, summary.contains((Build.BRAND + " " + Build.MODEL).toUpperCase()));
		// On this host the release is "15": no codename, and the providers still started.
		assertNull(ProvidersManager.getOsInfo().getData().getString("os_codename"));
	}

	@Test
	public void tappingAnEntryOpensItsScreenInTheDetailActivity() {
		ItemListActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.item_list);
		// Position 3 is the fourth entry, Log.
		list.performItemClick(null, 3, 3);

		// Robolectric records the intent without starting anything, so the test builds the detail
		// activity from that intent itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(MainMenu.ITEM_ID_LOG, started.getStringExtra(MainMenu.ARG_ITEM_ID));

		ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, started).setup().get();
		assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof LogFragment);
		assertEquals("Log", detail.getTitle().toString());
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheEntryOpensBesideTheList() {
		ItemListActivity activity = launch();
		// The "large" qualifier selects the layout that holds item_detail_container, so onCreate
		// set TWO_PANE.
		assertTrue(MainMenu.TWO_PANE);
		((ListView) activity.findViewById(R.id.item_list)).performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();

		// No activity was started; the Log fragment replaced the pane's content inside the
		// launcher itself.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof LogFragment);
	}

	@Test
	public void aboutShowsTheNameAndVersionAndIsDismissed() {
		ItemListActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_info);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the name and version separated by a newline.
		assertEquals("Device Info\n1.0", ((TextView) dialog.findViewById(R.id.info_text)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
