/*
 * Mutable int holder that lets callers share and update one value.
 */
package com.df.global;

public class IntWrap{
	public int val = 0;
}
