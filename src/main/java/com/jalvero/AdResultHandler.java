package com.jalvero;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * A handler class used to forward the message from the result generator to the callback.
 * 
 *
 */
class AdResultHandler extends Handler {
	
	/**
	 * Each what code maps to one listener. Any other code, such as 2, is ignored.
	 */
	final AdManager manager;
	
	AdResultHandler(AdManager manager) { this.manager = manager; }
	
	@Override
	public void handleMessage(Message msg) {

		// msg.obj must match the code: a String for codes 0, 4 and 5, a List for 1 and 6, and an
		// AdTaskResult for 3. Otherwise the cast throws on the handler's thread.
		switch (msg.what) {
		case 0: // failed
			// If the matching listener was never set, this throws a NullPointerException.
			manager.adListListener.getAdListFailed((String) msg.obj);
			break;
		case 1: // succeeded
			manager.adListListener.getAdListSucceeded((List) msg.obj);
			break;
		case 3: // succeeded
			AdTaskResult result = (AdTaskResult) msg.obj;
			manager.oapListener.aPS(result.getPackageName(), result.getIcon(), result.getScore());
			break;
		case 4: // failed
			manager.oapListener.aPF((String) msg.obj);
			break;
			
		case 5:
			manager.adTaskListListener.getAdListFailed((String) msg.obj);
			break;
		case 6:
			manager.adTaskListListener.getAdListSucceeded((List) msg.obj);
			break;
		}
	}
}
