/*
 * Holds one process entry, made of the base item's name, package and icon plus a pid, an info
 * string, and hidden, ignore and selected flags. All three flags start false and change only
 * through their setters.
 */
package com.privirix.notification;

import android.graphics.drawable.Drawable;

public class ProcessItem extends BaseAppItem {
    private String info;
    private int pid;
    private boolean isHidden = false;
    private boolean isIgnore = false;
    private boolean isSelected = false;

    /**
     * Copies name, package and icon from appItem; info stays null until setInfo is called.
     */
    public ProcessItem(int pid, BaseAppItem appItem) {
        super(appItem.getName(), appItem.getPackageName(), appItem.getIcon());
        this.pid = pid;
    }

    public ProcessItem(int pid, String name, String packageName, Drawable icon, String info) {
        super(name, packageName, icon);
        this.pid = pid;
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public int getPid() {
        return pid;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isIgnore() {
        return isIgnore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setIgnore(boolean ignore) {
        isIgnore = ignore;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
