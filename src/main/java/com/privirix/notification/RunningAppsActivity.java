/*
 * Shows a list of installed apps, each with a checkbox that turns on alerts for that package. The
 * checkbox state is stored as a boolean preference whose key is the package name plus "_alert". On
 * create, the activity seeds those preferences for the bundled message apps and loads downloaded
 * apps into the shared list mList. It then moves alert-enabled apps to the top and records their
 * package names in mListEnabled. The options menu switches between downloaded and system apps. The
 * inner adapter reads mList directly, so each change to mList needs notifyDataSetChanged on the UI
 * thread before the screen reflects it.
 */
package com.privirix.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.inbuymodule.bill.IabHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.privirix.notification.cb.ClickButtonCb;
import com.privirix.notification.cb.SendingRingCb;
import com.privirix.notification.cb.ShowChoiceListCb;
import com.privirix.notification.util.InappBuy;
import com.privirix.notification.util.UpdateVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunningAppsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag used by the billing result handling in onActivityResult.
     */
    private static final String TAG = "InappBuy";
    private static final int CONTEXT_MENU_APP_INFO = 1001;
    private static final int CONTEXT_MENU_UNINSTALL = 1002;
    private static final int CONTEXT_MENU_IGNORE = 1004;
    private static final int CONTEXT_MENU_HIDE = 1005;
    private static final int CONTEXT_MENU_IGNORE_AND_HIDE = 1006;
    private static final int CONTEXT_MENU_CANCEL_HIDDEN = 1008;
    private static final int CONTEXT_MENU_CANCEL_IGNORE = 1009;

    /**
     * Renders mList itself; it keeps no list of its own.
     */
    public ProcessAdapter mAdapter;
    /**
     * The adapter reads this by position, so its order is the display order. It is filled by both
     * the synchronous refreshes and the threaded ones.
     */
    private List<BaseAppItem> mList;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread. It
     * carries list updates from listener callbacks and the delayed update check.
     */
    private Handler mHandler;

    private TextView mTitle;
    private Button mExit;
    private Button mSetting;

    private ListView mListView;
    private IntentFilter mIntentFilter;
    private AdView mAdView = null;

    /**
     * Package names whose "_alert" preference is on. It is filled during refreshes and kept in
     * step as checkboxes toggle.
     */
    private ArrayList<String> mListEnabled = new ArrayList<String>();

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Options menu for choosing between downloaded and system apps.
        menu.clear();
        // Item ids 100 and 101 are matched in onOptionsItemSelected to reload downloaded or system
        // apps.
        menu.addSubMenu(Menu.NONE, 100, 1,
                R.string.app_downloaded).setIcon(null);
        menu.addSubMenu(Menu.NONE, 101, 1,
                R.string.app_system).setIcon(null);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 100:
                // Both choices reload synchronously on the UI thread and replace the whole list.
                updateappSync();
                break;
            case 101:
                updateSysappSync();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_app:
                finish();
                break;
            case R.id.menu_setting:
                Intent startIntent = new Intent(this, MessageSettingActivity.class);
                startActivity(startIntent);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item
                .getMenuInfo();
        mAdapter.getItem(menuInfo.position);
        return super.onContextItemSelected(item);
    }
    
    /**
     * Starts in-app billing only when the stored purchase flag is false and the billing instance
     * is not already active.
     */
    private void checkPro() {
        if (!SendingRingCb.getBooleanKey(this,
                MessageSettingActivity.BUY_CHECK, false)) {
            if (InappBuy.getInstance(this).isActive()==false) {
                   InappBuy.getInstance(this).onInAppBilling();
            }
        }
    }
    
    /**
     * A remote "publish-allow" value of "false", in any letter case, hides the ad container. Any
     * other value builds a banner, using the remote "publish-adsid" when it is non-empty and a
     * built-in unit id otherwise.
     */
    private void loadAdView() {
        String s = UpdateVersion.getOnlineKeyValue(this,"publish-allow");
        RelativeLayout mainlayout = (RelativeLayout)findViewById(R.id.mainLayout);
        if (s.equalsIgnoreCase("false")) {
            mainlayout.setVisibility(View.GONE);
        } else {
        mAdView = new AdView(this);
        String adsid = UpdateVersion.getOnlineKeyValue(this,"publish-adsid");
        if (TextUtils.isEmpty(adsid) || adsid.length()<=0) {
            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }
        else {
            mAdView.setAdUnitId(adsid);
        }
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new ToastAdListener(this));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner goes into the same container that hideAds hides, so hiding the container also
        // takes the ad off screen.
        mainlayout.addView(mAdView,params);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.getWidth();
        Log.e("ADVIEW","show");
        }
    }
    
    /**
     * Hides the container instead of destroying the AdView; findViewById returns null when the
     * layout has no such id.
     */
    private void hideAds() {
        RelativeLayout mainlayout = (RelativeLayout)findViewById(R.id.mainLayout);
        if (mainlayout != null) {
        mainlayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_apps);
        
        // Unpaid users get ads loaded; paid users get the ad container hidden.
        boolean pro = MessageSettingActivity.buyTest(this, false);
        if (pro == false) {
        loadAdView();
        } else {
        hideAds();
        }
        
        MobclickAgent.onError(this);
        MobclickAgent.updateOnlineConfig(this);
        
        mTitle = (TextView)findViewById(R.id.title);
        mExit = (Button)findViewById(R.id.exit_app);
        mExit.setOnClickListener(this);
        mSetting = (Button)findViewById(R.id.menu_setting);
        mSetting.setOnClickListener(this);
        mListView = (ListView)findViewById(R.id.list);

        // Wrapped as synchronized because updateappList can be run from worker threads by update
        // and updateAllOneTime.
        mList = Collections.synchronizedList(new ArrayList<BaseAppItem>());
        
        mAdapter = new ProcessAdapter(mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        registerForContextMenu(mListView);
        mHandler = new Handler();
        // Seeding has to come before updateappSync, because that refresh reads the "_alert" keys
        // to order the list and mark enabled packages.
        initEnableAlertDefault();
        updateappSync();
        // Styling runs after mListView is bound, since it recolors the list background.
        applyIOS7();
        // enableAlert refuses to turn alerts on while the accessibility service is off, so the
        // user is prompted here. The on or off state is also reported as an event.
        if (!ClickButtonCb.isAccessibilityEnable(this)) {
            UpdateVersion.onEventAlertEnable(this,"off");
            UpdateVersion.showAlertEnableDialog(this);
        } else {
            UpdateVersion.onEventAlertEnable(this,"on");
        }
        // The update check is deferred 500 ms on the main handler, so it runs after onCreate has
        // returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateVersion.checkUpdateStart(RunningAppsActivity.this,false);
            }
        }, 500);
    }

    @SuppressWarnings("unused")
    private void update() {
        // Runs updateappList on a worker thread; that method posts its UI changes back through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateappList(false);
            }
        }).start();
    }

    @SuppressWarnings("unused")
    private void updateAllOneTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateappList(true);
            }
        }).start();
    }

    /**
     * Clears mList on the calling thread and requests downloaded apps. The listener posts each
     * delivered list to syncList on the UI thread. A separate posted step then sorts alert-enabled
     * apps first, puts the SMS app item at the front and records enabled packages.
     */
    public void updateappList(boolean memTest) {
        System.gc();
        mList.clear();
        ShowChoiceListCb.getDownloadApps(RunningAppsActivity.this, new ShowChoiceListCb.OnUpdateListener() {

            @Override
            public void onUpdate(final List<BaseAppItem> list) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncList(list);
                    }
                });

            }

        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resortSelect();
                // The SMS app is looked up by the package "com.android.mms" and placed at index 0,
                // ahead of the alert-sorted apps.
                BaseAppItem item = ShowChoiceListCb.getSmsAppItem(RunningAppsActivity.this, "com.android.mms");
                if (mList.contains(item)) {
                    mList.set(0, item);
                } else {
                    mList.add(0, item);
                }
                for (int i=0;i < mList.size();i++) {
                    String pkg = mList.get(i).getPackageName();
                    if (SendingRingCb.getBooleanKey(RunningAppsActivity.this, pkg+"_alert", false)) {
                        mListEnabled.add(pkg);
                    }
                }
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(0);
            }
        });

    }
    
    /**
     * Same flow as updateappList, but it starts from the system apps.
     */
    public void updateSysappList(boolean memTest) {
        System.gc();
        mList.clear();
        ShowChoiceListCb.getSystemApps(RunningAppsActivity.this, new ShowChoiceListCb.OnUpdateListener() {

            @Override
            public void onUpdate(final List<BaseAppItem> list) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncList(list);
                    }
                });

            }

        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resortSelect();
                BaseAppItem item = ShowChoiceListCb.getSmsAppItem(RunningAppsActivity.this, "com.android.mms");
                if (mList.contains(item)) {
                    mList.set(0, item);
                } else {
                    mList.add(0, item);
                }
                for (int i=0;i < mList.size();i++) {
                    String pkg = mList.get(i).getPackageName();
                    if (SendingRingCb.getBooleanKey(RunningAppsActivity.this, pkg+"_alert", false)) {
                        mListEnabled.add(pkg);
                    }
                }
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(0);
            }
        });

    }
    
    /**
     * Walks mList from the end, pulling out each non-null item whose "_alert" preference is true,
     * then inserts the pulled items at index 0 one at a time. Walking backwards keeps the
     * unvisited indices valid while removing. For example, [A, B*, C, D*] collects [D, B];
     * inserting D and then B gives [B, D, A, C], so enabled apps keep their relative order above
     * the rest.
     */
    private void resortSelect() {
        ArrayList<BaseAppItem> list = new ArrayList<BaseAppItem>();
        for (int i=mList.size()-1;i >= 0; i--) {
            BaseAppItem appitem = mList.get(i);
            if (appitem != null) {
                String pkg = appitem.getPackageName();
                if (SendingRingCb.getBooleanKey(this, pkg+"_alert", false)) {
                    list.add(mList.get(i));
                    mList.remove(i);
                }
            }
        }
        for (int i=0;i<list.size();i++) {
            mList.add(0,list.get(i));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Tapping a row flips its checkbox and runs the same enableAlert path as tapping the box
        // itself. The box's tag, set in getView, supplies the package name.
        CheckBox check = (CheckBox)view.findViewById(R.id.alert_select);
        if (check.isChecked()) {
            check.setChecked(false);
        }
        else {
            check.setChecked(true);
        }
        enableAlert(check);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        System.gc();
        if(mAdView!=null){
            mAdView.pause();
        }
        // Clearing the flag on pause means only a theme change made after this pause triggers the
        // restart in onResume.
        if (SendingRingCb.getBooleanKey(this, "pref_key_theme_changed_flag", false)) {
            SendingRingCb.setBooleanKey(this, "pref_key_theme_changed_flag", false);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(mAdView!=null){
            mAdView.resume();
        }
        // A theme change restarts the activity with its own intent, so applyIOS7 restyles from
        // scratch. The flag is cleared first, so the new instance does not restart again.
        if (SendingRingCb.getBooleanKey(this, "pref_key_theme_changed_flag", false)) {
            SendingRingCb.setBooleanKey(this, "pref_key_theme_changed_flag", false);
            finish();
            startActivity(getIntent());
        }
        // Checked on every resume, so a purchase completed elsewhere hides ads without a restart.
        boolean buy = MessageSettingActivity.buyTest(this, false);
        if (buy == true) {
            hideAds();
        }
    }
    
    /**
     * Routes titles to the custom title bar view bound in onCreate, not to the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void updateDirect(boolean memTest) {
        System.gc();
    }

    
    /**
     * Removes adapter entries that are not in list. It then replaces each matching entry in mList
     * in place and appends new non-null items at the end. Matching goes through contains and
     * indexOf, so it relies on BaseAppItem equality. With an empty list, only the removal pass
     * runs.
     */
    public void syncList(List<BaseAppItem> list) {
        if (list.size() <= 0) {
            for (int i=0;i < mAdapter.getCount();i++) {
                if (!list.contains(mAdapter.getItem(i))) {
                    mList.remove(i);
                    mAdapter.notifyDataSetChanged();
                }
            }
            System.gc();
        } else {
            for (int i=0;i < mAdapter.getCount();i++) {
                if (!list.contains(mAdapter.getItem(i))) {
                    mList.remove(i);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Items already shown keep their positions through set; new ones go to the end until
            // resortSelect reorders them.
            for(int i = 0; i < list.size(); i++) {
                BaseAppItem item = list.get(i);
                if (item != null) {
                    int index = mList.indexOf(item);
                        if(index == -1){
                            mList.add(item);
                        }
                        else {
                            mList.set(index, item);
                        }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void applyIOS7() {
        if (SendingRingCb.IsIos7(this) || SendingRingCb.IsWP8(this)) {
            Button settingapp = (Button)findViewById(R.id.menu_setting);
            settingapp.setBackgroundDrawable(null);

            // The size is given in px because getDimensionPixelSize has already converted the
            // dimension to pixels.
            settingapp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                    R.dimen.ios7_nav_btn_text_size));
            settingapp.setTextColor(getResources().getColorStateList(R.color.ios7_nav_btn_text_color));
            settingapp.setTypeface(null, android.graphics.Typeface.NORMAL);

            Button exitapp = (Button)findViewById(R.id.exit_app);
            exitapp.setBackgroundResource(R.drawable.ios7_nav_back_btn);
            exitapp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                    R.dimen.ios7_nav_btn_text_size));
            exitapp.setTextColor(getResources().getColorStateList(R.color.ios7_nav_btn_text_color));
            exitapp.setTypeface(null, android.graphics.Typeface.NORMAL);

                TextView subject = (TextView)findViewById(R.id.title);
                subject.setTextColor(getResources().getColor(R.color.ios7_nav_title_text_color));

            View titlebar = findViewById(R.id.titleBar);
            titlebar.setBackgroundResource(R.drawable.ios7_nav_bg_conv_list);
            // Changing the height through the existing LayoutParams takes effect at the next
            // layout pass, which has not happened yet when this runs from onCreate.
            titlebar.getLayoutParams().height = (int)getResources().getDimension(
                    R.dimen.ios7_navbar_height);

            mListView.setBackgroundColor(Color.WHITE);
        }

    }
    
    /**
     * Colors the title bar from the "pref_key_notifypopup_bkcolor" preference, which defaults to
     * fully transparent. Color.parseColor throws IllegalArgumentException for a stored value it
     * cannot parse.
     */
    private void applyWP8() {
        if (SendingRingCb.IsWP8(this)) {
            View titlebar = findViewById(R.id.titleBar);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(titlebar.getContext());
            String strcolor;
                strcolor = sp.getString("pref_key_notifypopup_bkcolor", "#00000000");
            int bkcolor = Color.parseColor(strcolor);
            titlebar.setBackgroundColor(bkcolor);
            titlebar.getLayoutParams().height = (int)getResources().getDimension(
                     R.dimen.ios7_navbar_height);
        }
        
    }

    /**
     * Called from getView for each bound row to restyle its checkbox under the same iOS 7 or WP8
     * condition as applyIOS7.
     */
    private void applyListIOS7(View view) {
        if (SendingRingCb.IsIos7(this) || SendingRingCb.IsWP8(this)) {

            CheckBox check = (CheckBox)view.findViewById(R.id.alert_select);
            check.setBackgroundResource(R.drawable.ios7_delete_checkbox);
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The shared billing helper gets the first chance to handle the result, and only results
        // it rejects reach the superclass. When the helper is null, neither branch runs.
        IabHelper helper = InappBuy.getInstance(this).getHelper();
        // Pass on the activity result to the helper for handling
        if (helper != null && !helper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
        else if (helper != null) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    
    @Override
    protected void onDestroy() {
        // Disposes the shared billing instance and frees the banner. mAdView stays null when ads
        // were never loaded.
        super.onDestroy();
        InappBuy.getInstance(this).dispose();
        if(mAdView!=null){
            mAdView.destroy();
        }
    }

    // Enables alerts for the bundled message apps unless a preference already exists.
    private void initEnableAlertDefault() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        String[] list = getResources().getStringArray(R.array.packages_message_app);
        for (int i=0;i < list.length; i++) {
            // Keys that already exist are left alone, so a user's choice to turn an alert off
            // survives restarts. commit writes synchronously.
            if(sp.contains(list[i]+"_alert") == false){
                edit.putBoolean(list[i]+"_alert", true);
            }
        }
        edit.commit();
    }

    /**
     * With the accessibility service off, it shows the enable dialog and forces the box back to
     * unchecked without saving anything. Otherwise it stores the box state under the "_alert" key
     * of the package taken from the tag. It also mirrors that state in mListEnabled without adding
     * duplicates.
     */
    private void enableAlert(View view) {
        if (view instanceof CheckBox) {
            if (ClickButtonCb.isAccessibilityEnable(view.getContext())==false) {
                UpdateVersion.showAlertEnableDialog(this);
                boolean checked = ((CheckBox)view).isChecked();
                if (checked == true) {
                    ((CheckBox)view).setChecked(false);
                }
            } else {
                BaseAppItem item = (BaseAppItem) view.getTag();
                String pkgName = item.getPackageName();
                if (item != null) {
                    if (!item.getPackageName().equals(pkgName)) {
                        Log.e("Error", "not equal pkg name!!!");
                    }
                }
                boolean checked = ((CheckBox)view).isChecked();
                SendingRingCb.saveBooleanKey(view.getContext(), pkgName+"_alert", checked);
                if (checked == true) {
                    if (!mListEnabled.contains(pkgName))
                        mListEnabled.add(pkgName);
                } else {
                    if (mListEnabled.contains(pkgName))
                        mListEnabled.remove(pkgName);
                }
            }
        }
    }
    /**
     * Hands the bundled message-app package array and list to ShowChoiceListCb.getNeedAppItems.
     * Because updateappSync calls this before syncList, whatever that call adds to list is merged
     * in.
     */
    private void findInSystemApp(List<BaseAppItem> list) {
        String[] systemlist = getResources().getStringArray(R.array.packages_message_app);
        ShowChoiceListCb.getNeedAppItems(this, systemlist, list);
       
    }
    
    
    /**
     * Fetches downloaded apps with a null listener and drops this app's own package (only the
     * first match, compared ignoring case). It adds the message apps, merges everything into the
     * cleared mList through syncList, sorts enabled apps first, records their packages, strips
     * nulls, then redraws and scrolls to the top.
     */
    public void updateappSync() {
        List<BaseAppItem> list = ShowChoiceListCb.getDownloadApps(this, null);
        mList.clear();
        int i=0;
        for (; i<list.size(); i++) {
            if (list.get(i).getPackageName().equalsIgnoreCase(this.getPackageName())) {
                list.remove(i);
                break;
            }
        }
        findInSystemApp(list);
        syncList(list);
        resortSelect();
        for (i=0;i < mList.size();i++) {
            if (mList.get(i) != null) {
                String pkg = mList.get(i).getPackageName();
                if (SendingRingCb.getBooleanKey(this, pkg+"_alert", false)) {
                    mListEnabled.add(pkg);
                }
            }
        }
        // Nulls are removed after recording, walking backwards so each removal does not shift
        // indices still to be visited.
        for (i=mList.size()-1;i >= 0;i--) {
            if (mList.get(i) == null) {
                mList.remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
       
    }
    
    /**
     * Same as updateappSync, but it starts from system apps and does not add the bundled message
     * apps.
     */
    public void updateSysappSync() {
        List<BaseAppItem> list = ShowChoiceListCb.getSystemApps(this, null);
        mList.clear();
        int i=0;
        for (i=0; i<list.size(); i++) {
            if (list.get(i).getPackageName().equalsIgnoreCase(this.getPackageName())) {
                list.remove(i);
                break;
            }
        }
        syncList(list);
        resortSelect();
        for (i=0;i < mList.size();i++) {
            if (mList.get(i) != null) {
                String pkg = mList.get(i).getPackageName();
                if (SendingRingCb.getBooleanKey(this, pkg+"_alert", false)) {
                    mListEnabled.add(pkg);
                }
            }
        }
        for (i=mList.size()-1;i >= 0;i--) {
            if (mList.get(i) == null) {
                mList.remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
       
    }

    /**
     * Reads mList from the enclosing activity. The constructor argument is not stored, so the
     * adapter always reflects the current mList.
     */
    public class ProcessAdapter extends BaseAdapter {
        public ProcessAdapter(List<BaseAppItem> list) {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public BaseAppItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseAppItem item = getItem(position);

            // Rows are recycled, so the checkbox state, tag, listener, icon and texts are rebound
            // for the current item below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.process_item, null);
            }

            ImageView iv = (ImageView)convertView.findViewById(R.id.app_icon);
            TextView tv = (TextView)convertView.findViewById(R.id.app_name);
            TextView label = (TextView)convertView.findViewById(R.id.app_info);
            CheckBox alertCheck = (CheckBox)convertView.findViewById(R.id.alert_select);
            if (item != null) {
                boolean check = alertCheck.isChecked();
                boolean enabled = SendingRingCb.getBooleanKey(convertView.getContext(), item.getPackageName() + "_alert", false);
                applyListIOS7(convertView);
                // Syncs the box to the saved preference, changing it only when the two differ.
                // setChecked is not a click, so it does not fire the OnClickListener or
                // enableAlert.
                if (check == false && enabled == true) {
                    alertCheck.setChecked(true);
                } else if (enabled == false && check == true) {
                    alertCheck.setChecked(false);
                }
                // The tag carries the item, so enableAlert can read the package name from
                // whichever checkbox was clicked.
                alertCheck.setTag(item);
                alertCheck.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        enableAlert(v);
                    }});
                Drawable d = item.getIcon();
                // Without an icon on the item, it asks PackageManager for one. Any failure leaves
                // d null, which clears the ImageView.
                if (d == null) {
                    try {
                        Context ctx = convertView.getContext();
                        PackageManager pm = ctx.getPackageManager();
                        d = pm.getApplicationIcon(item.getPackageName());
                    }
                    catch (Exception ignored) {

                    }
                }
                if (d != null) {
                    d.setAlpha(255);
                }
                iv.setImageDrawable(d);
                tv.setTextColor(Color.BLACK);
                tv.setText(item.getName());
                label.setText(item.getPackageName());
            }

            return convertView;
        }

    }

}
