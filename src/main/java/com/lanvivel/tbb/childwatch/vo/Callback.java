/*
 * Base of the server's JSON replies. status equals SUCCESS on success, otherwise errorCode holds
 * the server's code. Subclasses add body fields and a parse that returns their own type.
 */
package com.lanvivel.tbb.childwatch.vo;

import com.google.gson.Gson;

public class Callback {

	public static final int SUCCESS = 1;

	public int status;
	public int errorCode;

	public static Callback parse(String json) {
		return parse(json, Callback.class);
	}

	protected static <T extends Callback> T parse(String json, Class<T> type) {
		// Gson fills fields by name, and keys absent from the JSON keep their defaults, 0 or null.
		return new Gson().fromJson(json, type);
	}
}
