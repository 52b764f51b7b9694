/*
 * Callback with a failure method taking a status code and a success method taking a URL and a
 * long.
 */
package com.jalvero;

public interface GTMListener {
	void gTMF(String statusCode);
	void gTMS(String downUrl, long gd);
}
