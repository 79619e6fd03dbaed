package com.caltenia.yingji.domain;

/**
 * Error code and message of a server answer.
 */
public class PageDO {
	/**
	 * Both stay 0 and null until the parser sets them.
	 */
	private int errorcode;
	private String message;

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
