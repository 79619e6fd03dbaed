/*
 * Pairs a music Uri with an integer index.
 */
package com.caltenia.yingji.domain;

import android.net.Uri;

public class LocalMusic {
	public Uri musicUri;
	public int index;
}
