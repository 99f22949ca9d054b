/*
 * Extends the SendingRingCb toggle so that switching the setting also starts or stops
 * StatusbarService. Static helpers start the service from the saved preference, or start or stop
 * it directly. On enable the status bar height is fetched first. The service change runs 300 ms
 * later through a Handler, and only when the context is an IosCommonSettingActivity.
 */
package com.privirix.notification.cb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.brimetia.iosmodule.CommonSettingInfo;
import com.privirix.notification.IosCommonSettingActivity;
import com.privirix.notification.StatusbarService;
import com.privirix.notification.notify.IosStatusbarCenter;

public class StatusbarCb extends SendingRingCb{
	@Override
	protected void toggle(Context context, CommonSettingInfo info, Boolean enabled) {
		// The parent toggle runs first; enabled is unboxed here, so it must not be null.
		super.toggle(context, info, enabled);
		if (enabled ){	
			IosStatusbarCenter.GetStatusBarHeight(context);
		}
		// new Handler() binds to the calling thread's looper, so toggle must run on a looper
		// thread such as the main thread. Other context types leave the service untouched.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if( context instanceof IosCommonSettingActivity && enabled==true ){
					startStatusbarService(context);
				}
				else if ( context instanceof IosCommonSettingActivity && enabled == false ){
					stopStatusbarService(context);
				}
			}
		}, 300);
			
	}
	
	/**
	 * A missing preference counts as false; NotificationApp writes its default (true) first.
	 */
	public static void checkStartStatusbarService(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enabled = settings.getBoolean("pref_key_show_statusbar", false);
		
		if(enabled) {	
			 Intent svc = new Intent(context, StatusbarService.class);
			 context.startService(svc);
		}
	}
	/**
	 * Starts the service without checking pref_key_show_statusbar, unlike
	 * checkStartStatusbarService.
	 */
	public  static void startStatusbarService(Context context){
		 Intent svc = new Intent(context, StatusbarService.class);
		 context.startService(svc);
	}
	public  static void stopStatusbarService(Context context){		
		 Intent svc = new Intent(context, StatusbarService.class);
		 context.stopService(svc);
	}
}
