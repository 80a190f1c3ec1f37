package com.lanvivel.tbb.childwatch.vo;

public class CodeBody extends Callback {

	public static CodeBody parse_2(String json) {
		return parse(json, CodeBody.class);
	}
}
