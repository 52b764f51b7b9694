/*
 * Callback with a failure method taking a status code and a success method taking a long.
 */
package com.jalvero;

public interface GMListener {
	void gMF(String statusCode);
	void gMS(long gd);
}
