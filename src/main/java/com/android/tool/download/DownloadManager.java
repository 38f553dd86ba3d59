/*
 * Keeps a single shared list of DownloadTask objects, mirrors it into the database through
 * DownloadDao, and hands connections to a TaskTracker to run. The constructor rebuilds the list
 * from stored rows: tasks in state 4 are dropped, and those in states 1 to 3 are moved to 5. Tasks
 * call back in through addTask, removeTask, resumeTask and updateTask, each of which locks the
 * list while it changes the list or the database.
 */
package com.android.tool.download;

import android.content.Context;

import com.android.tool.net.TaskTracker;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
	Context context;
	private static DownloadManager instance;
	private DownloadDao dao;
	private LinkedList tasks;
	private TaskTracker tracker;
	private boolean paused;
	private boolean running;
	private DownloadManager(Context context) {
		// instance is set before the rows load, because the DownloadTask constructor below takes
		// its manager from peekInstance, which would otherwise still return null.
		instance = this;
		this.context = context;
		tracker =new  TaskTracker();
		tasks = new LinkedList();
		dao = new DownloadDao(context);
		List all = dao.queryAll();
		Iterator it = all.iterator();
		while (it.hasNext()) {
			DownloadInfo info = (DownloadInfo) it.next();
			DownloadTask task = new DownloadTask(context, info);
			int state = task.getState();
			if (state == 4)
				continue;
			switch (state) {
			case 1:
			case 2:
			case 3:
				// tasks left unfinished by a previous run are marked as failed
				task.setState(5);
			}
			tasks.add(task);
		}
	}

	public static DownloadManager peekInstance() {
		return instance;
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			// The singleton keeps the application context rather than the caller's context, which
			// may be an activity.
			context = context.getApplicationContext();
			instance = new DownloadManager(context);
		}
		return instance;
	}

	private DownloadInfo toDownloadInfo(DownloadTask task) {
		DownloadInfo info = new DownloadInfo();
		info.key = task.getUrl();
		// A task without a file is stored with an empty path.
		info.path = task.getFile() == null ? "" : task.getFile().toString();
		info.status = task.getState();
		info.total = task.getTotalLength();
		info.downloaded = task.getDownloadedBytes();
		info.etag = task.getEtag();
		info.fileName = task.getFileName();
		info.kind = task.getKind();
		info.tag = task.getLabel();
		return info;
	}

	/**
	 * Linear search using DownloadTask.equals, which compares URL and file, so a freshly built
	 * task finds a listed one for the same download.
	 */
	public DownloadTask findTask(DownloadTask task) {
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				DownloadTask listedTask = (DownloadTask) tasks.get(i);
				if (listedTask.equals(task))
					return listedTask;
			}
		}
		return null;
	}

	void addTask(DownloadTask task) {
		synchronized (tasks) {
			tasks.add(task);
			dao.insert(toDownloadInfo(task));
			// The row is inserted before the connection is submitted, so later updateTask calls
			// from its callbacks have a row to rewrite.
			tracker.submit(task.getConnection());
		}
	}
	public boolean isPaused() {
		return paused;
	}

	public void removeTask(DownloadTask task) {
		synchronized (tasks) {
			// The row is deleted and the connection disconnected only when the task was listed, so
			// a second call does nothing.
			if (tasks.remove(task)) {
				dao.delete(toDownloadInfo(task));
				task.getConnection().disconnect();
			}
		}
	}
	public boolean isRunning() {
		return running;
	}
	public List getTasks() {
		// Returns the live list itself; the methods here synchronize on it while changing it.
		return tasks;
	}
	void resumeTask(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				// reset prepares the connection to be submitted to the tracker again.
				task.getConnection().reset();
				tracker.submit(task.getConnection());
			}
		}
		
	}
	public void updateTask(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				// Unlisted tasks are not written, so states a task gets before addTask or after
				// removeTask never reach the database.
				dao.update(toDownloadInfo(task));
			}
		}
	}
}
