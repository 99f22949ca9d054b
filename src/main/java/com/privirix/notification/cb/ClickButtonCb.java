/*
 * Callback behind the settings rows that act on click or show a text value rather than a switch.
 * onClick reports the click, then picks an action by the row's title id: the purchase flow, a
 * banner or popup preview, a SIM name input dialog, a color picker, or the system accessibility
 * screen. getValue looks the row up in SETTINGS to build its displayed value, and
 * isAccessibilityEnable reads the secure system settings to report whether the notification
 * service is turned on.
 */
package com.privirix.notification.cb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.keyboard.colorpicker.ColorPickerDialog;
import com.brimetia.iosmodule.CommonSettingInfo;
import com.privirix.notification.IosCommonSettingActivity;
import com.privirix.notification.MessageSettingActivity;
import com.privirix.notification.R;
import com.privirix.notification.notify.IosNotifyViewCenter;
import com.privirix.notification.notify.IosStatusbarCenter;
import com.privirix.notification.util.InappBuy;
import com.privirix.notification.util.UpdateVersion;

public class  ClickButtonCb implements CommonSettingInfo.SettingCallback 
{
	public static final String LOGTAG = "Accessibility";

	/**
	 * Each row is {title string resource name, preference key, default}; getValue resolves the
	 * first column to a string resource id and compares it with the clicked row's title id.
	 */
	public final static String[][] SETTINGS = {
			{ "pref_title_custom_simcard","pref_key_simcard_name",""},
			{ "pref_title_custom_bk","pref_key_statusbar_background","#ff000000"},
			{ "pref_title_notify_alert_bk","pref_key_notifybar_bkcolor",""},
			{ "pref_title_notify_alert_enable","pref_key_notifybar_bkcolor_noneed",""},
			{ "pref_title_banner_test","pref_key_banner_enable_test",""},
			{ "pref_title_popup_test","pref_key_popup_dialog_enable_test",""},
			{ "pref_title_buy_pro_ad","pref_key_banner_enable_test2",""}
	};

	/**
	 * Writes every default unconditionally, overwriting stored values. The background row's
	 * "#aarrggbb" default is parsed to an int color; every other row is stored as a string. All
	 * edits are committed together at the end.
	 */
	public static void initDefaultValue(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		for (int i = 0; i < SETTINGS.length; i++) {
			if (SETTINGS[i][0].equalsIgnoreCase("pref_title_custom_bk")) {
				// the default is a "#aarrggbb" color string, stored as an int
				edit.putInt(SETTINGS[i][1], Color.parseColor(SETTINGS[i][2]));
			} else {
				edit.putString(SETTINGS[i][1], SETTINGS[i][2]);
			}
		}
		edit.commit();
	}
	
	/**
	 * Returns the boolean preference depend, or false when it is absent. When that is false and
	 * tip is non-empty, it toasts the setting this one depends on. tip must be non-null.
	 */
	protected boolean getdependence(Context context, String depend, String tip)
	{
		boolean ret = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(depend,false);
		if(ret==false && tip.length()>0)
			Toast.makeText(context, "Depend on \""+tip.toString()+"\"", 1000).show();
		return ret;
	}
	
