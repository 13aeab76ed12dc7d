/*
 * Waits, up to 5 s each, for every live thread with the default "Thread-" name. Unnamed new
 * Thread() objects get that name; named runner and system threads are left alone.
 */
package com.fenvoza.cms.app;

/**
 * The screens fetch on plain new Threads that answer through the main looper. A test that leaves
 * such a fetch running calls join() at its end, so the answer lands in this test's looper, which
 * Robolectric then clears, and not in the next test's.
 */
public final class AppThreads {

	public static void join() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(5000);
			}
		}
	}
}
