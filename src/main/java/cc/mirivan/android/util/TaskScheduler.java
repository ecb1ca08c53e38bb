/*
 * Runs delayed Runnables on a pool of two daemon threads and keeps every returned Future so they
 * can be cancelled together later. Every method locks the instance, so scheduling and cancelling
 * never interleave. After shutdown the executor rejects new work, so schedule then returns true.
 */
package cc.mirivan.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background tasks on an executor of its own.
 */
public class TaskScheduler {

	/**
	 * Daemon threads do not keep the JVM alive, so pending tasks never hold up process exit.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AdsMOGO SDK");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Futures leave this list only through cancelTasks or clear, never when they finish, so it
	 * grows with each scheduled task until then.
	 */
	private final List<Future<?>> tasks = new ArrayList<Future<?>>();

	/**
	 * @return true when the task could not be started, false when it is scheduled
	 */
	public synchronized boolean schedule(Runnable task, long delay, TimeUnit unit) {
		try {
			tasks.add(executor.schedule(task, delay, unit));
			return false;
		} catch (RejectedExecutionException e) {
			L.e("AdsMOGO SDK", "TaskScheduler schedule err:" + e);
			return true;
		}
	}

	/**
	 * Cancels every task, interrupting those already running.
	 */
	public synchronized void cancelTasks() {
		for (Future<?> task : tasks) {
			// true interrupts tasks already running, while clear passes false and only stops tasks
			// that have not started.
			task.cancel(true);
		}
		tasks.clear();
	}

	/**
	 * Drops the tasks that have not started yet.
	 */
	public synchronized void clear() {
		for (Future<?> task : tasks) {
			task.cancel(false);
		}
		tasks.clear();
	}

	public synchronized void shutdown() {
		executor.shutdown();
	}
}
