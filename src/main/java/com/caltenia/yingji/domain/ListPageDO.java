/*
 * Extends PageDO with a next_id value that starts at 0.
 */
package com.caltenia.yingji.domain;

public class ListPageDO extends PageDO {
		private int next_id = 0;
		public int getNext_id() {
			return next_id;
		}
		public void setNext_id(int next_id) {
			this.next_id = next_id;
		}
		
}
