package com.df.global;

/**
 * A task that may throw: Sys.runOnUi(MyRun) runs it on the main thread and logs what it throws.
 */
public interface MyRun {
	/**
	 * Checked exceptions may pass out to the caller that runs the task.
	 */
	void run() throws Exception;
}
