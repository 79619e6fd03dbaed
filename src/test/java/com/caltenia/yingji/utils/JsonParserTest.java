package com.caltenia.yingji.utils;

import static org.junit.Assert.*;

import com.caltenia.yingji.domain.DetailItem;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.domain.PageDO;
import com.caltenia.yingji.domain.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parsing runs under the Robolectric runner, not a plain JUnit one.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
	/**
	 * Lets JSON be written with single quotes: every ' becomes ", so a test string cannot hold a
	 * literal apostrophe.
	 */
	private static String j(String s) {
		return s.replace('\'', '"');
	}

	// Lists: title beats Title, cover falls back to image_url, no music is -1, an item without view_count ends the list.
	@Test
	public void mainList() {
		// The third item has no view_count, so the list ends there and the fourth item is dropped
		// even though it has a view_count.
		ArrayList<MainItem> l = JsonParser.parseMainList(j("{'items':[{'id':'1','title':'a','Title':'b','image_url':'i','view_count':'3'},"
				+ "{'id':'2','Title':'B','title_image_url':'t','background_music':2,'view_count':'0','user_info':{'user_id':5}},"
				+ "{'id':'3'},{'id':'4','view_count':'1'}]}"));
		// Four items go in and two come out: parsing stops at the first item without view_count
		// rather than skipping it.
		assertEquals(2, l.size());
		assertEquals("a", l.get(0).getTitle());
		assertEquals("i", l.get(0).getTitle_image_url());
		assertEquals(-1, l.get(0).getBackground_music());
		// The first item has no user_info, yet a UserInfo with user id 0 is expected, not null.
		assertEquals(0, l.get(0).getUser_info().getUserid());
		assertEquals("B", l.get(1).getTitle());
		assertEquals("t", l.get(1).getTitle_image_url());
		assertEquals(2, l.get(1).getBackground_music());
		assertEquals(5, l.get(1).getUser_info().getUserid());
		// An error answer and empty input both give null, not an empty list, so callers must check
		// for null.
		assertNull(JsonParser.parseMainList(j("{'ErrorCode':400050}")));
		assertNull(JsonParser.parseMainList(""));
	}

	// Detail: imglist split on "|", comments and recommends read; no Recommend still keeps the rest.
	@Test
	public void detail() {
		// The body is left unclosed so each case can append its own tail.
		String body = "{'id':'6','Title':'T','time':'2015-01-02 03:04','comment_count':'1','view_count':'9','imglist':'http://h/a.jpg|http://h/b.jpg',"
				+ "'user_isfavorite':1,'user_info':{'user_id':2,'user_name':'n'},'comment_list':[{'id':3,'comment_content':'好'}]";
		DetailItem d = JsonParser.parseDetail(j(body + ",'Recommend':[{'id':'2','Title':'R','view_count':'5'}]}"));
		assertEquals("T", d.mainItem.getTitle());
		assertEquals(Arrays.asList("http://h/a.jpg", "http://h/b.jpg"), d.yingji_image_urlList);
		assertEquals(1, d.user_isfavorite);
		assertEquals("n", d.userInfo.getUsername());
		assertEquals("好", d.commentList.get(0).comment_content);
		assertEquals("R", d.recommendList.get(0).getTitle());
		// Without Recommend the list is empty rather than null, and the comments are still read.
		d = JsonParser.parseDetail(j(body + "}"));
		assertEquals(1, d.commentList.size());
		assertEquals(0, d.recommendList.size());
		assertNull(JsonParser.parseDetail(""));
	}

	// Paging and errors: code, message and next_id read past a prefix; login answers valid only with a user id.
	@Test
	public void pageAndLogin() {
		// j() only swaps quotes, so the byte order mark reaches the parser as the first character.
		assertEquals(400050, JsonParser.parsePageDO(j("\uFEFF{'ErrorCode':400050,'message':'无可用数据！'}")).getErrorcode());
		assertEquals(20, JsonParser.parsePageDO(j("{'ErrorCode':0,'next_id':20}")).getNext_id());
		// parseLoginRet writes the error code and message into p, and the second call reuses the
		// same p.
		PageDO p = new PageDO();
		UserInfo u = JsonParser.parseLoginRet(j("{'ErrorCode':0,'message':'登录成功','user_id':4,'user_name':'d','user_isfollowing':1}"), p);
		assertTrue(u.isValid());
		assertEquals("d", u.getUsername());
		assertTrue(u.isIsfollowing());
		// A failed login gives a UserInfo that is not valid rather than null; only empty input
		// gives null.
		assertFalse(JsonParser.parseLoginRet(j("{'ErrorCode':400001,'message':'手机号或密码错误'}"), p).isValid());
		assertEquals(400001, p.getErrorcode());
		assertEquals("手机号或密码错误", p.getMessage());
		assertNull(JsonParser.parseLoginRet("", p));
	}

	// A user_show answer changes only the fields it carries (a 0 count counts, a 0 city does not).
	@Test
	public void userInfoExtra() {
		UserInfo u = JsonParser.parseLoginRet(j("{'user_id':1,'user_name':'old','user_city':5,'yingjis_count':2,'user_friends_count':3}"), new PageDO());
		// Expected: the name stays "old", count 2 becomes 0, friends 3 are kept because the field
		// is absent, and city 5 is kept.
		JsonParser.parseUserInfoExtra(u, j("{'ErrorCode':0,'user_info':{'user_name':'','user_description':'hi','yingjis_count':0,'user_city':0}}"));
		assertEquals("old", u.getUsername());
		assertEquals("hi", u.getUser_description());
		assertEquals(0, u.getYingjis_count());
		assertEquals(3, u.getUser_friends_count());
		assertEquals(5, u.getUser_city());
	}

	// Publish gives the new id, "" on an error; friend lists drop entries without a user id; subtitles need a line.
	@Test
	public void publishFriendsSubtitles() {
		// A numeric id 7 comes back as the string "7".
		assertEquals("7", JsonParser.parsePublishRet(j("{'ErrorCode':0,'id':7}")));
		assertEquals("", JsonParser.parsePublishRet(j("{'ErrorCode':400070,'message':'发布失败！'}")));
		// The second entry has no user_id, so one of two is kept.
		assertEquals(1, JsonParser.parseFriendList(j("{'items':[{'user_id':2},{'user_name':'x'}]}")).size());
		// Only the last entry, with both zh and en empty, is dropped; one language is enough.
		assertEquals(2, JsonParser.parseSubtitleList(j("{'list':[{'zh':'雨'},{'en':'rain'},{'zh':'','en':''}]}")).size());
	}
}
