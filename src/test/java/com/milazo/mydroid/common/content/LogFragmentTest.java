/*
 * Tests the Log screen against a logcat dump written to the file named by the LOGCAT_FILE
 * environment variable. Each dump is written before the screen opens or before a refresh. entry
 * builds one block of that dump: a bracketed header ending in level/tag, the message lines, then a
 * blank line. The tests check one row per block, the background colour for each level, that
 * multi-line messages are kept, that refresh reads the file again, and that a detached and
 * reattached fragment fills its new view.
 */
package com.milazo.mydroid.common.content;

import static com.milazo.mydroid.common.content.DeviceFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

	/**
	 * The file is overwritten, not appended to. If LOGCAT_FILE is unset, new File(null) throws a
	 * NullPointerException.
	 */
	static void writeLog(String pText) throws Exception {
		Files.write(new File(System.getenv("LOGCAT_FILE")).toPath(), pText.getBytes(StandardCharsets.UTF_8));
	}

	private static String entry(String pLevelTag, String... pMessage) {
		// Example: entry("W/Net", "a", "b") gives the header ending "W/Net ]", then "a\nb", then a
		// blank line.
		return "[ 12-16 10:00:00.000  100:  101 " + pLevelTag + " ]\n" + String.join("\n", pMessage) + "\n\n";
	}

	@Before
	public void setUp() {
		DeviceStandIns.install();
	}

	@Test
	public void listsOneRowPerEntryWithItsLevelColourAndRefreshRereads() throws Exception {
		// The leading "beginning of main" line is not an entry and must produce no row, which is
		// why five blocks give five rows.
		writeLog("--------- beginning of main\n" + entry("E/Boot", "error message")
				+ entry("W/Net", "warning message") + entry("D/Ui", "first line", "second line")
				+ entry("V/Db", "verbose message") + entry("I/App", "info message"));
		ItemDetailActivity activity = MainMenuTest.open(MainMenu.ITEM_ID_LOG);
		ListView list = (ListView) activity.findViewById(R.id.log_list_view);

		assertEquals(5, list.getAdapter().getCount());
		int[] colours = {Color.parseColor("#ffffafaf"), Color.parseColor("#ffffe3a0"),
				Color.parseColor("#ffe2f0b6"), Color.parseColor("#ffdddddd")};
		for (int i = 0; i < colours.length; i++) {
			assertEquals(colours[i], ((ColorDrawable) row(list, i).getBackground()).getColor());
		}
		assertNull(row(list, 4).getBackground());
		assertEquals("first line\nsecond line", text(row(list, 2), R.id.log_item_message));
		assertEquals("[ 12-16 10:00:00.000  100:  101 I/App ]", text(row(list, 4), R.id.log_item_meta));

		writeLog(entry("W/Later", "changed"));
		// The options menu is built by calling onCreatePanelMenu on a PopupMenu's menu, and
		// performIdentifierAction runs the refresh item as a tap would.
		Menu menu = new PopupMenu(activity, list).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		menu.performIdentifierAction(R.id.menu_refresh, 0);
		// The list is looked up again after the refresh so the assertions read the view now on
		// screen.
		list = (ListView) activity.findViewById(R.id.log_list_view);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("changed", text(row(list, 0), R.id.log_item_message));
	}

	@Test
	public void aRebuiltViewIsTheOneFilled() throws Exception {
		writeLog(entry("E/Boot", "error message"));
		ItemDetailActivity activity = MainMenuTest.open(MainMenu.ITEM_ID_LOG);
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(R.id.item_detail_container);
		// Detaching and reattaching destroys and rebuilds the fragment's view while keeping the
		// same fragment instance. executePendingTransactions applies each commit at once.
		manager.beginTransaction().detach(fragment).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(fragment).commit();
		manager.executePendingTransactions();

		ListView list = (ListView) activity.findViewById(R.id.log_list_view);
		assertEquals("error message", text(row(list, 0), R.id.log_item_message));
	}

	private static View row(ListView pList, int pPosition) {
		return pList.getAdapter().getView(pPosition, null, pList);
	}
}
