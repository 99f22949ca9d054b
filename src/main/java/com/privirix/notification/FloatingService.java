/*
 * Ties the bottom banner to the service lifetime: the banner is built and shown when the service
 * is created and hidden when it is destroyed.
 */
package com.privirix.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privirix.notification.notify.BannerViewCenter;

/**
 * Shows the bottom ad banner while it runs.
 */
public class FloatingService extends Service {
    private BannerViewCenter mBanner = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service works only through being started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBanner = new BannerViewCenter(this);
        mBanner.showBannerBar(true);
    }

    @Override
    public void onDestroy() {
        mBanner.showBannerBar(false);
        super.onDestroy();
    }
}
