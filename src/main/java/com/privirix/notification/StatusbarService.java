/*
 * Runs as a background service that owns one shared IosStatusbarCenter and one settings observer.
 * Both are held in static fields so the static helpers can reach them. onCreate and onStart each
 * call init, which builds them only when they are null, then shows the bar and refreshes its
 * background. The static helpers do nothing while no center exists. reset tears the center down,
 * and onDestroy does the same and also unregisters the observer.
 */
package com.privirix.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.privirix.notification.notify.IosStatusbarCenter;

public class StatusbarService extends Service {
    private static final String TAG = "StatusbarService";
    /**
     * Null before init and after reset or onDestroy; every static helper checks it first.
     */
    public static IosStatusbarCenter mIos = null;
    private static SystemSettingObserver mObserver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Repeated calls reuse the existing objects and only show and refresh the bar again, so the
     * observer is registered once.
     */
    private void init() {
        Context context = getApplicationContext();
        if (mIos == null)
            mIos = new IosStatusbarCenter(context);
        if (mObserver == null) {
            mObserver = new SystemSettingObserver(context);
            // Passing true also matches descendant URIs, so a change to any row in the system or
            // secure settings tables notifies the observer.
            context.getContentResolver().registerContentObserver(Uri.parse("content://settings/system"), true, mObserver);
            context.getContentResolver().registerContentObserver(Uri.parse("content://settings/secure"), true, mObserver);
        }
        mIos.showStatusBar(true);
        updateStatusbarBk();
    }
    /**
     * Hides and detaches the current status bar, its helper window and tint runnable, and clears it,
     * so the next init builds a new one. The observer is left registered.
     */
    public static void reset() {
        if (mIos != null) {
            mIos.showStatusBar(false);
            mIos.unregisterReceivers();
            mIos.release();
            if (mIos.getNotifyCenter() != null)
                mIos.getNotifyCenter().showNotifyBar(false, null);
        }
        mIos = null;
    }
    public static void updateStatusbar() {
        if (mIos != null) {
            // invalidate schedules a redraw and requestLayout a new measure and layout of the bar.
            mIos.getStatusBar().invalidate();
            mIos.getStatusBar().requestLayout();
        }
    }
    public static void updateStatusbarBk() {
        if (mIos != null) {
            mIos.getStatusBar().update();
        }
    }
    public static void setStatusbarBk(int color) {
        if (mIos != null) {
            mIos.getStatusBar().setBackgroundColor(color);
        }
    }
    
    @Override
    public void onCreate() {
        Log.e(TAG, "Service onCreate--->...");
        super.onCreate();
        init();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, "Service onStart--->...");
        super.onStart(intent, startId);
        init();
    }
    
    @Override
    public void onDestroy() {
        Log.e(TAG, "Service onDestroy--->...");
        super.onDestroy();
        if (mIos != null) {
            mIos.unregisterReceivers();
            mIos.showStatusBar(false);
            mIos.release();
            if (null!=mIos.getNotifyCenter())
                mIos.getNotifyCenter().showNotifyBar(false,null);
        }
        mIos = null;
        if(mObserver!=null){
            Context context = getApplicationContext();
            context.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }
}
