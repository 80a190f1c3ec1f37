/* Stand-in for the afinal library, which no registry serves: only what this app calls. */
package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), callBack);
		new Thread(handler).start();
		return handler;
	}
}
