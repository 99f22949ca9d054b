/*
 * Builds a settings page from the layout, makes its back button finish the activity, then lets the
 * subclass add settings groups in setupViews. Each group becomes an IosmoduleListContainer that is
 * added to the page and kept in mGroups, so update can refresh all of them.
 */
package com.brimetia.iosmodule;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings page: the in-app status bar, a navigation bar with the title and a back button, and
 * the settings groups that setupViews adds, one under another.
 */
public abstract class AbsSettingsActivity extends IosStatusbarActivity {
    private final List<IosmoduleListContainer> mGroups = new ArrayList<IosmoduleListContainer>();
    private LinearLayout mContainer;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ios_abs_setting_activity);
        mContainer = (LinearLayout) findViewById(R.id.linearContainer);
        mTitleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last, once mContainer exists, because addSettingItemWithDesc adds views into it.
        setupViews();
    }

    protected abstract void setupViews();

    public IosmoduleListContainer addSettingItem(SettingsController controller, int group, String desc) {
        return addSettingItemWithDesc(controller, group, desc);
    }

    public IosmoduleListContainer addSettingItemWithDesc(SettingsController controller, int group, String desc) {
        // Takes the controller's own list for the group, not a copy, so after update the rows
        // reflect later changes to it.
        return addSettingItemWithDesc(controller, controller.getSettingInfoList(group), desc);
    }

    public IosmoduleListContainer addSettingItemWithDesc(SettingsController controller,
            List<SettingInfo> list, String desc) {
        IosmoduleListContainer container = new IosmoduleListContainer(this, list, desc);
        mContainer.addView(container);
        mGroups.add(container);
        return container;
    }

    /** A row's value may have changed on another screen. */
    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    /** Shows every row's current value again. */
    public void update() {
        for (IosmoduleListContainer container : mGroups) {
            container.update();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitle can run before onCreate has found the title view; in that case only the
        // activity title is set.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }
}
