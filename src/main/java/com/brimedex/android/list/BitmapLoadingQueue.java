package com.brimedex.android.list;

import java.util.LinkedList;

/**
 * Runs the queued favicon loaders one at a time, in the order they were queued, on a worker
 * thread that lives while the queue has work.
 */
public class BitmapLoadingQueue {

	private static BitmapLoadingQueue instance;

	private final LinkedList<BitmapLoaderThread> mQueue = new LinkedList<BitmapLoaderThread>();
	private Thread mWorker;

	public static synchronized BitmapLoadingQueue getInstance() {
		if (instance == null) {
			instance = new BitmapLoadingQueue();
		}
		return instance;
	}

	public synchronized void enqueue(BitmapLoaderThread loader) {
		mQueue.add(loader);
		if (mWorker == null) {
			mWorker = new Thread(new Runnable() {
				public void run() {
					drain();
				}
			}, "BitmapLoadingQueue");
			mWorker.start();
		}
	}

	/**
	 * Drops a loader that has not started yet; one already running finishes.
	 */
	public synchronized void dequeue(BitmapLoaderThread loader) {
		mQueue.remove(loader);
	}

	private void drain() {
		while (true) {
			BitmapLoaderThread next;
			synchronized (this) {
				next = mQueue.poll();
				if (next == null) {
					mWorker = null;
					return;
				}
			}
			next.start();
			try {
				next.join();
			} catch (InterruptedException e) {
				synchronized (this) {
					mWorker = null;
				}
				return;
			}
		}
	}
}
