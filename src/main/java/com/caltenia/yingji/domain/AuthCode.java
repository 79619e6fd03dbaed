/*
 * Plain holder for an auth code's id and type strings.
 */
package com.caltenia.yingji.domain;

public class AuthCode {
      public String codeid; 
	  public String codetype;
}
