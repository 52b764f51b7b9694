/*
 * Adds a rating, a time and the comment text to the user fields of BaseUser.
 */
package com.data.model;

public class BaseComment extends BaseUser{
	public double rank;
	public long time;
	public String comment = "";

}
