/*
 * Callback pair for one load: result on success, error info otherwise.
 */
package com.caltenia.yingji.network;

public interface CommonLoadListener<R, E> {
	public boolean onSuccess(R ret);
	public boolean onFailed(E errorInfo);
}
