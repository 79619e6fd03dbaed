package com.yang.module.imagepick;

import java.io.Serializable;

public class LocalMediaItem implements Serializable {
	public String mediaID;
	public String fullPath;
	public String thumbnailPath;

	/**
	 * Equal items share a hashCode, so they meet in a HashSet or HashMap.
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

	@Override
	public int hashCode() {
		return fullPath == null ? 0 : fullPath.hashCode();
	}
}
