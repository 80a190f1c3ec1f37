/*
 * Thin wrapper that writes error-level messages to Android's log.
 */
package com.lanvivel.tbb.childwatch.utils;

import android.util.Log;

public class GDebug {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
