/*
 * Reply whose bodys object holds version info; bodys is null if it is absent.
 */
package com.lanvivel.tbb.childwatch.vo;

public class ServerVersionBodys extends Callback {

	public ServerVersionInfo bodys;

	public static ServerVersionBodys parse(String json) {
		return parse(json, ServerVersionBodys.class);
	}
}
