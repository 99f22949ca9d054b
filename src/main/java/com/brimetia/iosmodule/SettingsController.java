package com.brimetia.iosmodule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the settings groups by id. The groups are the string arrays whose ids lie strictly
 * between the start and end arrays; each item is "type,title,callback[,extra]".
 */
public class SettingsController {
    private static SettingsController sInstance = null;

    private final Context mContext;
    private final HashMap<Integer, List<SettingInfo>> mGroups = new HashMap<Integer, List<SettingInfo>>();
    private boolean mLoaded = false;

    private SettingsController(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The controller, with every group in (start, end) loaded once. */
    public static synchronized SettingsController getInstance(Context context, int start, int end) {
        SettingsController controller = getInstance(context);
        if (!controller.mLoaded) {
            controller.load(start, end);
        }
        return controller;
    }

    public static synchronized SettingsController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsController(context);
        }
        return sInstance;
    }

    /** Drops the loaded groups, so the next getInstance with a range reads them again. */
    public static synchronized void reload() {
        if (sInstance != null) {
            sInstance.mGroups.clear();
            sInstance.mLoaded = false;
        }
    }

    private void load(int start, int end) {
        Resources res = mContext.getResources();
        for (int group = start + 1; group < end; group++) {
            String[] items;
            try {
                items = res.getStringArray(group);
            } catch (Resources.NotFoundException e) {
                continue;
            }
            createGroup(group);
            for (int i = 0; i < items.length; i++) {
                String[] parts = items[i].split(",");
                insertGroupItem(group, Integer.parseInt(parts[0].trim()), String.valueOf(i), null,
                        parts[1].trim(), "", parts[2].trim(), parts.length > 3 ? parts[3].trim() : "");
            }
        }
        mLoaded = true;
    }

    /** The group's own list, which callers may change, or null for an unknown group. */
    public List<SettingInfo> getSettingInfoList(int group) {
        return mGroups.get(group);
    }

    public void createGroup(int group) {
        mGroups.put(group, new ArrayList<SettingInfo>());
    }

    public void insertGroupItem(int group, int type, String id, Drawable icon, String title,
            String desc, String callback, String extra) {
        List<SettingInfo> list = mGroups.get(group);
        if (list == null) {
            createGroup(group);
            list = mGroups.get(group);
        }
        list.add(new CommonSettingInfo(mContext, type, id, icon, title, desc, callback, extra));
    }
}
