/*
 * Accessibility service that passes notification events from other apps to one static
 * INotifyUpdate listener. On connect it creates an IosNotifyViewCenter and registers it as that
 * listener. Below API 14 it also sets its event types in code. Static flags let other code switch
 * forwarding off and check whether the service is bound, and the lifecycle callbacks keep
 * serviceRunning current.
 */
package com.privirix.notification.notify;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class IosNotificationsService extends AccessibilityService {
	private static final String LOG_TAG = "IosNotificationsService";
	/**
	 * Static so other components can check the service's state without a reference to it.
	 */
	private static boolean serviceRunning = false;
	private static boolean notifyEnabled = true;
	/**
	 * Shared by all instances: the latest setNotifyUpdateUI call wins, and null means notification
	 * events are dropped.
	 */
	public static INotifyUpdate mNotifyUI = null;
	private IosNotifyViewCenter mNotifyCenter = null;
	public static void setNotifyEnabled(boolean val) {
		notifyEnabled = val;
	}
	
	public static boolean isServiceRunning() {
		return serviceRunning;
	}
	
	public static void setNotifyUpdateUI(INotifyUpdate ui) {
		mNotifyUI = ui;
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// When forwarding is disabled, every event type is ignored, not only notifications.
		if( !notifyEnabled ) {
			Log.i(LOG_TAG, "onAccessibilityEvent Enabled is  " + notifyEnabled + " and return");
			return;
		}
		Log.i(LOG_TAG, "onAccessibilityEvent run = " + serviceRunning);
		if(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED == event.getEventType()) {
			// For this event type the parcelable data is cast to a Notification; it is forwarded
			// only when it is non-null and a listener is set.
			Notification data = (Notification) event.getParcelableData();
            if (data != null && mNotifyUI != null) {
            	mNotifyUI.update(data, event.getPackageName());
			}
		}else if(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED == event.getEventType()) {
			String pkg = event.getPackageName().toString();
        }
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		serviceRunning = false;
		super.onDestroy();
	}

	@Override
	public void onInterrupt() {
		Log.i(LOG_TAG, "onInterrupt");
		serviceRunning = false;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(LOG_TAG, "onRebind");
		serviceRunning = true;
		super.onRebind(intent);
	}
		

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// Created only on the first connect; later connects keep the same listener.
		if(mNotifyCenter == null) {
			mNotifyCenter = new IosNotifyViewCenter(getBaseContext());
			IosNotificationsService.setNotifyUpdateUI(mNotifyCenter);
		}
		serviceRunning = true;
		Log.i(LOG_TAG, "onServiceConnected");
		// Only below API 14 does the code set the event types, feedback and flags. A
		// notificationTimeout of 0 delivers events with no batching delay.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //14
			Log.i(LOG_TAG, "onServiceConnected : Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
			AccessibilityServiceInfo info = new AccessibilityServiceInfo();
			info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_VISUAL;
			info.flags = AccessibilityServiceInfo.DEFAULT;
			info.notificationTimeout = 0;
			setServiceInfo(info);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(LOG_TAG, "onUnbind");
		// Unbinding, interrupting and destroying all clear the running flag; only connect and
		// rebind set it.
		serviceRunning = false;
		return super.onUnbind(intent);
	}
	
}
