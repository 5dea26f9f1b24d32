/*
 * An Android Handler that delivers one success or failure result to onSuccess or onFailure on its
 * Looper's thread. The post methods store the value in a volatile field. They then dispatch it at
 * once when already on that thread, or otherwise queue an empty message that carries only the what
 * code.
 */
package com.norvarix.android.connectivity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class ResourceHandler<T> extends Handler {
  private static final int WHAT_SUCCESS = 0;
  private static final int WHAT_FAILURE = 1;

  /**
   * Only one pending value of each kind is kept, so a second post before the first message is
   * handled overwrites it and both deliveries see the later value.
   */
  private volatile T result;
  private volatile Exception exception;

  protected abstract void onSuccess(T result);

  protected abstract void onFailure(Exception exception);

  protected void dispatchMessage(int what) {
    dispatchMessage( Message.obtain( this, what ) );
  }

  public final void postSuccess(T result) {
    this.result = result;
    
    // deliver synchronously when already on the handler's thread
    if (getLooper().getThread().getId() == Thread.currentThread().getId()) {
      dispatchMessage(WHAT_SUCCESS);
    } else {
      sendEmptyMessage(WHAT_SUCCESS);
    }
  }

  public final void postFailure(Exception exception) {
    this.exception = exception;

    Log.v(getClass().getCanonicalName(), "Post failure", exception);
    if (getLooper().getThread().getId() == Thread.currentThread().getId()) {
      dispatchMessage(WHAT_FAILURE);
    } else {
      sendEmptyMessage(WHAT_FAILURE);
    }
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case WHAT_SUCCESS:
      onSuccess( result );
      break;
    case WHAT_FAILURE:
      onFailure( exception );
      break;
    }
  }
}
