/*
 * Bound base service for analytics: onBind hands back a binder whose getService returns this
 * running service to a client in the same process. A static weak reference carries an Activity set
 * before the service starts, without keeping that Activity alive.
 */
package com.norvarix.android.analytics;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.WeakReference;

public abstract class AbstractAnalyticsService extends Service {

  private static WeakReference<Activity> workaroundActivity;

  private final AnalyticsBinder binder = new AnalyticsBinder();

  public static WeakReference<Activity> getWorkaroundActivity() {
    return workaroundActivity;
  }

  /**
   * Should be called before the service is created, because subclasses read the reference in
   * onCreate; getWorkaroundActivity returns null until this runs.
   */
  public static void setWorkaroundActivity(Activity workaroundActivity) {
    AbstractAnalyticsService.workaroundActivity = new WeakReference<Activity>(workaroundActivity);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  class AnalyticsBinder extends Binder {
    AbstractAnalyticsService getService() {
      return AbstractAnalyticsService.this;
    }
  }

}
