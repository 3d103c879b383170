package io.selvedex.sdk.device;

import android.content.Context;
import android.os.Build;

/**
 * The device and app that the events come from.
 */
public class DeviceInfo {
    public final String model;
    public final String osVersion;
    public final String appPackage;

    public DeviceInfo(Context context) {
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.appPackage = context.getPackageName();
    }
}
