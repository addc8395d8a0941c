// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Queues DownloadTasks and runs up to MAX_RUNNING of them at once, each on its own thread. */
final class DownloadManager {
	private static final int MAX_RUNNING = 4;
	private static DownloadManager instance = null;

	/** The running tasks; a task removes itself when its run ends, then calls processQueue. */
	final List<DownloadTask> tasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
	private final LinkedList<DownloadTask> queue = new LinkedList<DownloadTask>();

	static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	synchronized void addTask(final DownloadTask task) {
		queue.add(task);
		processQueue();
	}

	/** Drops a task that has not started yet. */
	synchronized void removeTask(final DownloadTask task) {
		queue.remove(task);
	}

	synchronized void processQueue() {
		while (tasks.size() < MAX_RUNNING && !queue.isEmpty()) {
			final DownloadTask task = queue.removeFirst();
			tasks.add(task);
			task.thread = new Thread(task, "YuMe download");
			task.thread.start();
		}
	}
}
