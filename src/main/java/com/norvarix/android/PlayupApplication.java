/*
 * Holds process-wide state for the app: a static reference to the running Application, the user's
 * Profile and the Startup document, each kept in volatile fields so every thread reads the latest
 * value. getRootResourceRepresentation prefers a representation stored by PersistentCriteria and
 * otherwise uses the startup document's start object, returning null when neither is available. On
 * low memory the image and locatable caches are emptied.
 */
package com.norvarix.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norvarix.android.channel.PersistentCriteria;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.Profile;
import com.norvarix.android.domain.client.Startup;
import com.norvarix.android.utility.image.ImageLoader;

import io.fabric.sdk.android.Fabric;

public class PlayupApplication extends Application {

	/**
	 * Assigned in onCreate, so it is null for any code that runs before the framework creates the
	 * Application.
	 */
	private static volatile PlayupApplication sharedInstance;
	
	public static PlayupApplication getSharedInstance() {
		return sharedInstance;
	}
	
	private volatile Boolean debugBuild;
	
	public boolean isDebugBuild() {
		// Computed on first use from the installed package's FLAG_DEBUGGABLE bit, not from
		// BuildConfig; if the package lookup fails, the error is logged and the build counts as
		// not debuggable.
		if (debugBuild == null) {
			synchronized (this) {
				PackageManager pm = getPackageManager();
				try {
					PackageInfo currentInfo = pm.getPackageInfo(getPackageName(), 0);
					this.debugBuild = ((currentInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(PlayupApplication.class.getCanonicalName(), "PackageManager couldn't find " + getPackageName(), e);
					this.debugBuild = false;
				}
			}
		}
		return debugBuild;
	}
	
	private volatile Profile userProfile;
	
	public Profile getUserProfile() {
		return userProfile;
	}
	
	public void setUserProfile(Profile userProfile) {
		// Null is rejected, so once a profile is set it stays non-null; SplashActivity treats a
		// non-null profile as loaded.
		if (userProfile == null) {
			throw new IllegalArgumentException("setUserProfile takes a non-null argument");
		}
		this.userProfile = userProfile;
	}
	
	private volatile Startup startup;
	
	public Startup getStartup() {
		return startup;
	}
	
	public void setStartup(Startup startup) {
		this.startup = startup;
	}
	
	public ResourceRepresentation getRootResourceRepresentation() {
		ResourceRepresentation topmostCriteria = PersistentCriteria.getCriteriaResourceRepresentation(this);
		if (topmostCriteria == null) {
			if (startup != null) {
				topmostCriteria = startup.getStart().getPreferredRepresentation();
			}
		}
		return topmostCriteria;
	}
	
	@Override
	public void onCreate() {
		// Set before anything else, so getSharedInstance is non-null for code that runs during the
		// rest of start-up.
		sharedInstance = this;
		super.onCreate();
		Fabric.with(this, new Crashlytics());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		ImageLoader.clearCache();
		LocatableCache.clear();
		super.onLowMemory();
	}
}
