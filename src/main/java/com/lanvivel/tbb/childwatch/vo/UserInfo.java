/*
 * Builds a UserInfo from the int saved under uId in the user_info preferences. With nothing saved,
 * uId is 0.
 */
package com.lanvivel.tbb.childwatch.vo;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {

	public int uId;

	public static UserInfo getUserInfoFromPreference(Context context) {
		// Read fresh on each call, so a newly saved uId shows at once.
		SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		UserInfo info = new UserInfo();
		info.uId = preferences.getInt("uId", 0);
		return info;
	}
}
