/*
 * Supplies the values and click behaviour for two list-choice settings, theme and popup background
 * colour, plus helpers that read and write string preferences and build BaseAppItem lists from
 * installed packages. SETTINGS ties each setting's title resource name to its preference key and
 * default. getValue(CommonSettingInfo) matches a row by title id and shows the stored value,
 * shortened if long. onClick opens ListChoiceActivity with the choice arrays, the key and the
 * key's SETTINGS default as extras. The app-list builders query PackageManager and turn packages
 * into label-only items through constructBaseAppItem; those taking an OnUpdateListener call it
 * with the growing list after each addition.
 */
package com.privirix.notification.cb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.brimetia.iosmodule.CommonSettingInfo;
import com.privirix.notification.BaseAppItem;
import com.privirix.notification.IosCommonSettingActivity;
import com.privirix.notification.ListChoiceActivity;
import com.privirix.notification.MessageSettingActivity;
import com.privirix.notification.R;
import com.privirix.notification.util.UpdateVersion;

import java.util.ArrayList;
import java.util.List;

public class ShowChoiceListCb implements CommonSettingInfo.SettingCallback{
	public static final String THEME_CLASSIC="Classic";
	public static final String THEME_WHITEFLAT="White Flat";
	public static final String THEME_WP8="WP8";
	public static final String IOS7_POPUP_BKCOLOR = "#00000000";
	public static final String WP8_POPUP_BKCOLOR = "#ff1fafff";
	// {title resource name, preference key, default value}
	public static final String[][] SETTINGS = {		
		{"pref_title_theme_setting",  	"pref_key_theme_value",  	THEME_WHITEFLAT},		
		{"pref_title_notify_popup_bk",  "pref_key_notifypopup_bkcolor",  	IOS7_POPUP_BKCOLOR}
	};
	/**
	 * The title argument is not used; this is a plain read from the default shared preferences
	 * that returns defValue when key is absent.
	 */
	public static String getValue(Context context, String key, String title, String defValue){	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, defValue);
	}
	/**
	 * Writes synchronously with commit, so the value is stored when this returns; title is not
	 * used.
	 */
	public static void saveValue(Context context, String key, String title, String value){	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}
	/**
	 * Seeds each SETTINGS key with its default only when the key is absent, so values the user
	 * already chose survive repeated calls; all puts go out in one commit.
	 */
	public static void initDefaultValue(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit  = sp.edit();
	    for (int i=0 ; i < SETTINGS.length ; i++){
	    		if(!sp.contains(SETTINGS[i][1])){
	    			edit.putString(SETTINGS[i][1], SETTINGS[i][2]);
	    		}
		}
		edit.commit();
	}
	/**
	 * Matches key case-insensitively against the SETTINGS keys, e.g. pref_key_theme_value gives
	 * White Flat; a null or unknown key yields the empty string.
	 */
	private String findDefaultValue(String key){
		String ret="";
		if (key != null){
		    for (int i=0 ; i < SETTINGS.length ; i++){
		    	if (key.equalsIgnoreCase(SETTINGS[i][1])){
		    		ret = SETTINGS[i][2];
		    		break;
		    	}
		    }
		}
		return ret;
	}
	/**
	 * Returns true when the boolean preference depend is off, and a missing preference counts as
	 * off. When it is on and tip is non-empty, a toast asks the user to disable tip. tip must not
	 * be null.
	 */
	protected boolean checkEnable(Context context, String depend, String tip){
    	SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);	        
    	boolean ret = prefs.getBoolean(depend, false);        
    	if (ret && tip.length() > 0 )
    		Toast.makeText(context, "Please disable \"" +tip.toString() +"\"", 1000).show(); 
    	return !ret;
	}
	/**
	 * Mirror of checkEnable: returns the stored boolean as is, and toasts that the setting depends
	 * on tip when it is off.
	 */
	protected boolean getdependence(Context context, String depend, String tip){
    	SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);	        
    	boolean ret = prefs.getBoolean(depend, false);        
    	if (!ret && tip.length() > 0 )
    		Toast.makeText(context, "Depend on \"" +tip.toString() +"\"", 1000).show(); 
    	return ret;
	}
	/**
	 * Puts the choice values and labels as single strings, the key, that key's SETTINGS default
	 * and the dialog title into intent, then returns the same intent; context is not used.
	 */
	private Intent setIntent(Context context, Intent intent, String arrayvalue, String arrayname, String key, String title){
		intent.putExtra("arrayvalue", arrayvalue);
		intent.putExtra("arrayname", arrayname);
		intent.putExtra("key", key);
		intent.putExtra("defaultvalue", findDefaultValue(key));
		intent.putExtra("dialogtitle", title);
		return intent;
	}
	/**
	 * Same extras as setIntent but under the dynamicarray keys and as String arrays; onClick
	 * passes value and label arrays of equal length.
	 */
	private Intent setDynamicIntent(Context context, Intent intent, String[] arrayvalue, String[] arrayname, String key, String title){
		intent.putExtra("dynamicarrayvalue", arrayvalue);
		intent.putExtra("dynamicarrayname", arrayname);
		intent.putExtra("key", key);
		intent.putExtra("defaultvalue", findDefaultValue(key));
		intent.putExtra("dialogtitle", title);
		return intent;
	}
	private static List<ResolveInfo>  mSystemApplist = null;
	private static List<PackageInfo>  mDownloadApplist = null;
	/**
	 * Receives the same list object after each addition, so a listener sees it grow one item at a
	 * time, on the calling thread.
	 */
	public static interface OnUpdateListener
	{
		public void onUpdate(List<BaseAppItem> systemapp);
	}
	/**
	 * Covers every installed package, system or not; a package whose label lookup fails is skipped
	 * because constructBaseAppItem returns null for it.
	 */
	public static List<BaseAppItem>  getAllApps(Context context, OnUpdateListener listener) {
		List<BaseAppItem> apps = new ArrayList<BaseAppItem>();
		
		PackageManager pm = context.getPackageManager();   
		List<PackageInfo> paklist = pm.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++){
			BaseAppItem item = null;
			PackageInfo pak = paklist.get(i);
			item = constructBaseAppItem(context, pak.packageName);
			if( item != null )
			{
				apps.add(item);
				if(listener!=null)
				{
					listener.onUpdate(apps);
				}
			}
		}
		return apps;
	}
	
	public static List<BaseAppItem>  getDownloadApps(Context context, OnUpdateListener listener)
	{
		List<BaseAppItem> apps = new ArrayList<BaseAppItem>();
		PackageManager pm = context.getPackageManager();   
		
		List<PackageInfo> paklist = pm.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++){
			BaseAppItem item = null;
			PackageInfo pak = paklist.get(i);
			// Keeps only packages without FLAG_SYSTEM; the masked value is never negative, so <=0
			// means the flag is clear.
			if( (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <=0 )
			{
				String pkgName = pak.packageName;
				// Falls back to the application's package name, then its process name; a package
				// with none of the three is skipped.
				if(TextUtils.isEmpty(pkgName))
					pkgName = pak.applicationInfo.packageName;
				if(TextUtils.isEmpty(pkgName))
					pkgName = pak.applicationInfo.processName;
				
				if(!TextUtils.isEmpty(pkgName))
				{
					item = constructBaseAppItem(context, pkgName);
					if( item != null )
					{
						apps.add(item);
						if(listener!=null)
						{
							listener.onUpdate(apps);
						}
					}
				}
			}
		}
		return apps;
	}
	
	/**
	 * Walks launcher activities rather than packages, so an app with several launcher entries is
	 * added once per entry. An exception, such as a package lookup failing, ends the loop and
	 * returns what was gathered so far.
	 */
	public static List<BaseAppItem> getSystemApps(Context context, OnUpdateListener listener)
	{
		List<BaseAppItem> systemapp = new ArrayList<BaseAppItem>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);        
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);                 
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0); 
		try{
			for (int i = 0; i < apps.size(); i++) {
				BaseAppItem item = null;
				int appflag = pm.getApplicationInfo(apps.get(i).activityInfo.packageName, 0).flags;  
		    	if ((appflag & ApplicationInfo.FLAG_SYSTEM) != 0) 
		    	{
					item = constructBaseAppItem(context, apps.get(i).activityInfo.packageName);
					// Unlike getAllApps and getDownloadApps, the item is added even when it is
					// null.
					systemapp.add(item);
					if(listener!=null)
					{
						listener.onUpdate(systemapp);
					}
					
		    	}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return systemapp;
	}
	
	/**
	 * Inserts at index 0 an item for each system launcher activity whose package matches any entry
	 * of pkg, ignoring case, so matches end up in reverse discovery order. list is changed in
	 * place, and an exception stops the scan.
	 */
	public static void getNeedAppItems(Context context, String[] pkg, List<BaseAppItem> list ) 
	{
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);        
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);                 
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0); 
		try{
			for (int i = 0; i < apps.size(); i++) {
				int appflag = pm.getApplicationInfo(apps.get(i).activityInfo.packageName, 0).flags;  
		        if ((appflag & ApplicationInfo.FLAG_SYSTEM) != 0) {
		        	String appPackage = apps.get(i).activityInfo.packageName;
		        	for(int j=0;j<pkg.length;j++){
		        		if (appPackage.equalsIgnoreCase(pkg[j])){
		        			list.add(0, constructBaseAppItem(context, apps.get(i).activityInfo.packageName));	
		        			break;
		        		}
		        	}
		        }
			}		       
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the item for the first system launcher activity whose package equals pkg, ignoring
	 * case. Returns null when nothing matches or a lookup throws.
	 */
	public static BaseAppItem getSmsAppItem(Context context, String pkg){		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);        
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);                 
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0); 
		try{
			for (int i = 0; i < apps.size(); i++) {
				int appflag = pm.getApplicationInfo(apps.get(i).activityInfo.packageName, 0).flags;  
		        if ((appflag & ApplicationInfo.FLAG_SYSTEM) != 0) {
		        	String appPackage = apps.get(i).activityInfo.packageName;
		        		if (appPackage.equalsIgnoreCase(pkg)){
		        			return constructBaseAppItem(context, apps.get(i).activityInfo.packageName);
		        			
		        		}		        	
		        }
			}		       
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds an item from the app label with a null icon. Any exception, such as an unknown
	 * package, is swallowed and null is returned.
	 */
	public static BaseAppItem constructBaseAppItemNoIcon(Context context, String packageName)
    {
    	PackageManager pm = context.getPackageManager();
		BaseAppItem appItem = null;
		try
		{
			Drawable icon = null;
			String label = pm.getPackageInfo(packageName, 0).applicationInfo.loadLabel(pm).toString();
			appItem = new BaseAppItem(label, packageName, icon);
		}
		catch (Exception ex)
		{
		}
		return appItem;
    }
    /**
     * Same steps as constructBaseAppItemNoIcon; the icon passed here is null as well.
     */
    public static BaseAppItem constructBaseAppItem(Context context, String packageName)
    {
    	PackageManager pm = context.getPackageManager();
		BaseAppItem appItem = null;
		try
		{
			Drawable icon = null;
			String label = pm.getPackageInfo(packageName, 0).applicationInfo.loadLabel(pm).toString();
			appItem = new BaseAppItem(label, packageName, icon);
		}
		catch (Exception ex)
		{
		}
		return appItem;
    }
    
    /**
     * onClick passes these theme names as both values and labels, so pref_key_theme_value stores a
     * name such as White Flat, matching its SETTINGS default.
     */
    String[] themes = { THEME_CLASSIC,THEME_WHITEFLAT, THEME_WP8 };
    String[] themes_value  = { "0", "1", "2"};
    String[] wp8Color = {"Blue", "Red", "Yellow", "Green", "Purple", "Custom"};
    /**
     * Entries pair by index with wp8Color; the last value is the literal Custom rather than a
     * colour.
     */
    String[] wp8ColorValue  = { WP8_POPUP_BKCOLOR, "#ffff1e77", "#fff3b400", "#ff77bb00", "#ff7201ac", "Custom"};
	@Override
	public Object getValue(Context context, CommonSettingInfo info) {
		// A value longer than 9 characters is cut to 9 plus an ellipsis, e.g. #ff1fafff (9 chars)
		// stays whole while White Flat (10) becomes White Fla...
		int limit = 9;
		String value = "";
		for (int i=0; i< SETTINGS.length; i++){
			// Finds the SETTINGS row whose title resource name resolves to the clicked title id;
			// with no match the empty string is returned.
			if  ( info.getTitleId() == MessageSettingActivity.getLocalResourceId(context, "string", SETTINGS[i][0]) ){
				value = IosCommonSettingActivity.getValue(context, SETTINGS[i][1], SETTINGS[i][2]);
				if (value.length() > limit)
					value = value.subSequence(0 , limit) + "...";
				return value;
			}
		}
		return value;
	}
	
	@Override
	public void onClick(Context context, CommonSettingInfo info, Object extra) {
		Intent intent = new Intent();
		intent.setClass(context, ListChoiceActivity.class);
		// The click is logged before branching; a title matching neither branch starts no
		// activity.
		UpdateVersion.onEventSettingsClick(context, info.getTitle());
		// The id extra carries the title resource id converted to a string.
		if (info.getTitleId() == R.string.pref_title_theme_setting){
			intent.putExtra("id", String.valueOf(R.string.pref_title_theme_setting));		
			intent = setDynamicIntent(context, intent, themes , themes , "pref_key_theme_value", context.getString(R.string.pref_title_theme_setting) );
			context.startActivity(intent);
		}else if (info.getTitleId()== R.string.pref_title_notify_popup_bk){
			intent.putExtra("id", String.valueOf(R.string.pref_title_notify_popup_bk));		
			intent = setDynamicIntent(context, intent,wp8ColorValue , wp8Color , "pref_key_notifypopup_bkcolor", context.getString(R.string.pref_title_notify_popup_bk) );
			context.startActivity(intent);
		}
		
	}
	/**
	 * Left empty; this callback keeps no status to refresh.
	 */
	@Override
	public void updateStatus(Context context, CommonSettingInfo info, Object extra) {
		
	}

	
}
