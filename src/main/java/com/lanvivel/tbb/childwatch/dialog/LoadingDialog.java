/*
 * Wait dialog that the user cannot cancel, so callers must dismiss it themselves.
 */
package com.lanvivel.tbb.childwatch.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage("请稍候...");
		setCancelable(false);
	}
}
