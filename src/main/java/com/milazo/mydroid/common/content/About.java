/*
 * Builds and shows the about dialog: inflates its layout, fills the info text with the app name
 * and installed version name, and makes the full-version text respond to link taps. The dialog
 * closes through its button, the back key, or a tap outside it.
 */
package com.milazo.mydroid.common.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.milazo.mydroid.common.R;

/** 关于对话框 */
public class About {

	/** 显示：关于 */
	public static void show(Context pContext)
	{
		LayoutInflater factory = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View about = factory.inflate(R.layout.about, null);

		try
		{
			PackageManager pm = pContext.getPackageManager();
			// The text is the app name and version name on two lines, e.g. a name "Demo" with
			// version "1.2" gives "Demo\n1.2"; if the package lookup throws, the catch below skips
			// the link setup too, yet the dialog is still shown.
			String infoText = String.format("%s\n%s", pContext.getResources().getString(R.string.app_name), pm.getPackageInfo(pContext.getPackageName(), 0).versionName);
			((TextView) about.findViewById(R.id.info_text)).setText(infoText);

			// 注入点击事件，识别超链接文本
			((TextView) about.findViewById(R.id.about_fullver)).setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		AlertDialog dlg = (new AlertDialog.Builder(pContext)).setView(about).setTitle(R.string.about_title).setCancelable(true).setPositiveButton(R.string.about_dismiss, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create();

		// Together with setCancelable(true), a tap outside the dialog also closes it.
		dlg.setCanceledOnTouchOutside(true);

		dlg.show();
	}

}
