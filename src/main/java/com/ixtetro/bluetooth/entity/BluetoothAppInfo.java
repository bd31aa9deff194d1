package com.ixtetro.bluetooth.entity;

import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An app that a Bluetooth device can open, and whether it is ticked in the app picker. The app
 * comes either from an installed package (isPackage) or from a launcher entry; only its package
 * name is stored.
 */
public class BluetoothAppInfo {

    private String packageName;
    private boolean checked;
    private boolean isPackage;
    private PackageInfo packageInfo;
    private ResolveInfo resolveInfo;

    public BluetoothAppInfo() {
    }

    /**
     * The stored name, else the name of the package or launcher entry it was made from.
     */
    public String getPackageName() {
        if (packageName != null) {
            return packageName;
        }
        if (isPackage && packageInfo != null) {
            return packageInfo.packageName;
        }
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return null;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public void setPackage(boolean isPackage) {
        this.isPackage = isPackage;
    }

    @JSONField(serialize = false, deserialize = false)
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        if (packageInfo != null) {
            this.packageName = packageInfo.packageName;
        }
    }

    @JSONField(serialize = false, deserialize = false)
    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @JSONField(serialize = false, deserialize = false)
    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    /**
     * Two entries are the same app when their package names match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BluetoothAppInfo)) {
            return false;
        }
        String name = getPackageName();
        return name != null && name.equals(((BluetoothAppInfo) o).getPackageName());
    }

    @Override
    public int hashCode() {
        String name = getPackageName();
        return name == null ? 0 : name.hashCode();
    }
}
