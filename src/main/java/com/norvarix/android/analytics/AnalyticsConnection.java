/*
 * Receives the binder when a bind connects and keeps the service unwrapped from it.
 * getAnalyticsService returns null before the first connection and again after a disconnect, so
 * callers must check it each time.
 */
package com.norvarix.android.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AnalyticsConnection implements ServiceConnection {

  private AbstractAnalyticsService analyticsService;

  public AbstractAnalyticsService getAnalyticsService() {
    return analyticsService;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder analyticsBinder) {
    // The cast works only for the binder returned by AbstractAnalyticsService.onBind.
    AbstractAnalyticsService.AnalyticsBinder binder = (AbstractAnalyticsService.AnalyticsBinder) analyticsBinder;
    analyticsService = binder.getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    analyticsService = null;
  }

}
