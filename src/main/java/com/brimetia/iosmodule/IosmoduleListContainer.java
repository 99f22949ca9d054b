/*
 * Stacks a ListView of the group's rows over a description text, with SettingInfoAdapter filling
 * the rows. A tap on a row calls that row's callback onClick and then update, which rebinds every
 * row so changed values show.
 */
package com.brimetia.iosmodule;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * One settings group on screen: its rows, fully expanded inside the page's scroll view, and its
 * description under them. A tap on a row runs the row's callback and refreshes the rows.
 */
public class IosmoduleListContainer extends LinearLayout {
    private final ListView mListView;
    private final TextView mDescription;
    private final SettingInfoAdapter mAdapter;

    public IosmoduleListContainer(Context context, List<SettingInfo> list, String desc) {
        super(context);
        setOrientation(VERTICAL);
        // 12 dp of space above the group, also used as the description's side padding.
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        setPadding(0, padding, 0, 0);

        mListView = new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Measuring with a huge AT_MOST height makes the list lay out every row instead of
                // one screen's worth, so it sits fully expanded inside the page's scroll. Shifting
                // right by two keeps the size clear of the two top bits, which hold the measure
                // mode.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
            }
        };
        mAdapter = new SettingInfoAdapter(context, list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonSettingInfo info = (CommonSettingInfo) mAdapter.getItem(position);
                if (info.getCallback() != null) {
                    // A row without a callback is only refreshed.
                    info.getCallback().onClick(getContext(), info, null);
                }
                update();
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDescription = new TextView(context);
        mDescription.setPadding(padding, padding / 2, padding, 0);
        mDescription.setText(desc);
        // An empty or null description takes no space.
        mDescription.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        addView(mDescription, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ListView getListView() {
        return mListView;
    }

    public void setDescriptionColor(int color) {
        mDescription.setTextColor(color);
    }

    public void update() {
        // Rebinding calls each row's getValue again.
        mAdapter.notifyDataSetChanged();
    }
}
