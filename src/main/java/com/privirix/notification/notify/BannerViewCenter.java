/*
 * Shows a full-width banner layout as an overlay window pinned to the bottom of the screen, and
 * takes it down after a delayed slide-up. The constructor inflates the layout once and builds its
 * window params. showBannerBar adds or removes that same container through WindowManager, and
 * mNotifyViewLive stops a double add or a double remove. hideNotificationAlert posts the hide
 * runnable on the handler; the runnable plays the slide-up and calls showBannerBar(false) when it
 * ends. Helpers look up an app's icon, process name or label by package name, returning null or ""
 * when the package is unknown.
 */
package com.privirix.notification.notify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.privirix.notification.R;

public class BannerViewCenter {
	
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Kept as one instance so that removeCallbacks can cancel a hide that is still pending.
	 */
	private Runnable mHideRunnable = null;
	private long mLastAlertTime = 0;
	private FrameLayout mBannerContainer = null;
	private View mBannerView = null;
	private WindowManager.LayoutParams mBannerParams = null;
	/**
	 * True while the container is attached to the window manager, so repeated shows or hides are
	 * ignored instead of failing.
	 */
	private boolean mNotifyViewLive = false;
	
	public BannerViewCenter(Context context) {
		mContext = context;
		
		// A no-argument Handler binds to the calling thread's looper, so the hide and its
		// animation run on that thread; building this object on a thread without a looper throws.
		mHandler = new Handler();
		// Must run before any showBannerBar call, because it creates the container and params that
		// get added.
		initBannerView();
		
		// Runnable to hide banner
		mHideRunnable = new Runnable() {
			@Override
			public void run() {
				// slide up animation
				setupAnimation( mBannerView, R.anim.slide_up, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}					
					@Override
					public void onAnimationEnd(Animation animation) {
						// hide message box
						showBannerBar(false);
					}					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
				});					
			}
		};		
	}
	
	/**
	 * A null listener is allowed and means no callbacks; the animation starts at once on the given
	 * view.
	 */
	private void setupAnimation(View view, int animId, Animation.AnimationListener listener) {
		Animation anim = AnimationUtils.loadAnimation(mContext, animId);
		if( listener != null ) {
			anim.setAnimationListener(listener);
		}
		view.startAnimation(anim);
	}
	
	/**
	 * Returns null when the package is not installed; the lookup exception is printed, not thrown.
	 */
	private Drawable getAppIcon(String strPackageName) {
		try {
			PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(strPackageName, 0);
            if(pInfo != null) {
            	return pm.getApplicationIcon(pInfo.applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		return null;
	}
	
	private String getProcessName(String strPackageName) {
		try {
			PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(strPackageName, 0);
            if(pInfo != null) {
            	return pInfo.applicationInfo.processName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		return "";
	}
	
	/**
	 * Returns the user-visible label, or "" when the package is not installed, and logs the
	 * package and process names along the way.
	 */
	private String getAppTitle(String strPackageName) {
		try {
			PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(strPackageName, 0);
            if(pInfo != null) {
            	String packageName = pInfo.packageName; 
            	String appName = pm.getApplicationLabel(pInfo.applicationInfo).toString();
            	String pkg = pInfo.applicationInfo.processName;
            	Log.e("Info", "packageName:" + packageName + "pkg:" + pkg);
            	return appName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		return "";
	}
	
	/**
	 * The banner is removed only when the slide-up ends, duration milliseconds from now. A second
	 * call replaces the hide queued earlier.
	 */
	public void hideNotificationAlert(int duration) {
		if( mHandler != null ) {
			mHandler.removeCallbacks(mHideRunnable);
			// A zero or negative duration makes the hide run at the next turn of the looper.
			mHandler.postDelayed(mHideRunnable, duration);
		}
	}
	
	
	private void initBannerView() {
		// The guard keeps one container and one banner view for the object's whole lifetime.
		if( mBannerContainer == null ) {			
			mBannerContainer = new FrameLayout(mContext);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflating with no parent means the layout root's own layout attributes are not
			// applied; the container becomes its parent instead.
			mBannerView = inflater.inflate(R.layout.bottom_banner_ad, null);
			mBannerView.setVisibility(View.VISIBLE);
			mBannerContainer.addView(mBannerView);
			
			// Create params to control message box display
			mBannerParams = new android.view.WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			// Pins the window to the bottom edge and stretches it across the screen width.
			mBannerParams.gravity = Gravity.BOTTOM|Gravity.FILL_HORIZONTAL;			
		}
	}	
	
	/**
	 * Synchronized so that show and hide calls on this object read and set mNotifyViewLive
	 * consistently.
	 */
	public synchronized void showBannerBar(boolean bShow) {
		if( bShow ) { // display banner bar			
			if( !mNotifyViewLive ) {
				try{				
					WindowManager winman =(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
					// If addView throws, the flag stays false, so a later show tries again.
					winman.addView(mBannerContainer, mBannerParams);
					mNotifyViewLive = true;				
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}else { // dismiss banner bar
			if( mNotifyViewLive ) {
				if( mBannerContainer == null ) return;
				try{				
					WindowManager winman =(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);				
					// The flag is cleared only after a successful removal, so a failed removal can
					// be retried.
					winman.removeView(mBannerContainer);
					mNotifyViewLive = false;
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}//public void showBannerBar(boolean bShow)
	
	private boolean isScreenOn() {
		PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}
