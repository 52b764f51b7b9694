/*
 * Basic profile fields; uid is a string that defaults to "0", and sex defaults to 2.
 */
package com.data.model;

public class BaseUser {
	public String uid = "0";
	public String user_name = "";
	public String avatar_file = "";
	public int sex = 2;
	public long birthday;
}
