/*
 * Pops up a light-themed dialog with a fixed heading and the caller's text; its single button only
 * closes it, and nothing is returned or stored.
 */
package com.jallezo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the privacy and permission text
 */
public class OpenPermission {

	public static void showPermission(Context context, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("隐私和权限说明");
		builder.setMessage(text);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
