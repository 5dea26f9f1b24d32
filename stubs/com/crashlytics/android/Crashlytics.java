/*
 * Plain stand-in for the Crashlytics kit, written from its caller (PlayupApplication). It reports
 * nothing: the crash reporting service is not rebuilt.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
