/*
 * Callback with a failure method taking a status code and a success method taking a long.
 */
package com.jalvero;

public interface SMListener {
	void sMF(String statusCode);
	void sMS(long gd);
}
