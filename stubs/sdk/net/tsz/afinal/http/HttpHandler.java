/*
 * Stand-in for afinal's request handle, which is not served: stop() cancels the
 * download, and no callback comes after it.
 */
package net.tsz.afinal.http;

public class HttpHandler<T> {

	private volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
