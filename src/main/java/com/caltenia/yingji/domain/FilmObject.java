/*
 * Holds an ordered list of ImageObject entries, starting empty.
 */
package com.caltenia.yingji.domain;

import java.util.ArrayList;
import java.util.List;

public class FilmObject {
	public List<ImageObject> images=new ArrayList<ImageObject>();
	
	
	public FilmObject() {
	}
}
