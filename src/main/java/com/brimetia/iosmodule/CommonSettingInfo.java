/*
 * Holds one settings row built from a group's string-array item. The title is looked up as a
 * string resource name, and the callback is created by reflection from a class name.
 * SettingInfoAdapter reads the type, icon, title and callback value to draw the row, and
 * IosmoduleListContainer passes clicks on the row to the callback.
 */
package com.brimetia.iosmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

/**
 * A settings row: its type (TYPE_*), title, icon, description and the callback that gives its
 * value and handles its clicks. A title that names a string resource shows that string, and
 * getTitleId() is then its id; any other title is shown as it is, with id 0.
 */
public class CommonSettingInfo extends SettingInfo {
    /**
     * Row kinds that SettingInfoAdapter switches on; a row of any other number shows just its icon
     * and title.
     */
    public static final int TYPE_VALUE = 1;
    public static final int TYPE_TOGGLE = 2;
    public static final int TYPE_ACTIVITY = 3;
    public static final int TYPE_CHECK = 4;

    public interface SettingCallback {
        void updateStatus(Context context, CommonSettingInfo info, Object obj);

        void onClick(Context context, CommonSettingInfo info, Object obj);

        Object getValue(Context context, CommonSettingInfo info);
    }

    private int mType;
    private String mTitle;
    private int mTitleId;
    private Drawable mIcon;
    /**
     * Public because SettingInfoAdapter reads it directly: a check row shows its mark when this is
     * "true".
     */
    public String mDesc;
    private String mExtra;
    private SettingCallback mCallback;

    public CommonSettingInfo(Context context, int type, String id, Drawable icon, String title,
            String desc, String callback, String extra) {
        super(id);
        mType = type;
        mIcon = icon;
        mDesc = desc;
        mExtra = extra;
        mTitle = title;
        // An empty title skips the lookup; a title that names an existing string resource gets
        // that id here and, below, that resource's text.
        mTitleId = TextUtils.isEmpty(title) ? 0
                : context.getResources().getIdentifier(title, "string", context.getPackageName());
        if (mTitleId != 0) {
            mTitle = context.getString(mTitleId);
        }
        if (!TextUtils.isEmpty(callback)) {
            try {
                // The named class needs a public no-argument constructor and must implement
                // SettingCallback. Any failure is logged and leaves the callback null, so the row
                // shows no value and ignores clicks.
                mCallback = (SettingCallback) Class.forName(callback).newInstance();
            } catch (Exception e) {
                Log.e("CommonSettingInfo", "no callback " + callback, e);
            }
        }
    }

    /**
     * Copies the fields one by one, so both rows share the same icon and callback objects.
     */
    public CommonSettingInfo(CommonSettingInfo other) {
        super(other.mId);
        mType = other.mType;
        mTitle = other.mTitle;
        mTitleId = other.mTitleId;
        mIcon = other.mIcon;
        mDesc = other.mDesc;
        mExtra = other.mExtra;
        mCallback = other.mCallback;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Changes only the shown text; getTitleId keeps the id found at construction.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getExtra() {
        return mExtra;
    }

    public SettingCallback getCallback() {
        return mCallback;
    }
}
