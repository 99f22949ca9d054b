package com.brimetia.iosmodule;

/**
 * One row of a settings group. The id is the row's position in its group as a string.
 */
public class SettingInfo {
    protected String mId;

    public SettingInfo(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
