package com.milazo.mydroid.common.content;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.DeviceStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's start under Robolectric, the Android host here (mvn test -Pstart): sets up the
 * stand-in device, launches ItemListActivity, prints the main menu, then opens each entry and
 * prints the text its screen shows. Not part of the plain test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		DeviceStandIns.install();
		Files.write(new File(System.getenv("LOGCAT_FILE")).toPath(), ("[ 12-16 10:00:00.000  100:  101 I/Boot ]\n"
				+ "System ready\n\n[ 12-16 10:00:01.000  100:  102 W/Net ]\nNo route yet\n\n"
				+ "[ 12-16 10:00:02.000  200:  201 E/App ]\nCrash in stand-in\n  at Main.run\n\n")
				.getBytes(StandardCharsets.UTF_8));

		ItemListActivity launcher = Robolectric.setupActivity(ItemListActivity.class);
		System.out.println("== " + launcher.getTitle());
		print(launcher.findViewById(R.id.item_list), "");

		for (MainMenu.MainMenuItem item : MainMenu.ITEMS) {
			ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class,
					new Intent().putExtra(MainMenu.ARG_ITEM_ID, item.id)).setup().get();
			// The screens refresh once a second on their own timers.
			Thread.sleep(1200);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("\n== " + activity.getTitle());
			print(activity.findViewById(R.id.item_detail_container), "");
		}
	}

	private static void print(View pView, String pIndent) {
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof ListView) {
			ListView list = (ListView) pView;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), pIndent + "- ");
			}
		} else if (pView instanceof TextView) {
			if (((TextView) pView).getText().length() > 0) {
				System.out.println(pIndent + ((TextView) pView).getText());
			}
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				print(((ViewGroup) pView).getChildAt(i), pIndent.startsWith("-") ? "  " : pIndent);
			}
		}
	}
}
