/*
 * Draws a substitute status bar as a system overlay window and decides when to show or hide it.
 * The constructor builds the overlay container from one of two layouts chosen by a preference. It
 * starts a once-per-second tint loop and adds an invisible helper window whose layout passes call
 * showStatusBar. showStatusBar attaches or detaches the container and starts or stops the
 * StatusBarReceiver, wifi and bluetooth listeners. mStatusbarLive, read and written through
 * synchronized accessors, records whether the container is attached, so a repeated show or hide
 * does nothing.
 */
package com.privirix.notification.notify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brimetia.iosmodule.Ios7StatusBar;
import com.brimetia.iosmodule.StatusBar;
import com.brimetia.iosmodule.StatusBarReceiver;
import com.brimetia.iosmodule.utils.BlueToothUtils;
import com.brimetia.iosmodule.utils.WifiStatusReceiver;
import com.privirix.notification.MessageSettingActivity;
import com.privirix.notification.R;
import com.privirix.notification.cb.StatusbarCb;

public class IosStatusbarCenter {

	public static final String TAG = "LayoutTest";
	private Context mContext;
	private StatusBar mStatusBar = null;
	private StatusBarReceiver mStatusBarReceiver;
	private IosNotifyViewCenter mNotifyCenter = null;
	private FrameLayout mContainer = null;
	private WindowManager.LayoutParams mParams = null;
	/**
	 * True only while mContainer is attached to the window manager: set after addView succeeds and
	 * cleared after removeView.
	 */
	private boolean mStatusbarLive = false;
	private boolean mReceiversRegistered = false;

	private Runnable mCheckStatusbarTimer = null;
	private Handler mHandler = null;

	private int mOldTop = 0;

	Runnable mCheckAppRunnable = null;
	private View mWindowHelper = null;
	int mScreenHeight = 0;
	int mScreenWidth = 0;
	int mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;

	/**
	 * Static, so it is shared by every instance; both checkStartService and initStatusBar
	 * overwrite it from the preference.
	 */
	private static boolean mEnableIos6 = false;
	private static boolean mBackspace = false;


	public static void checkStopService(Context context) {
		StatusbarCb.stopStatusbarService(context);
	}

