/* Stand-in for afinal's transfer (see FinalHttp); after stop() no success or failure follows. */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private final String url;
	private final File target;
	private final AjaxCallBack<T> callBack;
	private volatile boolean stopped;

	public HttpHandler(String url, File target, AjaxCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.callBack = callBack;
	}

	public void stop() {
		stopped = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		try {
			// getInputStream() throws for an HTTP error status.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			long done = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[8192];
				for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					// The callbacks run on this download thread in this stub, unlike afinal, whose
					// handler is an AsyncTask that delivers them on the main thread.
					callBack.onLoading(connection.getContentLength(), done += n);
				}
			}
			if (!stopped) {
				callBack.onSuccess((T) target);
			}
		} catch (IOException e) {
			if (!stopped) {
				callBack.onFailure(e, 0, e.getMessage());
			}
		}
	}
}
