/*
 * Looks up the installed package's ApplicationInfo and gives its sourceDir, the APK file path, to
 * native code. If the package cannot be found, it only logs an error.
 */
package com.fenvimex.davinciquest;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class APKPathManager {
	
	// Passes the installed APK's path to the native side.
	public static void Init(Activity currentActivity) {
	    String packageName = currentActivity.getPackageName();
	    PackageManager manager = currentActivity.getPackageManager();
	    ApplicationInfo info = null;
		try {
			info = manager.getApplicationInfo(packageName, 0);
		    SetAPKPath(info.sourceDir);
		} catch (NameNotFoundException e) {
			Log.e("Error", "Package can't be found");
		}
	}
	
	/**
	 * Bound at run time to a native implementation; calling it before the library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void SetAPKPath(String path);
}
