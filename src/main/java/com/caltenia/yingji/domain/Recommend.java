/*
 * Declares an empty class; it holds no fields or behavior.
 */
package com.caltenia.yingji.domain;

public class Recommend {
}
