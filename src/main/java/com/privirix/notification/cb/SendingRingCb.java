/*
 * Drives the on/off switch rows of the settings screen. SETTINGS pairs each title resource name
 * with a boolean preference key and a default written as text. initDefaultValue fills only keys
 * not yet stored, isEnabled reads a row's state using that default, and toggle stores the new
 * state, then applies side effects: a sound or vibration preview, a status bar service restart, or
 * a full app restart. Static helpers read and write keys in the default SharedPreferences.
 */
package com.privirix.notification.cb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.brimetia.iosmodule.CommonSettingInfo;
import com.brimetia.iosmodule.cb.ChoiceSettingCb;
import com.privirix.notification.MessageSettingActivity;
import com.privirix.notification.R;
import com.privirix.notification.RunningAppsActivity;
import com.privirix.notification.StatusbarService;
import com.privirix.notification.notify.IosStatusbarCenter;
import com.privirix.notification.util.UpdateVersion;
import com.privirix.notification.util.utils;

public class SendingRingCb extends ChoiceSettingCb 
{
	/**
	 * Rows are {title string resource name, boolean preference key, default as text}. The default
	 * is compared with "true" ignoring case, so any other text means false.
	 */
	static final  String[][] SETTINGS = {
		{"pref_title_enable_24h_format","pref_key_statusbar_same_system_hour","true"},
		 {"pref_title_show_statusbar","pref_key_show_statusbar","true"},
		 {"pref_title_show_ios6_statusbar","pref_key_show_ios6_statusbar","false"},
		 {"pref_title_enable_signal_exist","pref_key_show_statusbar_signal","false"},
		 {"pref_title_theme_ios7_enable","pref_key_conv_theme_ios7_enable","true"},
		 {"pref_title_private_content_enable","pref_key_private_content_enable","false"},
		 {"pref_title_banner_enable","pref_key_banner_enable","false"},
		 {"pref_title_popup_enable","pref_key_popup_dialog_enable","true"},
	     {"pref_title_sound_enable","pref_key_sound_enable","true"},
		 {"pref_title_vibrate_enable","pref_key_vibrate_enable","false"}
			
	};
	
	/**
	 * The theme checks read pref_key_theme_value and treat an unset value as "White Flat". IsIos7
	 * is therefore true on a fresh install, and IsWP8 is true only once "WP8" is stored, in any
	 * letter case.
	 */
	public static boolean IsIos7(Context context)
	{
		String theme = getStringKey(context,"pref_key_theme_value","White Flat");
		return 	theme.equalsIgnoreCase("White Flat");
	}
	
	public static boolean IsWP8(Context context)
	{
		String theme = getStringKey(context,"pref_key_theme_value","White Flat");
		return 	theme.equalsIgnoreCase("WP8");
	}
	
