/*
 * Paged-load callbacks: page plus next id, failure, or end of data.
 */
package com.caltenia.yingji.network;

public interface CommonPagingLoadListener<R,E> {
	public boolean onSuccess(int next_id,R ret);
	public boolean onFailed(E errorCode);
	public boolean onNoMore();
}
