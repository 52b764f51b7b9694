package com.jalvero;

/**
 * A task used to pass a message to the listener.
 *
 */
class NotifyListenerTask implements Runnable {
	
	/* The holder of the listener. */
	final PValueQueryTask holder;
	
	/* The message to transmit to the listener. */
	final String message;
	
	NotifyListenerTask(PValueQueryTask holder, String message) {
		this.holder = holder;
		this.message = message;
	}
	
	@Override
	public void run() {	holder.listener.oPR(message); }
}
