/*
 * Base activity with a helper that colors the status bar from a color resource.
 */
package com.lanvivel.tbb.childwatch.activity;

import android.app.Activity;

public class RootActivity extends Activity {

	protected void setStatusBarTint(int colorRes) {
		getWindow().setStatusBarColor(getResources().getColor(colorRes));
	}
}
