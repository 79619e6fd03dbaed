/*
 * Callback receiving a request's success flag and the response or cached text.
 */
package com.yang.util.net;

public interface OnRequestListener {
    public void onRequestFinish(boolean isSuccess, String result);
}
