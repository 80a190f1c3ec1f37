/*
 * Starts a download of one URL into update.apk in the app's external files dir. It returns
 * afinal's handler so the caller can stop the transfer. Progress and the outcome reach the given
 * AjaxCallBack.
 */
package com.lanvivel.tbb.childwatch.update;

import android.content.Context;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class Download {

	private final String url;

	public Download(String url) {
		this.url = url;
	}

	public HttpHandler<File> download(Context context, AjaxCallBack<File> callBack) {
		// Fixed name, so each download overwrites the previous file.
		File target = new File(context.getExternalFilesDir(null), "update.apk");
		return new FinalHttp().download(url, target.getAbsolutePath(), callBack);
	}
}
