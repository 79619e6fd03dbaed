/*
 * Holds a named list of local media items plus a count starting at zero.
 */
package com.yang.module.imagepick;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<LocalMediaItem> imageList;
}
