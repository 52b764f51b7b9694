/*
 * Callback that AdResultHandler calls on message 5 with a string or message 6 with a list.
 */
package com.jalvero;

import java.util.List;

public interface GetAdTaskListListener {
	
	public void getAdListSucceeded(List infoList);
	public void getAdListFailed(String statusCode);
}
