package com.norvarix.android.content;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Defines a callback for (machine) threaded {@link Fragment} construction.
 * <p>
 * Specifically, instances will provide a mechanism for communicating across
 * threaded communications to the main thread of execution when passing
 * around {@link Fragment} objects.
 */
public abstract class FragmentHandler extends Handler {
	
	private static final int WHAT_LOADED = 0;
	
	private static final int WHAT_LOADING_ERROR = 1;
	
	/**
	 * volatile so a value written on a worker thread is seen on the looper thread.
	 */
	private volatile Fragment fragment;
	
	private volatile Exception e;
	
	/**
	 * Runs handleMessage synchronously on the current thread, with no queueing.
	 */
	protected final void dispatchMessage(int what) {
		Message message = Message.obtain(this, what);
		dispatchMessage(message);
	}
	
	/**
	 * Marks the fragment retrieval as a success.
	 * @param fragment result of fragment retrieval.
	 */
	public void postFragmentLoaded(Fragment fragment) {
		// The result travels in a field, not in the message. A later post made before delivery
		// replaces the earlier value.
		this.fragment = fragment;
		// On the looper's own thread the callback runs at once; from any other thread it is queued
		// to that looper.
		if (getLooper().getThread().getId() ==
				Thread.currentThread().getId()) {
			dispatchMessage(WHAT_LOADED);
		} else
			sendEmptyMessage(WHAT_LOADED);
	}

	/**
	 * Marks the fragment retrieval as a failure.
	 * @param e error that occurred retrieving fragment.
	 */
	public void postFragmentLoadingError(Exception e) {
		this.e = e;
		if (getLooper().getThread().getId() ==
				Thread.currentThread().getId()) {
			dispatchMessage(WHAT_LOADING_ERROR);
		} else
			sendEmptyMessage(WHAT_LOADING_ERROR);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_LOADED: {
			onFragmentLoaded(fragment);
			break;
		}
		case WHAT_LOADING_ERROR: {
			onFragmentLoadingError(e);
			break;
		}
		}
	}

	/**
	 * Called when retrieval of a fragment was a successful operation.
	 * @param fragment fragment retrieved.
	 */
	protected abstract void onFragmentLoaded(Fragment fragment);
	
	/**
	 * Called when retrieval of a fragment resulted in an error.
	 * @param e error that occurred.
	 */
	protected abstract void onFragmentLoadingError(Exception e);
	
}
