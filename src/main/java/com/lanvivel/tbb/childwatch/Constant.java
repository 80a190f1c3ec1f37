/*
 * Holds the server base address and the user agreement page address.
 */
package com.lanvivel.tbb.childwatch;

public class Constant {

	/**
	 * Not final, so ServerTest can point it at its mock server before each test.
	 */
	public static String SERVER_URL = "http://127.0.0.1:8080";

	public static final String USER_AGREEMENT = "http://www.company.example/agreement.html";
}
