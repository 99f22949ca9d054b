/*
 * Shows a single-choice list for one preference key, built from intent extras: the key, title,
 * default value, and either dynamic label and value arrays or the names of array resources.
 * onCreate fills a SettingsController group before the base onCreate runs, and setupViews attaches
 * that group's list to this activity as click listener. A click stores the chosen value, reports
 * it through UpdateVersion, and then, depending on which string resource the title matches, opens
 * a color picker, re-marks the checked row, or updates theme-related keys.
 */
package com.privirix.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.common.keyboard.colorpicker.ColorPickerDialog;
import com.brimetia.iosmodule.CommonSettingInfo;
import com.brimetia.iosmodule.IosmoduleListContainer;
import com.brimetia.iosmodule.SettingInfo;
import com.brimetia.iosmodule.SettingInfoAdapter;
import com.brimetia.iosmodule.SettingsController;
import com.privirix.notification.cb.SendingRingCb;
import com.privirix.notification.cb.ShowChoiceListCb;
import com.privirix.notification.util.UpdateVersion;

import java.util.List;

public class ListChoiceActivity extends IosCommonSettingActivity implements AdapterView.OnItemClickListener {
    /**
     * Static, so it is shared by every instance. TYPE_CHECK rows get no callback class; any other
     * type gets SendingRingCb.
     */
    public static int mType = CommonSettingInfo.TYPE_CHECK;
    private String mKey = "";
    private int mArrayId = 0;
    /**
     * Runs parallel to the displayed labels: a row's id is its index into this array.
     */
    private String[] mArrayValue = new String[0];
    private String mDefaultValue="";
    private String mTitle="";
    private IosmoduleListContainer mListGroup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        String[] dynamicname = intent.getStringArrayExtra("dynamicarrayname");
        String key = intent.getStringExtra("key");
        String array = intent.getStringExtra("arrayname");
        String value = intent.getStringExtra("arrayvalue");
        mDefaultValue = intent.getStringExtra("defaultvalue");
        mTitle = intent.getStringExtra("dialogtitle");

        // mKey and mArrayValue must be set before setEntries, because setEntries calls
        // getSelectId, which reads both.
        setKey(key);

        // The dynamic path uses the "id" extra as the group id; a missing or non-numeric id makes
        // parseInt throw.
        if( ( dynamicname != null ) && ( dynamicname.length > 0 ) )
        {
            String[] dynamicarrayvalue = intent.getStringArrayExtra("dynamicarrayvalue");
            String id = intent.getStringExtra("id");
            setEntryValues(dynamicarrayvalue);
            setEntries(dynamicname,Integer.parseInt(id));
        }
        else
        {
            // Array names are resolved to resource ids through
            // MessageSettingActivity.getLocalResourceId. The values array is loaded before the
            // labels.
            String[] v = this.getResources().getStringArray(MessageSettingActivity.getLocalResourceId(this, "array", value));
            setEntryValues(v);
            setEntries(MessageSettingActivity.getLocalResourceId(this, "array", array));
        }

