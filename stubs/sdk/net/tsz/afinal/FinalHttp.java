/*
 * Stand-in for afinal's FinalHttp, which is not served: download() fetches the URL with
 * HttpURLConnection on a worker thread into a temporary file, renames it to the target
 * and posts the result on the main looper.
 */
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpHandler<File> download(final String url, final String target,
			final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File targetFile = new File(target);
				File tmp = new File(target + ".tmp");
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						throw new IOException("HTTP " + status);
					}
					targetFile.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					int n;
					while (!handler.isStop() && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					if (handler.isStop()) {
						tmp.delete();
						return;
					}
					if (!tmp.renameTo(targetFile)) {
						throw new IOException("cannot rename to " + target);
					}
					post(handler, new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new File(target));
						}
					});
				} catch (final IOException e) {
					tmp.delete();
					final int errorNo = status;
					post(handler, new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
		return handler;
	}

	/** Runs r on the main looper unless the download was stopped by then. */
	private void post(final HttpHandler<File> handler, final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isStop()) {
					r.run();
				}
			}
		});
	}
}
