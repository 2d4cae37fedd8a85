package com.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/** Facts about the device and this app that the SDK sends along with its requests. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The screen size in pixels as "WIDTHxHEIGHT", e.g. "1080x1920". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The pixels of the current orientation, so width and height swap when the device turns.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The versionName of this app's package, or "" when it cannot be had. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package may have no versionName; that is given as "", the same as a failed lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