	/**
	 * Inverse check that returns true only when depend is false or absent. When depend is true and
	 * tip is non-empty, it toasts that the other setting must be disabled first.
	 */
	protected boolean checkEnable(Context context, String depend, String tip)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean ret = prefs.getBoolean(depend,false);
		if(ret==true && tip.length()>0)
			Toast.makeText(context, "Please disable \""+tip.toString()+"\"", 1000).show();
		return !ret;
	}
	
	@Override
	public void onClick(final Context context, CommonSettingInfo info, Object obj) 
	{
		// Every click is reported with the row title before any action runs.
		UpdateVersion.onEventSettingsClick(context, info.getTitle());
		if (info.getTitleId() == R.string.pref_title_buy_pro_ad) {
				// The purchase flow needs an Activity; from any other context the click does
				// nothing beyond the report. When checkGooglePlay returns false, rate runs instead
				// of the in-app upgrade.
				if (context instanceof Activity) {
					UpdateVersion.onEventClickBuyPro(context,
							"activity");
					if(UpdateVersion.checkGooglePlay(context)==false)
						UpdateVersion.rate(context);
					else
						InappBuy.getInstance(context).onUpgradeAppButtonClicked(
								(Activity)context);
				}
		}else if(info.getTitleId() == R.string.pref_title_banner_test){
			// Shows the test banner, then hides it 2000 ms later through a Handler on the calling
			// thread's looper. The final local lets the Runnable reach the same center instance.
			final IosNotifyViewCenter mNotifyCenter=new IosNotifyViewCenter(context);
			mNotifyCenter.showNotifyBannerTest(true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mNotifyCenter.showNotifyBannerTest(false);
				}

			}, 2000);
		}else if(info.getTitleId() == R.string.pref_title_popup_test){
			// Popup preview with a fixed title and a body made from the buy-pro summary string
			// plus a fixed literal.
			IosNotifyViewCenter.popupMessageDialogTest(context,
					"Popup test",context.getString(R.string.pref_summary_buy_pro_ad)+"\ud83d\udc66\ud83d\ude04\ud83d\ude03\ud83d\ude00\ud83c\udf37\ud83c\udf3b\ud83c\udf39\ud83c\udf3a",
					"", 1000, null,"9:00 am");
		}else if(info.getTitleId() == MessageSettingActivity.getLocalResourceId(context, "string", "pref_title_custom_simcard")) {

			// The missing-SIM toast is only a warning; the name input dialog opens either way.
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager.hasIccCard()==false) {
				Toast.makeText(context, "Not found any sim card!!", 1500).show();
			}
			Dialog dialog = MessageSettingActivity.showInputStringDialog(
					context,
					MessageSettingActivity.getLocalResourceString(context, "string", "pref_title_custom_simcard"),
					"pref_key_simcard_name","");
			// When the dialog closes, the settings screen is refreshed and the status bar service
			// is stopped, then started again. The cast throws ClassCastException unless context is
			// an IosCommonSettingActivity.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							((IosCommonSettingActivity)context).update();
							IosStatusbarCenter.checkStopService(context);
							IosStatusbarCenter.checkStartService(context);
							}
						});
		}else if(info.getTitleId() == R.string.pref_title_notify_alert_bk) {
			// The picker is bound to the pref_key_notifybar_bkcolor preference.
			ColorPickerDialog mColorPicker = new ColorPickerDialog(context,"pref_key_notifybar_bkcolor");
			mColorPicker.show();
		}
		else if(info.getTitleId() == R.string.pref_title_notify_alert_enable) {
			
			// Sends the user to the system accessibility settings, where the notification service
			// is switched on or off.
			isAccessibilityEnable(context);
			Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
			context.startActivity(intent);

		}
	}//end onClick
	
	/**
	 * Returns true only when ACCESSIBILITY_ENABLED is 1 and the colon-separated
	 * ENABLED_ACCESSIBILITY_SERVICES list has an entry equal, ignoring case, to this app's
	 * IosNotificationsService component name. For example, "x/y.A:" followed by that name matches
	 * on the second entry. A missing setting leaves the flag at 0, which gives false.
	 */
	public static boolean isAccessibilityEnable(Context context) 
	{ 
		int accessibilityEnabled = 0; 
		try { 
			accessibilityEnabled = android.provider.Settings. 
					Secure. 
						getInt(context.getContentResolver(), 
					android.provider.Settings.Secure.ACCESSIBILITY_ENABLED); 
		} catch (Settings.SettingNotFoundException e) { 
		} 
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':'); 
		if (accessibilityEnabled == 1) { 
			String settingValue = Settings.Secure.getString( 
			context.getContentResolver(), 
			Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES); 
			if (settingValue != null) { 
				TextUtils.SimpleStringSplitter splitter = mStringColonSplitter; 
				splitter.setString(settingValue); 
				while (splitter.hasNext()) {
					if(splitter.next().equalsIgnoreCase(
							"com.privirix.notification/com.privirix.notification.notify.IosNotificationsService")) 
					{
						return true;
					}
				}
			} 
			else
			{
				return false;
			}
		} 
		else
		{
			return false;
		}
		return false; 
	}
	
	@Override
	public Object getValue(Context context, CommonSettingInfo info) 
	{		
		// Finds the SETTINGS row whose title matches the clicked one and shows its stored value; a
		// row not in the table shows an empty string.
		for (int i = 0; i < SETTINGS.length; i++) 
		{
			if (info.getTitleId() == MessageSettingActivity.getLocalResourceId(context, "string", SETTINGS[i][0])) 
			{
				String value = IosCommonSettingActivity.getValue(context, SETTINGS[i][1], SETTINGS[i][2]);
				// The accessibility row ignores the stored value and shows On or Off from the live
				// system setting.
				if(info.getTitleId() == R.string.pref_title_notify_alert_enable)
				{
					if(isAccessibilityEnable(context))
						value = "On";
					else
						value = "Off";
				}
				// Values over 10 characters are cut to their first 9 plus "...". A 12-character
				// SIM name shows as 9 characters followed by "...", while a 10-character one shows
				// unchanged.
				if(value.length()>10) value = value.subSequence(0, 9)+"...";
				return value;
			}
		}
		return "";
	}
	
	@Override
	public void updateStatus(Context context, CommonSettingInfo info, Object obj)
	{
	}

}
