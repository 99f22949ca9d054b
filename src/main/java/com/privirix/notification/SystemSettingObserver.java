/*
 * Reacts to an observed setting change by making the running StatusbarService's status bar recheck
 * GPS and rotation; while no service instance exists, a change is ignored.
 */
package com.privirix.notification;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class SystemSettingObserver extends ContentObserver  {
	
	public  Context mContext=null;
	
	public SystemSettingObserver(Context context) {
		super(new Handler());
		mContext = context;
	}
	
	@Override
	public final void onChange(boolean selfChange) {
		if(StatusbarService.mIos!=null)
		{
			StatusbarService.mIos.getStatusBar().checkGps();
			StatusbarService.mIos.getStatusBar().checkRotation();
		}
	}
}
