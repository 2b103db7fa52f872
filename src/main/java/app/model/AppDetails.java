/*
 * Holds one app's package name, display name and icon together with a selection flag, all mutable
 * through plain getters and setters. A new instance has null strings and icon and is not selected
 * until its setters are called.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppDetails {
    private String packageName;
    private String appName;
    private Drawable icon;
    private boolean isSelected;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
