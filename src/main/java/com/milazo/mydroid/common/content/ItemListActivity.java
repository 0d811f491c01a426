/*
 * Initializes the shared providers and menu registry, lists MainMenu.ITEMS, and opens a tapped
 * entry in one of two places. In the detail pane of this same activity, it replaces the fragment
 * in item_detail_container. Otherwise it starts ItemDetailActivity with the entry's id as an
 * extra. The choice is made in onCreate from the inflated layout and kept in the static
 * MainMenu.TWO_PANE, which openItem reads on each tap. newFragment is also called by
 * ItemDetailActivity, so both paths build the entry's fragment the same way and give it the same
 * id argument.
 */
package com.milazo.mydroid.common.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.ProvidersManager;

/**
 * Launcher activity: lists the main menu entries. On a large screen the layout holds
 * item_detail_container beside the list, and an entry's screen opens there; otherwise it opens in
 * ItemDetailActivity.
 */
public class ItemListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every screen reads the providers and the menu registry, so both are ready first.
		ProvidersManager.initialize(getApplicationContext());
		MainMenu.initialize(getApplicationContext());

		setContentView(R.layout.activity_item_list);
		// TWO_PANE is static, so it holds the answer for the layout this activity inflated most
		// recently; every onCreate, including one after a screen change, sets it again.
		MainMenu.TWO_PANE = findViewById(R.id.item_detail_container) != null;

		ListView listView = (ListView) findViewById(R.id.item_list);
		listView.setAdapter(new MainMenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				// The click position indexes MainMenu.ITEMS directly, which is correct only
				// because the adapter is backed by that same list in the same order.
				openItem(MainMenu.ITEMS.get(pPosition));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		getMenuInflater().inflate(R.menu.menu_main, pMenu);
		// Returning true is what makes the inflated menu appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		// Only the info item is handled here; any other id goes to the superclass, which returns
		// false for items it does not know.
		if (pMenuItem.getItemId() == R.id.menu_info) {
			About.show(this);
			return true;
		}
		return super.onOptionsItemSelected(pMenuItem);
	}

	private void openItem(MainMenu.MainMenuItem pItem) {
		if (MainMenu.TWO_PANE) {
			// replace rather than add, so a second tap swaps out the previous entry's fragment
			// instead of stacking a new one over it. No back-stack entry is added, so Back leaves
			// the activity instead of returning to the previous entry.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, newFragment(pItem.id)).commit();
		} else {
			startActivity(new Intent(this, ItemDetailActivity.class).putExtra(MainMenu.ARG_ITEM_ID, pItem.id));
		}
	}

	/** A new instance of the entry's fragment class, given the entry's id as its argument. */
	static Fragment newFragment(String pItemId) {
		try {
			// Any exception while looking up the entry or instantiating its class is rethrown
			// unchecked below, so callers need no checked handling and a bad entry stops the
			// screen from opening.
			Fragment fragment = (Fragment) MainMenu.ITEM_MAP.get(pItemId).fragment.newInstance();
			Bundle arguments = new Bundle();
			// The id travels in the arguments bundle, which the system restores when it re-creates
			// the fragment through its no-argument constructor.
			arguments.putString(MainMenu.ARG_ITEM_ID, pItemId);
			fragment.setArguments(arguments);
			return fragment;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private class MainMenuAdapter extends ArrayAdapter<MainMenu.MainMenuItem> {
		public MainMenuAdapter() {
			// Backing the adapter with MainMenu.ITEMS keeps row positions aligned with the lookup
			// in the click listener.
			super(ItemListActivity.this, R.layout.main_menu_item, MainMenu.ITEMS);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// A recycled row is reused when offered; the icon, colour, title and summary are all
			// set below on every call, so nothing from the row's previous entry remains.
			View rowView = pConvertView != null ? pConvertView : getLayoutInflater()
					.inflate(R.layout.main_menu_item, pParent, false);
			MainMenu.MainMenuItem item = getItem(pPosition);

			ImageView icon = (ImageView) rowView.findViewById(R.id.main_menu_item_icon);
			icon.setImageResource(item.icon);
			icon.setBackgroundColor(item.bgColor);
			((TextView) rowView.findViewById(R.id.main_menu_item_title)).setText(item.title);
			((TextView) rowView.findViewById(R.id.main_menu_item_summary)).setText(item.getSummary());
			return rowView;
		}
	}
}
