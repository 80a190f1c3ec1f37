/*
 * Gson target for a version reply's bodys; each absent key stays null.
 */
package com.lanvivel.tbb.childwatch.vo;

public class ServerVersionInfo {

	public String versionNo;
	public String downUrl;
	public String apkName;
}
