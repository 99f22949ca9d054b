/*
 * Callback that receives a posted Notification and the package name of the app that posted it.
 */
package com.privirix.notification.notify;

import android.app.Notification;

public interface INotifyUpdate {
	void update(Notification data, CharSequence packageName);
}
