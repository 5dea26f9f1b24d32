package com.norvarix.android.analytics;

import android.app.Activity;

import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.norvarix.android.R;

public class AnalyticsService extends AbstractAnalyticsService {

  @Override
  public void onCreate() {
    super.onCreate();
    // InMobi needs an Activity to be initialised, which is handed over through the workaround reference
    Activity activity = getWorkaroundActivity().get();
    // If the Activity has been collected, InMobi is not initialised and no session is started.
    if (activity != null) {
      InMobi.initialize(activity, getString(R.string.inmobi_app_id));
      InMobi.setLogLevel(InMobi.LOG_LEVEL.NONE);
      InMobiAnalytics.startSessionManually();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the session that onCreate started manually.
    InMobiAnalytics.endSessionManually();
  }

}
