/*
 * Callback that AdResultHandler calls on message 0 with a string or message 1 with a list.
 */
package com.jalvero;

import java.util.List;

public interface GetAdListListener {
	
	public void getAdListSucceeded(List infoList);
	public void getAdListFailed(String statusCode);

}
