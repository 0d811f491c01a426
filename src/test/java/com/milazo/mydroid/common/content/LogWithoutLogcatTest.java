/*
 * Expects no rows when logcat cannot be run, even though the dump file holds a complete entry. The
 * file alone is therefore not enough for the screen to show anything.
 */
package com.milazo.mydroid.common.content;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.DeviceStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own Surefire execution, with stubs/ left off PATH: a device without logcat. */
@RunWith(RobolectricTestRunner.class)
public class LogWithoutLogcatTest {

	@Test
	public void withoutLogcatTheListIsEmpty() throws Exception {
		DeviceStandIns.install();
		LogFragmentTest.writeLog("[ 12-16 10:00:00.000  100:  101 E/Boot ]\nnot read\n\n");
		ItemDetailActivity activity = MainMenuTest.open(MainMenu.ITEM_ID_LOG);
		assertEquals(0, ((ListView) activity.findViewById(R.id.log_list_view)).getAdapter().getCount());
	}
}
