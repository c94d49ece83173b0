/*
 * Turns ContentReaderTask's fetch on its own thread into a blocking call on the caller's thread.
 */
package app.weather.util;

import app.weather.support.ContentReaderTask;

public class FileUtils {

	/**
	 * Reads the URL's text on a thread of ContentReaderTask and waits for its notify; "" when the
	 * fetch failed. The lock is held from before the start, so the notify cannot come first.
	 */
	public static String readFile(String url) throws InterruptedException {
		StringBuilder builder = new StringBuilder();
		ContentReaderTask task = new ContentReaderTask(url, builder);
		synchronized (task) {
			new Thread(task).start();
			// wait gives up the lock so the task can take it to notify. An interrupt ends the wait
			// with InterruptedException.
			task.wait();
		}
		return builder.toString();
	}
}
