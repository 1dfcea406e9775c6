/*
 * Reads the app's own version name from the package manager.
 */
package com.common.library.util.file;

import android.content.Context;
import android.content.pm.PackageManager;

public class IOUtils {
    /** The installed version name, or "" if unknown. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when none is set, so callers always get a string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
