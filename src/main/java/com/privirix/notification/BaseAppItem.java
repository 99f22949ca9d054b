/*
 * Holds an app's display name, package name and icon, all set once in the constructor. Equality
 * and hashing look only at the package name, so items for the same package with different names or
 * icons count as equal and collapse to one entry in a set or map.
 */
package com.privirix.notification;

import android.graphics.drawable.Drawable;

public  class BaseAppItem {
    private String name;
    private String packageName;
    private Drawable icon;
    public BaseAppItem(String name, String pkgName, Drawable icon) {
        super();
        this.name = name;
        this.packageName = pkgName;
        this.icon = icon;
    }
    public String getName() {
        return name;
    }
    public String getPackageName() {
        return packageName;
    }
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null package name hashes to 31 * 1 + 31 = 62; otherwise the result is 31 plus the
        // string's hash.
        result = prime * result + ((packageName == null) ? prime : packageName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass instance never equals a plain BaseAppItem, even
        // with the same package.
        if (getClass() != obj.getClass())
            return false;
        BaseAppItem other = (BaseAppItem) obj;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        return true;
    }

}
