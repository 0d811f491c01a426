/*
 * Reads the device log through logcat each time the screen resumes or the refresh menu item is
 * tapped, and shows it as a list with each row tinted by log priority. refresh() clears and
 * refills the shared mLog list by pairing each bracketed header line with the message lines after
 * it. It then sets a new LogListAdapter that copies mLog and scrolls to the last entry. The
 * adapter also reads rows straight from mLog by position, so mLog is only rebuilt inside
 * refresh(), just before a new adapter is set.
 */
package com.milazo.mydroid.common.content;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milazo.mydroid.common.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogFragment extends BaseFragment {
	
	private MainMenu.MainMenuItem mItem;
	private ListView mLogView;
	/**
	 * Shared state: refresh() fills it, and LogListAdapter both copies it and reads rows from it
	 * by position.
	 */
	private List<LogItem> mLog = new ArrayList<LogItem>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set has options menu
        setHasOptionsMenu(true);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu pMenu, MenuInflater pMenuInflater) {
		pMenuInflater.inflate(R.menu.menu_log, pMenu);
		// Tapping refresh re-runs logcat and rebuilds the list; returning true marks the click as
		// handled.
		pMenu.findItem(R.id.menu_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem pMenuItem) {
				refresh();
				return true;
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// get root view
		View rootView = inflater.inflate(R.layout.fragment_log, container, false);
		// initialize cache
		initCache(rootView);
	
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes entries written while the screen was away appear.
		refresh();
	}
	
	private void refresh() {
		String line;
		// Clearing first makes the list hold only the latest dump; if the command fails it stays
		// empty or holds only what was read before the failure.
		mLog.clear();
		try {
			// With -d logcat dumps the current buffer and exits, so readLine reaches end of stream
			// instead of waiting; -v long puts each entry's bracketed header on its own line above
			// the message.
			Process process = Runtime.getRuntime().exec("logcat -d -v long");

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			// a line starting with "[" is the header of an entry, the next line is its message
			LogItem logItem = null;
			while ((line = bufferedReader.readLine()) != null) {
				// Blank separator lines are skipped, so blank lines inside a message are dropped
				// as well.
				if(line.equals("")) {
					continue;
				}
				if (line.startsWith("[")) {
					logItem = new LogItem();
					logItem.meta = line;
				} else {
					// An entry is listed only once a message line follows its header, and further
					// lines of a multi-line message join it. Lines before the first header are
					// dropped.
					if (logItem != null) {
						if (logItem.message == null) {
							logItem.message = line;
							// The item goes into the list on its first message line; later lines
							// change the same object already in the list.
							mLog.add(logItem);
						} else {
							logItem.message += "\n" + line;
						}
					}
				}
			}
			bufferedReader.close();
			process.destroy();
		} catch (Exception ex) {
			// Any failure is only printed; entries parsed before it stay in mLog and are still
			// shown.
			ex.printStackTrace();
		}

		// initialize list view
		ListView logView = (ListView) getView(R.id.log_list_view);
		// A new adapter on each refresh takes a fresh copy of mLog.
		logView.setAdapter(new LogListAdapter(getActivity()));
		// Selecting the last position scrolls to the newest entry.
		logView.setSelection(logView.getCount()-1);
	}
	
	private class LogListAdapter extends ArrayAdapter<LogItem> {
		private final int COLOR_E = Color.parseColor("#ffffafaf");	// error
		private final int COLOR_W = Color.parseColor("#ffffe3a0");	// warning
		private final int COLOR_D = Color.parseColor("#ffe2f0b6");	// debug
		private final int COLOR_V = Color.parseColor("#ffdddddd");	// verbose
		private Context mContext;
		
		public LogListAdapter(Context pContext) {
			// The overridden getView inflates log_item itself, so the layout passed here does not
			// shape the rows.
			super(pContext, R.layout.main_menu_item);
			mContext = pContext;
			addAll(mLog);
		}
		
		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			LayoutInflater vInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; pConvertView is not reused.
			View rowView = vInflater.inflate(R.layout.log_item, pParent, false);

			LogItem logItem = mLog.get(pPosition);
			
			// The priority letter in the header picks the tint, e.g. a header containing "
			// W/SomeTag" gets COLOR_W; a header matching none, such as " I/", leaves the layout's
			// own background.
			if (logItem.meta.contains(" E/")) {
				rowView.setBackgroundColor(COLOR_E);
			} else if (logItem.meta.contains(" W/")) {
				rowView.setBackgroundColor(COLOR_W);	
			} else if (logItem.meta.contains(" D/")) {
				rowView.setBackgroundColor(COLOR_D);
			} else if (logItem.meta.contains(" V/")) {
				rowView.setBackgroundColor(COLOR_V);
			}
			
			TextView tvMeta = (TextView) rowView.findViewById(R.id.log_item_meta);
			tvMeta.setText(logItem.meta);

			TextView tvMessage = (TextView) rowView.findViewById(R.id.log_item_message);
			tvMessage.setText(logItem.message);			
			return rowView;
		}
	}
	
	/**
	 * meta holds the raw header line; message holds the message lines joined with newlines.
	 */
	private class LogItem {
		String meta;
		String message;
	}
}
