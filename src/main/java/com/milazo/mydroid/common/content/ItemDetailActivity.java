package com.milazo.mydroid.common.content;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.milazo.mydroid.common.R;

/**
 * Shows one main menu entry's screen, named by the MainMenu.ARG_ITEM_ID extra.
 */
public class ItemDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);

		// A re-created activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.item_detail_container,
							ItemListActivity.newFragment(getIntent().getStringExtra(MainMenu.ARG_ITEM_ID)))
					.commit();
		}
	}
}
