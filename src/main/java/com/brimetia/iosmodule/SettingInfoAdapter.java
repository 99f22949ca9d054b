/*
 * Binds each SettingInfo of one group to a row layout. Every item must be a CommonSettingInfo,
 * because getView casts it. Each bind asks the row's callback for its current value, so callers
 * show new values by calling notifyDataSetChanged.
 */
package com.brimetia.iosmodule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of one settings group: a value row shows its callback's value as text, a toggle row its
 * Boolean as a check box, an activity row an arrow, and a check row a mark when mDesc is "true".
 */
public class SettingInfoAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SettingInfo> mList;

    public SettingInfoAdapter(Context context, List<SettingInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SettingInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below is set on each bind, visibility included;
            // otherwise a reused row would keep parts from its previous type.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ios_line_item_, parent, false);
        }
        CommonSettingInfo info = (CommonSettingInfo) getItem(position);
        CommonSettingInfo.SettingCallback cb = info.getCallback();
        // A row without a callback gets a null value, which means an empty label and an unchecked
        // box.
        Object value = cb == null ? null : cb.getValue(mContext, info);
        int type = info.getType();

        ImageView icon = (ImageView) convertView.findViewById(R.id.custom_icon);
        icon.setImageDrawable(info.getIcon());
        icon.setVisibility(info.getIcon() == null ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.header)).setText(info.getTitle());

        TextView label = (TextView) convertView.findViewById(R.id.label_footer);
        label.setVisibility(type == CommonSettingInfo.TYPE_VALUE ? View.VISIBLE : View.GONE);
        label.setText(value == null ? "" : value.toString());

        CheckBox toggle = (CheckBox) convertView.findViewById(R.id.toggle_footer);
        toggle.setVisibility(type == CommonSettingInfo.TYPE_TOGGLE ? View.VISIBLE : View.GONE);
        // Only a Boolean true checks the box, and ChoiceSettingCb's autoboxed value gives one; any
        // other object leaves the box clear.
        toggle.setChecked(Boolean.TRUE.equals(value));

        convertView.findViewById(R.id.body_image).setVisibility(
                type == CommonSettingInfo.TYPE_CHECK && "true".equals(info.mDesc) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.imageView).setVisibility(
                type == CommonSettingInfo.TYPE_ACTIVITY ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
