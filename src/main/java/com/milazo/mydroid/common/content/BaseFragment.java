/*
 * Fragment base class that resolves its menu item from the argument id and, in single-pane mode,
 * shows that item's icon and title on the host activity.
 */
package com.milazo.mydroid.common.content;

import android.os.Bundle;

/** 可切换的页面基类 */
public class BaseFragment extends ViewCachingFragment {

	// 注意，含此属性的类Fragment必须为public static !!!
	// 因为，Android重新创建Fragment实例时，是通过反射方式实例化对象的
	protected MainMenu.MainMenuItem mItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments are expected to be set before onCreate; without the id key, mItem stays null.
		if (getArguments().containsKey(MainMenu.ARG_ITEM_ID)) {
			mItem = MainMenu.ITEM_MAP.get(getArguments().getString(MainMenu.ARG_ITEM_ID));

			// In two-pane mode, or when the id is not in ITEM_MAP, the activity's title and icon
			// are left unchanged.
			if (getActivity() != null && !MainMenu.TWO_PANE && mItem != null) {
				if (getActivity().getActionBar() != null) {
					getActivity().getActionBar().setIcon(mItem.actionBarIcon);
				}
				getActivity().setTitle(mItem.title);
			}
		}
	}
}
