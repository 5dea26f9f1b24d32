/*
 * Binds AnalyticsService with BIND_AUTO_CREATE, which creates the service if it is not running.
 * bindConnection returns the connection at once, before the service is connected. The same
 * connection object must later be passed to unbindConnection.
 */
package com.norvarix.android.analytics;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public class AnalyticsProvider {

  public static AnalyticsConnection bindConnection(ContextWrapper context) {
    AnalyticsConnection analyticsConnection = new AnalyticsConnection();
    Intent intent = new Intent(context, AnalyticsService.class);
    context.bindService(intent, analyticsConnection, Context.BIND_AUTO_CREATE);
    return analyticsConnection;
  }

  public static void unbindConnection(ContextWrapper context, AnalyticsConnection analyticsConnection) {
    context.unbindService(analyticsConnection);
  }

}
