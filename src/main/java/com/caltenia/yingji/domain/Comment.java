/*
 * Plain record of one comment: its ids, text, counts and creation time.
 */
package com.caltenia.yingji.domain;

public class Comment {
	public int id;
	public int postid;
	public int tuid;
	public int uid;
	public int stage_id;
	public String comment_content;
	public int comment_count;
	public int praise_count;
	public int createtime;
}
