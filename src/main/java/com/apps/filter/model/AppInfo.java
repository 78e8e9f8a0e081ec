/*
 * One app row of the per-app filter, with a name, an icon, a package name and a type.
 */
package com.apps.filter.model;

import android.graphics.drawable.Drawable;

/**
 * One launcher app of the per-app filter. Type 0 goes through the VPN, type 1 is left out.
 */
public class AppInfo {
    public String appName;
    public Drawable icon;
    public String packageName;
    /**
     * 0 sends the app through the VPN and 1 leaves it out.
     */
    public int type;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
