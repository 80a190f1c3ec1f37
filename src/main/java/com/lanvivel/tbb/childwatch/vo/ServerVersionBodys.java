package com.lanvivel.tbb.childwatch.vo;

public class ServerVersionBodys extends Callback {

	public ServerVersionInfo bodys;

	public static ServerVersionBodys parse_2(String json) {
		return parse(json, ServerVersionBodys.class);
	}
}