	/**
	 * new Handler() binds to the calling thread, which must have a Looper; mBackspace is set only
	 * after the 300 ms delay, once the stop has been requested.
	 */
	public static void stopWhenBackspace(final Context context) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StatusbarCb.stopStatusbarService(context);
				mBackspace = true;
			}
		}, 300);
	}

	private void checkPostTimer(Context context) {
		if (getNeedStatusBar()) {
			mBackspace = false;
			mHandler.postDelayed(mCheckStatusbarTimer, 1000);
		}

	}

	/**
	 * Both preferences are read even when the service is not started, so mEnableIos6 always holds
	 * the last value read.
	 */
	public static void checkStartService(Context context) {
		boolean needStatusBar;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		needStatusBar = prefs.getBoolean("pref_key_show_statusbar", false);
		mEnableIos6 = prefs.getBoolean("pref_key_show_ios6_statusbar", false);
		if (needStatusBar)
			StatusbarCb.startStatusbarService(context);
	}

	public IosNotifyViewCenter getNotifyCenter() {
		return mNotifyCenter;
	}

	/**
	 * Order matters: the notify center is handed to the service first, and mContainer, mParams and
	 * mStatusBarReceiver must exist before fullScreenLayout, whose layout callback calls
	 * showStatusBar.
	 */
	public IosStatusbarCenter(Context context) {
		mBackspace = false;
		mContext = context;
		mNotifyCenter = new IosNotifyViewCenter(mContext);
		IosNotificationsService.setNotifyUpdateUI(mNotifyCenter);
		initStatusBar();
		setStatusBarReceiver(new StatusBarReceiver(context));
		fullScreenLayout();
		registerReceivers();
	}

	public void registerReceivers() {
		mContext.registerReceiver(receiverScreenOn, new IntentFilter(Intent.ACTION_SCREEN_ON));
		// The flag lets unregisterReceivers skip the call when nothing is registered, since
		// unregistering an unknown receiver throws IllegalArgumentException.
		mReceiversRegistered = true;
	}

	public void unregisterReceivers() {
		if (mReceiversRegistered)
			mContext.unregisterReceiver(receiverScreenOn);
		mReceiversRegistered = false;
	}

	// Removes the helper window with its layout listener and stops the tint runnable, for a center that is replaced or stopped
	public void release() {
		// mHandler is created in initStatusBar, so release depends on the constructor having
		// completed.
		mHandler.removeCallbacks(mCheckAppRunnable);
		if (mWindowHelper != null)
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(mWindowHelper);
		mWindowHelper = null;
	}
	private BroadcastReceiver receiverScreenOn = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mNotifyCenter != null)
				mNotifyCenter.hideNotificationAlert(5000);
		}
	};

	public boolean getNeedStatusBar() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean("pref_key_show_statusbar", false);
	}

	public synchronized boolean getStatusbarLive() {
		return mStatusbarLive;
	}

	public synchronized void setStatusbarLive(boolean mStatusbarLive) {
		this.mStatusbarLive = mStatusbarLive;
	}

	public StatusBar getStatusBar() {
		return mStatusBar;
	}

	public StatusBarReceiver getStatusBarReceiver() {
		return mStatusBarReceiver;
	}

	public void setStatusBarReceiver(StatusBarReceiver statusBarReceiver) {
		this.mStatusBarReceiver = statusBarReceiver;
	}

	/**
	 * Has no effect unless the context is an Activity.
	 */
	public void setFullscreen() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean show = prefs.getBoolean("pref_key_show_statusbar", false);
		if (mContext instanceof Activity) {
			Window win = ((Activity) mContext).getWindow();
			if (show)
				win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void setParams(int statusBarHeight) {
		// Only changes the shared params object; no updateViewLayout is issued, so an attached
		// container is not relaid out here.
		mParams.height = statusBarHeight;
	}

	private void initStatusBar() {
		// The container and params are built once; the handler and tint runnable below are created
		// on every call.
		if (mContainer == null) {

			int statusBarHeight = GetStatusBarHeight(mContext);
			mContainer = new FrameLayout(mContext);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			mEnableIos6 = prefs.getBoolean("pref_key_show_ios6_statusbar", false);
			if (mEnableIos6) {
				// The first layout is cast to the base StatusBar type, the second to the
				// Ios7StatusBar subtype.
				mStatusBar = (StatusBar) LayoutInflater.from(mContext).inflate(R.layout.ios_statusbar, null);
			} else {
				mStatusBar = (Ios7StatusBar) LayoutInflater.from(mContext).inflate(R.layout.ios7_statusbar, null);
			}
			mStatusBar.setVisibility(View.VISIBLE);
			mContainer.addView(mStatusBar);


			// The overlay never takes focus, lets touches outside it pass to windows below, and
			// may be placed over the system's own bar area.
			int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL          |
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN       |
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS       |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, flags,
					PixelFormat.TRANSLUCENT);
			mParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
		}

		mHandler = new Handler();

		// Periodically tints the status bar with the color saved for the app below it
		mCheckAppRunnable = new Runnable() {

			@Override
			public void run() {
				ComponentName comp = MessageSettingActivity.getBelowPkg(mContext, null, null);

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);


				if (prefs.contains(comp.getPackageName())) {
					// prefs.contains already guarantees the key, so the default, "#ff000000" from
					// Color.BLACK, is only a fallback; the stored string must be a form
					// Color.parseColor accepts.
					String color = prefs.getString(comp.getPackageName(), "#" +Integer.toHexString(Color.BLACK));
					getStatusBar().setBackgroundColor(Color.parseColor(color));
				}
				else
					getStatusBar().setBackgroundColor(Color.BLACK);

				// Reposting itself keeps the tint refreshed every second until release removes the
				// callback.
				mHandler.postDelayed(mCheckAppRunnable, 1000);
			}
		};
		mHandler.postDelayed(mCheckAppRunnable, 1000);
	}

	public synchronized void showStatusBar(boolean show) {

		if (show) {

			boolean needStatusBar = getNeedStatusBar();
			boolean statusbarLive = getStatusbarLive();

			// Attaching only when not live avoids a second addView of the same view, which the
			// window manager rejects with IllegalStateException.
			if (needStatusBar && !statusbarLive) {
				try {
					WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
					wm.addView(mContainer, mParams);
					setStatusbarLive(true);
					mStatusBar.update();
					mStatusBarReceiver.setStatusBarListener(mStatusBar);
					WifiStatusReceiver.instance().addWifiStatusChangedListener(mStatusBar);
					// Bluetooth is started only if adding its listener succeeded; a failure there
					// does not stop the rest of the show.
					boolean bluetoothFlag = false;
					try {
						BlueToothUtils.getInstance(mContext).addBlueToothStateListener(mStatusBar);
						bluetoothFlag = true;
					} catch (Exception e) {e.printStackTrace();}

					mStatusBarReceiver.startListening();
					WifiStatusReceiver.instance().startListening(mContext);
					if (bluetoothFlag)
						BlueToothUtils.getInstance(mContext).start();
					Log.e("STATUSBAR", "show");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		} else {
			// Hiding is a no-op when nothing is attached.
			if (!getStatusbarLive() || mContainer == null)
				return;

			try {
				WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(mContainer);
				setStatusbarLive(false);
				Log.e("STATUSBAR", "hide");
				WifiStatusReceiver.instance().stopListening();
				// Guarded on its own so that a bluetooth failure still lets the StatusBarReceiver
				// stop listening.
				try {
					BlueToothUtils.getInstance(mContext).stop();
				} catch (Exception e) {e.printStackTrace();}

				getStatusBarReceiver().stopListening();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Returns the cached preference when it is non-zero. Otherwise it measures the top of an
	 * Activity's visible frame and caches that value. It falls back to the dimension resource.
	 */
	public static int GetStatusBarHeight(Context context){
		int statusBarHeight = 0;


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		statusBarHeight = prefs.getInt("pref_key_statusbar_height", 0);

		if (statusBarHeight == 0) {


			// A Service or other non-Activity context has no window to measure, so this branch is
			// skipped.
			if (context != null && context instanceof Activity) {

				Rect rectgle= new Rect();
				Window window = ((Activity) context).getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				statusBarHeight = rectgle.top;

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("pref_key_statusbar_height", statusBarHeight);
				editor.commit();
			}
		}

		// This is reached when the measured top was 0 or nothing could be measured.
		if (statusBarHeight == 0) {
			// Adding 0.5 before the cast rounds to the nearest pixel, for example 24.4 becomes
			// 24.9 and then 24, while 24.6 becomes 25.1 and then 25.
			float height = context.getResources().getDimension(R.dimen.ios_statusbar_height) + 0.5f;
			statusBarHeight = (int)height;

		}


		return statusBarHeight;

	}

	// Adds a 1px wide, full-height helper view whose height reveals whether the foreground app is fullscreen
	private void fullScreenLayout() {
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
		localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		localLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		localLayoutParams.width = 1;
		localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		localLayoutParams.format = PixelFormat.TRANSPARENT;
		mWindowHelper = new View(mContext);
		WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); // Get the Window Manager
		// Kept as the portrait sides, whatever the orientation at construction
		mScreenHeight = Math.max(mWindowManager.getDefaultDisplay().getHeight(), mWindowManager.getDefaultDisplay().getWidth());
		mScreenWidth = Math.min(mWindowManager.getDefaultDisplay().getHeight(), mWindowManager.getDefaultDisplay().getWidth());

		mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
		// The helper is attached immediately; its first layout pass can then show or hide the bar
		// through the listener below.
		mWindowManager.addView(mWindowHelper, localLayoutParams);

		mWindowHelper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					// The helper's height is compared with the screen side that matches the
					// current orientation. In portrait, with mScreenHeight 1920, a height of 1920
					// hides the bar and 1845 shows it. A height above the side leaves the state
					// unchanged.
					int mLayoutHeight = mWindowHelper.getHeight();
					mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
					switch (mCurrentOrientation) {
						// In landscape the vertical extent is the short side, so mScreenWidth is
						// the reference.
						case Configuration.ORIENTATION_LANDSCAPE: {
							if (mLayoutHeight == mScreenWidth)
								showStatusBar(false);
							else if (mLayoutHeight < mScreenWidth) {
								showStatusBar(true);
							}
							break;
						}
						default:
							if (mLayoutHeight == mScreenHeight)
								showStatusBar(false);
							else if (mLayoutHeight < mScreenHeight) {
								showStatusBar(true);
							}
							break;
					}
				} catch (Exception e) {

				}
			}
		});
	}
}