        // Runs last, so the group and mArrayId are ready before the base class sets up its views.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isShowStatusBar() {
        return false;
    }

    /**
     * Adds one row per label, using its index as the row id. desc is "true" only on the selected
     * row, so 3 labels with selection 1 give false, true, false. With no key, every row stays
     * "false".
     */
    protected void setEntries(String[] array,int resid) {
        SettingsController controller = SettingsController.getInstance(this);
        controller.createGroup(resid);
        int sel = getSelectId();
        Drawable draw = this.getResources().getDrawable(R.drawable.arrow_left);
        mArrayId = resid;

        String desc = "false";
        String cbname = (mType == CommonSettingInfo.TYPE_CHECK)?"":"com.privirix.notification.cb.SendingRingCb" ;

        for(int i =0;i<array.length;i++)
        {
            if(mKey != null)
                desc = (sel == i)?"true":"false";
            controller.insertGroupItem(resid, mType, (i+""), draw, array[i], desc, cbname,"");
        }

    }

    protected void setEntries(int resid) {
        String[] array = this.getResources().getStringArray(resid);
        setEntries(array, resid);

    }

    private void setEntryValues(String[] v) {
        mArrayValue = v;
    }

    private void setKey(String key) {
        mKey = key;
    }

    /**
     * Matches the saved value case-insensitively against mArrayValue. With values a, b, c, a saved
     * "B" gives 1 and a saved "x" gives 2. An empty array gives -1, and no key gives 0.
     */
    private int getSelectId() {
        int sel = 0;

        if(mKey != null)
        {

            String save = ShowChoiceListCb.getValue(this, mKey, mTitle, mDefaultValue);
            boolean isSelect = false;
            for(int i =0;i<mArrayValue.length;i++)
            {
                if(mArrayValue[i].equalsIgnoreCase(save))
                {
                    sel = i;
                    isSelect = true;
                    break;
                }

            }
            // no match: fall back to the last entry
            if(!isSelect)
                sel = mArrayValue.length-1;

        }

        return sel;
    }

    /**
     * Sets pref_key_theme_changed_flag to true. newvalue does not affect what is written.
     */
    private void checkThemeChange(Context context,String newvalue)
    {
        SendingRingCb.getStringKey(context, "pref_key_theme_value" , "White Flat");
        SendingRingCb.setBooleanKey(context, "pref_key_theme_changed_flag" , true);
    }


    @Override
    protected void setupViews() {
        // mArrayId is non-zero only after setEntries has run, so the list is added only once the
        // group exists.
        if(mArrayId != 0)
        {
            this.setTitle(mTitle);
            SettingsController controller = SettingsController.getInstance(this);
            mListGroup = this.addSettingItem(controller, mArrayId, "");
            mListGroup.getListView().setOnItemClickListener(this);
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Context context = view.getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        final SharedPreferences.Editor editor = pref.edit();
        SettingInfo info = (SettingInfo) adapterView.getItemAtPosition(position);
        // Turns the row id back into the index that setEntries stored as text.
        int id_pos = Integer.valueOf(info.getId());
        // An entry valued "custom" is never stored as the preference value.
        if((id_pos < mArrayValue.length)&&!mArrayValue[id_pos].equalsIgnoreCase("custom"))
        {
            if(mKey != null)
            {
                // This write reaches disk only when editor.commit() runs further down, while
                // ShowChoiceListCb.saveValue stores the value separately.
                editor.putString(mKey, mArrayValue[id_pos]);
                ShowChoiceListCb.saveValue(this, mKey, mTitle, mArrayValue[id_pos]);
                ((SettingInfoAdapter) mListGroup.getListView().getAdapter()).notifyDataSetChanged();
            }
        }

        // Reported for any in-range row with a key, "custom" included.
        if((id_pos < mArrayValue.length)&&(mKey != null))
        {
            UpdateVersion.onEventSettingsClick(context, mArrayValue[id_pos]);
        }
        if(mTitle.equalsIgnoreCase(view.getContext().getString(R.string.pref_title_custom_bk)))
        {
            // The selected value itself is passed as the color picker's key.
            showColorPicker(mArrayValue[id_pos]);
        }
        else
        if(mTitle.equalsIgnoreCase(view.getContext().getString(R.string.pref_title_system_custom_bk)))
        {
            showColorPicker(mArrayValue[id_pos]);
        }
        else
        if(mTitle.equalsIgnoreCase(view.getContext().getString(R.string.pref_title_system_custom_alert)))
        {
            String def_color = mArrayValue[id_pos]+"_alert";
        }

        // Committed before the refreshes below, which read the stored value back through
        // getSelectId.
        editor.commit();

        if(mTitle.equalsIgnoreCase(view.getContext().getString(R.string.pref_title_custom_bk)))
        {
            // Recomputes the selection from the stored value and moves the "true" flag onto that
            // row before refreshing the screen.
            int sel = getSelectId();
            setSelectFlag( SettingsController.getInstance(this).getSettingInfoList(mArrayId) , sel);
            this.update();
        }
        else
        if(mTitle.equalsIgnoreCase(view.getContext().getString(R.string.pref_title_system_custom_bk)))
        {
            int sel = getSelectId();
            setSelectFlag( SettingsController.getInstance(this).getSettingInfoList(mArrayId) , sel);
            this.update();
        }
        else
        if(mTitle.equalsIgnoreCase(view.getContext().getString(R.string.pref_title_theme_setting)))
        {

            int sel = getSelectId();
            setSelectFlag( SettingsController.getInstance(this).getSettingInfoList(mArrayId) , sel);

            // The popup background color depends on the platform style: WP8 gets "#ff1fafff" and
            // Ios7 gets "#00000000". Other styles leave it unchanged.
            if(SendingRingCb.IsWP8(this))
            {
                SendingRingCb.saveStringKey(this, "pref_key_notifypopup_bkcolor","#ff1fafff");
            }
            else
            if(SendingRingCb.IsIos7(this))
            {
                SendingRingCb.saveStringKey(this, "pref_key_notifypopup_bkcolor","#00000000");
            }

            checkThemeChange(this,mArrayValue[id_pos]);
            this.update();
        }
        else
        if(mTitle.equalsIgnoreCase(view.getContext().getString(R.string.pref_title_notify_popup_bk)))
        {
            int sel = getSelectId();
            setSelectFlag( SettingsController.getInstance(this).getSettingInfoList(mArrayId) , sel);
            this.update();
            // The "custom" entry opens a picker for the popup background color key instead of
            // storing a value.
            if(mArrayValue[id_pos].equalsIgnoreCase("custom"))
            {
                showColorPicker("pref_key_notifypopup_bkcolor");
            }
        }
    }



    private void auto_restart(Context c)
    {
        Intent mStartActivity = new Intent(c, RunningAppsActivity.class);
        int mPendingIntentId = 0;
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Positions count every item in the list, but only CommonSettingInfo rows are changed; a
     * select of -1 sets every one to "false".
     */
    private void setSelectFlag(List<SettingInfo> l,int select)
    {
        int c = l.size();
        for(int i=0;i<c;i++)
        {
            SettingInfo info = l.get(i);
            if(info instanceof CommonSettingInfo)
            {
                CommonSettingInfo cs = (CommonSettingInfo)info;
                cs.mDesc = (i==select)?"true":"false";
            }
        }
    }


    /**
     * The key tells the dialog which preference the picked color belongs to.
     */
    private void showColorPicker(String key)
    {
        ColorPickerDialog mColorPicker = new ColorPickerDialog(this, key);
        mColorPicker.show();
    }
}
