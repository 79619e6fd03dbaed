/*
 * Stand-in for afinal's HTTP callback, which is not served: the result callbacks
 * FinalHttp.download posts on the main looper.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status code, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
