/*
 * Upload reply, where bodys.fileId is the number the server returns for the stored file.
 */
package com.lanvivel.tbb.childwatch.vo;

public class UploadCallback extends Callback {

	public Bodys bodys;

	public static UploadCallback parse(String json) {
		return parse(json, UploadCallback.class);
	}

	public static class Bodys {
		public int fileId;
	}
}
