/*
 * Reply that carries only status and errorCode, parsed as its own type.
 */
package com.lanvivel.tbb.childwatch.vo;

public class CodeBody extends Callback {

	public static CodeBody parse(String json) {
		return parse(json, CodeBody.class);
	}
}
