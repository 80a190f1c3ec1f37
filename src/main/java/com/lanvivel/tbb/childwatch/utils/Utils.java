/*
 * Static helpers that read this app's package info, toast a server error code, hide the soft
 * keyboard and check a mobile number.
 */
package com.lanvivel.tbb.childwatch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {

	/**
	 * Returns null if the system cannot find this app's own package.
	 */
	public static PackageInfo getAppInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void noticeErrorCode(Context context, int errorCode) {
		// Codes 101 and 102 get fixed texts. Any other code is shown with its number, so 500 ends
		// in 500.
		String message = errorCode == 101 ? "请求参数错误" : errorCode == 102 ? "验证码错误或已失效" : "请求失败，错误码：" + errorCode;
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void collapseSoftInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token works even when no view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static boolean isTelNum(String number) {
		// matches() must cover the whole string: a 1 and then exactly ten digits. 13800000000
		// passes, while 1380000000 and 23800000000 fail. null gives false.
		return number != null && number.matches("1\\d{10}");
	}
}
