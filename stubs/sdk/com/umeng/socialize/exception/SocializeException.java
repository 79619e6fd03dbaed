/*
 * Stand-in for the Umeng social SDK's error, which is not served.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}
