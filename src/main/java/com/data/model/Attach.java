/*
 * One file attached to an answer or comment; Answ tests is_image and is_audio for values above
 * zero.
 */
package com.data.model;

public class Attach {
	public long id;
	public String file_url="";
	public int is_image;
	public int is_audio;
}
