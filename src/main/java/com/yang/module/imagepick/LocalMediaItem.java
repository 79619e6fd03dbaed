package com.yang.module.imagepick;

import java.io.Serializable;

public class LocalMediaItem implements Serializable {
	public String mediaID;
	public String fullPath;
	public String thumbnailPath;

	/**
	 * equals is overridden without hashCode, so equal items can land in different hash buckets of
	 * a HashSet or HashMap.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof LocalMediaItem) {
			// Equality rests on fullPath alone, so two items with the same path but different
			// mediaID or thumbnail compare equal; a null fullPath on the argument throws
			// NullPointerException.
			return ((LocalMediaItem) o).fullPath.equals(fullPath);
		} else {
			return false;
		}

	}
}
