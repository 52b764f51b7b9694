/*
 * Callback with a failure method taking a status code and a success method taking a package name
 * and a long.
 */
package com.jalvero;

public interface STMListener {
	void sTMF(String statusCode);
	void sTMS(String packageName, long gd);
}
