/*
 * Callback that AdResultHandler calls with package name, icon and score, or a status string.
 */
package com.jalvero;

public interface OAPListener {
	void aPS(String packageName, String tubiao, int score);
	void aPF(String statuscode);
}
