/*
 * Shows a list of suggested apps read from the Umeng online parameter suggestapp and opens the
 * matching one on tap. setupViews has getAllSuggestApps parse the JSON into mSuggestApps, grows
 * the iphone_more_suggest list by cloning its first entry, and titles each row. Clicks on entries
 * with a package open a store page, entries without one open their url in a browser, and each
 * click is logged.
 */
package com.privirix.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.brimetia.iosmodule.CommonSettingInfo;
import com.brimetia.iosmodule.IosmoduleListContainer;
import com.brimetia.iosmodule.SettingInfo;
import com.brimetia.iosmodule.SettingsController;
import com.umeng.analytics.MobclickAgent;
import com.privirix.notification.util.UpdateVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreSuggestappActivity extends IosCommonSettingActivity {

    /**
     * Filled by getAllSuggestApps; list positions match the rows built in setupViews one to one.
     */
    private ArrayList<SuggestAppInfo> mSuggestApps = new ArrayList<SuggestAppInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isShowStatusBar() {
        return false;
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.pref_title_more_suggest);

        getAllSuggestApps();

        final SettingsController controller = getController();
        // With no parsed suggestions, no list section is added.
        if(mSuggestApps.size() > 0) {
            List<SettingInfo> items = controller
                    .getSettingInfoList(R.array.iphone_more_suggest);
            // Clones the first template entry until there is a row per app; for example, a
            // template of 1 row and 3 apps gains 2 copies.
            while(items.size() < mSuggestApps.size()) {
                CommonSettingInfo item = new CommonSettingInfo((CommonSettingInfo) items.get(0));
                items.add(item);
            }

            for(int i = 0; i < items.size(); i++) {
                CommonSettingInfo item = (CommonSettingInfo) items.get(i);
                item.setTitle(mSuggestApps.get(i).mTitle);
            }

            IosmoduleListContainer listContainer = addSettingItemWithDesc(
                    controller, items, null);

            listContainer.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
                    Log.e("More Suggest", ":" + position);
                    String pkg = mSuggestApps.get(position).mPkg;
                    Context context = MoreSuggestappActivity.this;
                	// An empty package marks a plain link: open its url and log the generic
                	// more_app event; otherwise install by package and log the package itself.
                	if(TextUtils.isEmpty(pkg)) {
                	    rateDirectBrowser(context, mSuggestApps.get(position).mUrl);
                	    UpdateVersion.onEventClickSuggest(context, "more_app");
                	} else {
                        install(context, pkg);
                        UpdateVersion.onEventClickSuggest(context, pkg);
                	}
                }

            });
        }
    }

    /**
     * Expects an object with a suggestapp array whose objects each hold title, summary, url and
     * pkg strings. A missing key or non-string value throws, which stops parsing but keeps the
     * entries already added.
     */
    private void getAllSuggestApps() {
    	try {
            String suggestAppStr = MobclickAgent.getConfigParams(this, "suggestapp");
            if(!TextUtils.isEmpty(suggestAppStr)) {
            	JSONObject allData = new JSONObject(suggestAppStr);
            	JSONArray appsArray = allData.getJSONArray("suggestapp");
            	for(int i = 0; i < appsArray.length(); i++) {
                    JSONObject app = (JSONObject) appsArray.get(i);

                    SuggestAppInfo info = new SuggestAppInfo((String)app.get("title"),
                    										(String)app.get("summary"),
                    										(String)app.get("url"),
                    										(String)app.get("pkg"));

                    mSuggestApps.add(i, info);
            	}
            }
    	} catch(Exception e) {
             e.printStackTrace();
    	}
    }

    /**
     * Opens the web store page for pkg; NEW_TASK lets a context that is not an activity start it.
     */
    private static void rateBrowser(Context context, String pkg){
        Uri uri = Uri.parse("http://market.android.com/details?id=" + pkg);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    private static void rateMarket(Context context, String pkg){
        Uri uri = Uri.parse("market://details?id="+ pkg + "&feature=top-free");
        Intent it = new Intent();
        it.setData(uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Uses the market URI when the package com.android.vending is present, and the web page
     * otherwise; any exception, such as having no handler, is printed and ignored.
     */
    public static void install(Context context, String pkg){
        try{
            if(checkGooglePlay(context)){
                rateMarket(context, pkg);
            }else{
                rateBrowser(context, pkg);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void rateDirectBrowser(Context context, String url){
    	Uri uri = Uri.parse(url);
    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(it);
    }

    /**
     * Treats com.android.vending as installed when its package context can be created; a failure
     * to create it returns false.
     */
    private static boolean checkGooglePlay(Context context){
        Context c = null;
        try {
            c = context.createPackageContext("com.android.vending", Context.CONTEXT_IGNORE_SECURITY);
        }catch (Exception e){
            e.printStackTrace();
        }
        return c!=null;
    }

    /**
     * Holds one parsed suggestion; in this class only title, url and pkg are read.
     */
    private class SuggestAppInfo {
        String mTitle;
        String mSummary;
        String mUrl;
        String mPkg;

        public SuggestAppInfo(String title, String summary, String url, String pkg) {
            mTitle = title;
            mSummary = summary;
            mUrl = url;
            mPkg = pkg;
        }
    }

}
