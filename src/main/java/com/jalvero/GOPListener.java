/*
 * Callback whose single method receives a string; NotifyListenerTask calls it with its message.
 */
package com.jalvero;

public interface GOPListener {
	void oPR(String retstr);
}
