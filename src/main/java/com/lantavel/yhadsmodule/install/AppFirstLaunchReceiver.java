/*
 * Listens for package-added broadcasts and checks whether the new package name is one of the keys
 * TrackUtil holds; the context must be set on TrackUtil before its lookups. For a tracked package
 * with a non-empty value, the part after the first colon is read as a millisecond timestamp. The
 * install is reported to CustomInstallReceiver as "timeout" if more than ten minutes have passed,
 * otherwise as "ok", and the key is removed in both cases.
 */
package com.lantavel.yhadsmodule.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

	public class AppFirstLaunchReceiver extends BroadcastReceiver {
		private Timer mOpenTest = null;
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
	    		TrackUtil.getInstance().setContext(context);
	    		// For a package broadcast, the data URI's scheme-specific part is the package
	    		// name.
	    		String param = intent.getData().getSchemeSpecificPart();
				if(TrackUtil.getInstance().getAllKeys().contains(param)){
					String value = TrackUtil.getInstance().getValueForKey(param);
					if(!TextUtils.isEmpty(value)){
						String[] strings = value.split(":");
						// A value without a second field or with a non-numeric one throws here, is
						// swallowed, and is reported as "ok" below.
						try{
							long prevtime = Long.parseLong(strings[1]);
							long duration = (System.currentTimeMillis() - prevtime);
							// Ten minutes is 600000 ms; a value stored at 1000 and checked at
							// 700000 gives 699000, so it is reported as a timeout.
							if(duration > (10 * 60 * 1000)){
								//timeout
								TrackUtil.getInstance().removeKey(param);
								CustomInstallReceiver.onEventInstallPkgEx(context,param, "timeout");
								return;
							}
						}catch(Exception e)
						{}
                        CustomInstallReceiver.onEventInstallPkgEx(context,param, "ok");

						TrackUtil.getInstance().removeKey(param);
						Log.e("TEST", "param:" + param);
					}					
				}				
	    	}
	    }
	    
	    final class TestOpenTask extends TimerTask{
	    	@Override
	    	public final void run() {
			}
	    }
	}
