/*
 * Static client for the app's server. Each call sends a POST to SERVER_URL plus a path on one
 * shared AsyncHttpClient. The answer arrives asynchronously in the given handler. SERVER_URL is
 * read on every call, so changing it takes effect on the next request.
 */
package com.lanvivel.tbb.childwatch.utils;

import com.lanvivel.tbb.childwatch.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class ServerApi {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * fields alternate name and value, and String.valueOf turns ints into decimal text. For
	 * example, ("imei", a, "watchPhone", b) puts pairs 0/1 and 2/3. An odd count fails at the last
	 * name's missing value.
	 */
	private static void post(String path, AsyncHttpResponseHandler handler, Object... fields) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < fields.length; i += 2) {
			params.put((String) fields[i], String.valueOf(fields[i + 1]));
		}
		client.post(Constant.SERVER_URL + path, params, handler);
	}

	public static void versionUpdate(AsyncHttpResponseHandler handler) {
		post("/versionUpdate", handler);
	}

	/**
	 * Sent as multipart with uId and the file under the name file. RequestParams.put throws
	 * FileNotFoundException for a missing file, before any request is made.
	 */
	public static void uploadFile(int uId, String path, AsyncHttpResponseHandler handler) throws FileNotFoundException {
		RequestParams params = new RequestParams("uId", String.valueOf(uId));
		params.put("file", new File(path));
		client.post(Constant.SERVER_URL + "/uploadFile", params, handler);
	}

	public static void getAddBabyDevcieCode(String imei, String watchPhone, AsyncHttpResponseHandler handler) {
		post("/getAddBabyDevcieCode", handler, "imei", imei, "watchPhone", watchPhone);
	}

	public static void addBabyDevice(String uId, String imei, int guardianId, String nickName, String birthday, int sex,
			int fileId, String weight, String height, String watchNum, String guardianName, String localPhone,
			String code, AsyncHttpResponseHandler handler) {
		// Field names are sent exactly as written here, and the save test checks the whole set.
		post("/addBabyDevice", handler, "uId", uId, "imei", imei, "guardianId", guardianId, "nickName", nickName,
				"birthday", birthday, "sex", sex, "fileId", fileId, "weight", weight, "height", height, "watchNum", watchNum,
				"guardianName", guardianName, "localPhone", localPhone, "code", code);
	}
}