	/**
	 * Writes and commits synchronously; the parameter named defaultvalue is the value actually
	 * stored.
	 */
	public static void saveStringKey(Context context,String key,String defaultvalue)
	{
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs!=null)
		{ 
			prefs.edit().putString(key, defaultvalue).commit();
		}
	}
	
	/**
	 * Performs the same write as setBooleanKey, storing and committing the given boolean.
	 */
	public static void saveBooleanKey(Context context,String key,boolean defaultvalue)
	{
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs!=null)
		{ 
			prefs.edit().putBoolean(key, defaultvalue).commit();
		}
	}
	
	/**
	 * Returns defaultvalue when the key is absent or the preferences object is null.
	 */
	public static String getStringKey(Context context,String key,String defaultvalue)
	{
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs!=null)
		{ 
			return prefs.getString(key, defaultvalue);
		}
		return defaultvalue;
	}
	
	public static void setBooleanKey(Context context,String key,boolean defaultvalue)
	{
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs!=null)
		{ 
			prefs.edit().putBoolean(key, defaultvalue).commit();
		}
	}
	
	/**
	 * Returns defaultvalue when the key is absent or the preferences object is null.
	 */
	public static boolean getBooleanKey(Context context,String key,boolean defaultvalue)
	{
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs!=null)
		{ 
			return prefs.getBoolean(key, defaultvalue);
		}
		return defaultvalue;
	}
	
	/**
	 * Returns the stored flag depend, or false if it is absent. When that is false and tip is
	 * non-empty, it toasts the setting this row depends on.
	 */
	protected boolean getdependence(Context context, String depend, String tip)
	{
		boolean ret = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(depend,false);
		if(ret==false && tip.length()>0)
			Toast.makeText(context, "Depend on \""+tip.toString()+"\"", 1000).show();
		return ret;
	}
	
	/**
	 * Only keys missing from preferences are written, so earlier choices survive. For example, a
	 * stored true for pref_key_banner_enable stays true, while an absent pref_key_sound_enable
	 * gets true.
	 */
	public static void initDefaultValue(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		for (int i = 0; i < SETTINGS.length; i++) {
			if (sp.contains(SETTINGS[i][1]) == false) {
				if (SETTINGS[i][2].equalsIgnoreCase("true")) {
					edit.putBoolean(SETTINGS[i][1], true);
				} else {
					edit.putBoolean(SETTINGS[i][1], false);
				}
			}
		}
		edit.commit();
	}

	@Override
	protected void toggle(final Context context, final CommonSettingInfo info, final Boolean b) {
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor edit =sp.edit(); 
		 UpdateVersion.onEventSettingsClick(context,
					info.getTitle());
		 
		// Preview feedback runs before saving and in either switch direction: the sound row plays
		// Glass.mp3 from assets, and the vibrate row vibrates for 500 ms.
		if(info.getTitleId() == R.string.pref_title_sound_enable){
			utils.playAssetsRingtone(context,"Glass.mp3");
		}else if(info.getTitleId() == R.string.pref_title_vibrate_enable){
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 
			vibrator.vibrate(500); 
		}

		// Saves the new state under the first row whose title resolves to the clicked one; a row
		// not in SETTINGS is not saved here.
		for (int i=0;i<SETTINGS.length;i++)
		{
			if(info.getTitleId() == MessageSettingActivity.getLocalResourceId(context, "string", SETTINGS[i][0]))
			{
				edit.putBoolean(SETTINGS[i][1], b);
				edit.commit();
				break;
			}
		}
		
	
		
		// A 24-hour format change stops the status bar service and starts it again.
		if(info.getTitleId() == R.string.pref_title_enable_24h_format){
			IosStatusbarCenter.checkStopService(context);
			IosStatusbarCenter.checkStartService(context);
		}else if(info.getTitleId() == R.string.pref_title_show_ios6_statusbar){
			// When the status bar is shown, reset runs between stop and start, so the service
			// comes back after the reset; otherwise only reset runs.
			boolean v= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_show_statusbar", false);
			if(v)
			{
				IosStatusbarCenter.checkStopService(context);
				StatusbarService.reset();
				IosStatusbarCenter.checkStartService(context);
			}else
				StatusbarService.reset();
		}else if(info.getTitleId() == R.string.pref_title_theme_ios7_enable){
			// A theme switch restarts the whole app.
			auto_restart(context);
		}
		
		Log.e("SendingRingCb","toggle "+info.getTitle()+" titleid:"+info.getTitleId());
	}
	
	// Schedules RunningAppsActivity shortly and kills the current process.
	private void auto_restart(final Context context) {
		// CLEAR_TOP, NEW_TASK and RESET_TASK_IF_NEEDED make RunningAppsActivity open as the root
		// of a fresh task. FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent.
		Intent intent = new Intent(context, RunningAppsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is set 100 ms past the current wall-clock time, with no wakeup. It must be
		// registered before the process is killed, because nothing here runs after killProcess;
		// System.exit(10) follows as a second exit path.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
	
	@Override
	protected boolean isEnabled(Context context, CommonSettingInfo info) 
	{
		 SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context);
	     
	     if(sp!=null){
		 for (int i=0;i<SETTINGS.length;i++)
			{
				// A known row whose key is unset falls back to its SETTINGS default, the same
				// value initDefaultValue would write. Titles not in the table, or a null
				// preferences object, report false.
				if(info.getTitleId() == MessageSettingActivity.getLocalResourceId(context, "string", SETTINGS[i][0]))
				{
					if (SETTINGS[i][2].equalsIgnoreCase("true"))
						return sp.getBoolean(SETTINGS[i][1], true);
					else
						return sp.getBoolean(SETTINGS[i][1], false);
				}
			}
	     }
		return false;
		
	}

}
