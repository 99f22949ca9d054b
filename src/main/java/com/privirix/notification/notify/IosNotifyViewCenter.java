/*
 * Shows an overlay banner at the top of the screen for incoming notifications and can also open a
 * popup activity for them. For each notification, update reads that package's "_alert" preference
 * and pulls text strings out of the notification's RemoteViews by reflection and parceling. It
 * fills in a missing ticker text, drops repeated progress-style updates, then shows the bar with
 * showNotifyBar, fills its title, content and icon, and schedules mHideRunnable on mHandler. The
 * hide runnable plays a slide-up animation and then detaches the container. mNotifyViewLive
 * records whether mNotifyContainer is attached to the WindowManager, so show and hide calls are
 * never doubled; the constructor builds the container before any of them can run.
 */
package com.privirix.notification.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brimetia.inputmethod.ios7.emoji.EmojiKeyboard;
import com.privirix.notification.R;
import com.privirix.notification.cb.SendingRingCb;
import com.privirix.notification.ios.brimeTiaPopMessage;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IosNotifyViewCenter implements INotifyUpdate  {
	private Context mContext = null;
	private View mNotifyView = null;
	private FrameLayout mNotifyContainer = null;
	private WindowManager.LayoutParams mNotifyParams = null;
	private Handler mHandler = null;
	/**
	 * Plays the slide-up animation on the bar and detaches the container only when the animation
	 * ends, so the view is still attached while it animates.
	 */
	private Runnable mHideRunnable = null;
	/**
	 * Wall-clock time in ms of the last alert that update fully handled; update uses it to choose
	 * the hide delay.
	 */
	private long mLastAlertTime = 0;
	/**
	 * Time in ms of the most recent text containing "%"; checkDownloadCase uses it to drop
	 * progress updates that arrive less than 5000 ms apart.
	 */
	private long mDownloadStart = 0;
	
	private FrameLayout mBannerContainer = null;
	private View mBannerView = null;
	private WindowManager.LayoutParams mBannerParams = null;
	
	
	/**
	 * True while mNotifyContainer is attached to the WindowManager; showNotifyBar and
	 * showNotifyBannerTest check it so they never add or remove the container twice.
	 */
	private boolean mNotifyViewLive = false;
	
	public IosNotifyViewCenter(Context context) {
		mContext = context;
		// A no-argument Handler binds to the Looper of the constructing thread, so that thread
		// must have one; the delayed hides and click-triggered hides run there.
		mHandler = new Handler();
		
		// The container and layout parameters must exist before the runnable or any show call uses
		// mNotifyView.
		initNotifyView();
		
		mHideRunnable = new Runnable() {
			@Override
			public void run() {
				setupAnimation(mNotifyView, R.anim.slide_up, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showNotifyBar(false, null);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
				});
			}

		};
	}
    
    /**
     * Queries launcher activities, sorts them by display name and converts the icon of every entry
     * belonging to this app's own package; the last match in sorted order wins, and the result is
     * null if there is none.
     */
    private Bitmap getIcon(Context context) {
    	Bitmap iconbitmap = null;
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo reInfo : list) {
            if (context.getPackageName().equals(reInfo.activityInfo.packageName)) {
            	Drawable draw = reInfo.loadIcon(pm);
            	iconbitmap = drawableToBitmap(draw);
            }
        }
        return iconbitmap;
    }
    
	/**
	 * The bitmap takes the drawable's intrinsic size, so the drawable needs a positive width and
	 * height. It uses ARGB_8888 when the drawable is not fully opaque and the smaller RGB_565
	 * otherwise.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
	    int width=drawable.getIntrinsicWidth();
	    int height=drawable.getIntrinsicHeight();
	    
	    Bitmap bitmap= Bitmap.createBitmap(width,height,
	      drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
	    
	    Canvas canvas=new Canvas(bitmap);
	    drawable.setBounds(0, 0, width, height);
	    drawable.draw(canvas);
	    return bitmap;
	}
    	
    private void setupAnimation(View v, int animId, AnimationListener listener) {
        Animation inAnim = AnimationUtils.loadAnimation(mContext, animId);
        if (listener != null) {
            inAnim.setAnimationListener(listener);
        }
        v.startAnimation(inAnim);
    }
    
    /**
     * Returns the package's application icon, or null when the package is not installed.
     */
    private Drawable getAppIcon(String packagename) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packagename, 0);
			if(pi != null) {
				ApplicationInfo ai = pi.applicationInfo;
				return pm.getApplicationIcon(ai);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the package's process name, or "" when the package is not found; update compares
	 * this value against "system".
	 */
	private String getProcessName(String packagename) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packagename, 0);
			if(pi != null) {
	            return pi.applicationInfo.processName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns the user-visible application label, or "" for an unknown package.
	 */
	private String getAppTitle(String packagename) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packagename, 0);
			if(pi != null) {
	            String packageName = pi.packageName;
	            String appName = pm.getApplicationLabel(pi.applicationInfo).toString();
	            String pkg = pi.applicationInfo.processName;
	            android.util.Log.e("Info", "packageName:" + packageName + "pkg:" + pkg);
	            return appName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	

	/**
	 * Each call adds another post, so callers remove any pending mHideRunnable first to keep a
	 * single hide timer.
	 */
	public void hideNotificationAlert(int time) {
		if(mHandler != null) {
			mHandler.postDelayed(mHideRunnable, time);
		}
	}
	

	/**
	 * Reads the private mActions list of the content view, writes each action to a Parcel and
	 * reads its fields back in order. Returns null when there is no content view, and "" when no
	 * "setTime" action is found or any step throws. Otherwise it returns the first setTime value
	 * formatted as "h:mm a" in the default locale and time zone; for example, 14:05 becomes "2:05
	 * PM".
	 */
	public static String getTime(Notification notification) {
        RemoteViews contentView = notification.contentView;
        if (contentView == null) {
            contentView = notification.contentView;
        }
        if (contentView == null) {
            return null;
        }

        try {
            Field field = contentView.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(contentView);

            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);

                // Only actions whose leading parceled int is 2 are examined; every other action is
                // recycled and skipped.
                final int tag = parcel.readInt();
                if (tag != 2) {
                    // not the right class
                    parcel.recycle();
                    continue;
                }

                // The next int is read and discarded; only the method name that follows it is
                // used.
                parcel.readInt();
                final String methodName = parcel.readString();

                if (methodName == null) {
                    parcel.recycle();
                    continue;
                } else {
        	        if (methodName.equals("setTime")) {
        	        	// One more int sits before the long, and the long is taken as epoch
        	        	// milliseconds for the Date.
        	        	parcel.readInt();
        	        	String t = new SimpleDateFormat("h:mm a").format(new Date(parcel.readLong()));
        	        	parcel.recycle();
        	        	return t;
        	        	}
                    parcel.recycle();
                }
             }
        } catch (Exception e) {
            Log.e("NotificationClassifier", e.toString());
        }
        return "";
    }
	
	
	/**
	 * Uses the same parcel walk as getTime but collects every "setText" value, trimmed, and every
	 * "setTime" value, formatted, in action order. Returns null without a content view. If an
	 * exception is thrown partway, it returns whatever strings were collected before the failure.
	 */
	public static List<String> getText(Notification notification) {
        RemoteViews contentView = notification.contentView;
        if (contentView == null) {
            contentView = notification.contentView;
        }
        if (contentView == null) {
            return null;
        }

        List<String> text = new ArrayList<String>();

        try {
            Field field = contentView.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(contentView);

            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);

                final int tag = parcel.readInt();
                if (tag != 2) {
                    // not the right class
                    parcel.recycle();
                    continue;
                }

                parcel.readInt();
                final String methodName = parcel.readString();

                if (methodName == null) {
                    parcel.recycle();
                    continue;
                } else {
        	        if (methodName.equals("setText")) {
        	        	parcel.readInt();
        	              		  // Reads the CharSequence argument directly from the parcel at
        	              		  // its current position, after the skipped int.
        	              		  CharSequence s = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                                   if (s != null) {
                                       String t = s.toString().trim();
                                       text.add(t);
                                   }
        	        	} else if (methodName.equals("setTime")) {
        	        	parcel.readInt();
        	        	String t = new SimpleDateFormat("h:mm a").format(new Date(parcel.readLong()));
        	        	text.add(t);
        	        	}
        	              	parcel.recycle();
                }
             }
        } catch (Exception e) {
             Log.e("NotificationClassifier", e.toString());
        }

        return text;
    }
	
	/**
	 * Starts the popup activity with the sender, content, thread id, pending intent and time as
	 * extras. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
	 */
	public static void popupMessageDialogTest(Context context,
		String from, String content, String address, 
		long thread_id, PendingIntent pendingIntent, String date) {
		Intent intent = new Intent();
	    intent.setClass(context, brimeTiaPopMessage.class);
	    intent.putExtra("subject", from);
	    intent.putExtra("address", address);
	    intent.putExtra("", from);
	    intent.putExtra("content", content);
	    intent.putExtra("threadid", thread_id);
	    intent.putExtra("notifyintent", pendingIntent);
	    intent.putExtra("notifytime", date);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    boolean close = true;
	    // If a popup is already in front it must close first; the new popup starts only when
	    // close() returns true.
	    if (brimeTiaPopMessage.isFront()) {
	        close = brimeTiaPopMessage.close();
	    }
	    if(close) {
	    	context.startActivity(intent);
	    }
	}
	
	/**
	 * Returns the second collected text only for the one package name hard-coded here and only
	 * when at least two texts exist. In every other case it returns "", which leaves the ticker
	 * empty so update falls back to choosing a text by position.
	 */
	private String getContent(List<String> texts, Notification notify, String pkg) {
		String facebookPkg = "com.facebook.orca";
		if(facebookPkg.equalsIgnoreCase(pkg) && texts.size() >= 2) {
			return texts.get(1);
		}
		return "";
	}
	
	/**
	 * Any text containing "%" counts as a progress update and resets mDownloadStart. The method
	 * returns true when the previous hit was under 5000 ms earlier. Example: hits at 0, 3000 and
	 * 9000 ms return false, true and false. Two "%" texts in one list return true on the second
	 * text.
	 */
	private boolean checkDownloadCase(List<String> texts) {
		for(int i = 0; i < texts.size(); i++) {
			if(texts.get(i).contains("%")) {
				long current = System.currentTimeMillis();
				long pre = mDownloadStart;
				if((current - pre) < 5000) {
					mDownloadStart = System.currentTimeMillis();
					return true;
				} else {
					mDownloadStart = System.currentTimeMillis();
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void update(final Notification notify, final CharSequence pkg) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The default is false, so only packages whose "<pkg>_alert" preference was explicitly
		// enabled are shown.
		if(sp.getBoolean(pkg + "_alert", false)) {
			List<String> texts = getText(notify);
    		String process = getProcessName(pkg.toString());
    		
    		// For the "system" process, or when there is no ticker text, the ticker is replaced by
    		// getContent's result, even if one was present. If the first text is empty or missing,
    		// the notification is dropped.
    		if(process.equalsIgnoreCase("system") || 
    				notify.tickerText == null || TextUtils.isEmpty(notify.tickerText)) {
    			if(texts != null && !texts.isEmpty() && texts.get(0).length() > 0) {
    				String content = getContent(texts, notify, pkg.toString());
    				notify.tickerText = content;
    			} else {
    				return;
    			}		
    		}
    		
    		// When the ticker is still empty, a text is chosen by list size: index 2 for four
    		// texts and index 1 for three. Any other size leaves the content empty.
    		if(texts != null && notify.tickerText.length() <= 0) {
    			if(texts.size() == 4) {
    				notify.tickerText = texts.get(2);
    			} else if(texts.size() == 3) {
    				notify.tickerText = texts.get(1);
    			}
    		}
    		
    		if(texts != null && checkDownloadCase(texts)) {
    			return;
    		}
    		
    		// The state is captured before showNotifyBar changes it, so the slide-down plays only
    		// when the bar was not already up. A follow-up notification just swaps the content in
    		// place.
    		boolean wasLive = mNotifyViewLive;
    		boolean showBanner = 
			SendingRingCb.getBooleanKey(mContext, "pref_key_banner_enable", false);
    		if (showBanner) {
    			showNotifyBar(true, pkg.toString());
    		}
			if(!wasLive && showBanner) {
				setupAnimation(mNotifyView, R.anim.slide_down, null);
			}
			
    		if(showBanner) {

    			Log.e("Time", (System.currentTimeMillis() - mLastAlertTime) + " content" + notify.tickerText);
    			// If the last alert was at least 4500 ms ago, the pending hide is replaced by one
    			// after 5000 ms (screen on) or 7500 ms (screen off). A quicker follow-up cancels
    			// pending hides and restarts a 7500 ms timer.
    			if((System.currentTimeMillis() - mLastAlertTime) >= 4500) {
    				if(mHandler != null) {
    					mHandler.removeCallbacks(mHideRunnable);
    					if(isScreenOn()) {
    						hideNotificationAlert(5000);
    					} else {
    						hideNotificationAlert(7500);
    					}
    				}
    			} else {
    				mHandler.removeCallbacks(mHideRunnable);
    				hideNotificationAlert(7500);
    			} 					

    		}
    		
    		TextView tvTitle = (TextView)mNotifyView.findViewById(R.id.ios_notify_title);
    		
    		if(tvTitle != null) {
    			String title = getAppTitle(pkg.toString());
    			tvTitle.setText(title);
    			// A tap sends the notification's content intent and then runs the hide right away.
    			// A null or cancelled intent ends up in the catch, and the banner stays until its
    			// timer fires.
    			tvTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("Notify", "click.....");
						try {
							notify.contentIntent.send();
							mHandler.removeCallbacks(mHideRunnable);
							mHandler.post(mHideRunnable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
    		}

    		TextView tvContent = (TextView)mNotifyView.findViewById(R.id.ios_notify_content);
    		if(tvContent != null) {
    			tvContent.setText(EmojiKeyboard.executeEmojiReplace(notify.tickerText));
    			tvContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("Notify", "click.....");
						try {
							notify.contentIntent.send();
							mHandler.removeCallbacks(mHideRunnable);
							mHandler.post(mHideRunnable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
    		}

    		// notify.icon is a resource id belonging to the posting package, so it is resolved
    		// through that package's context. Any failure leaves the icon already shown in place.
    		ImageView icon = (ImageView)mNotifyView.findViewById(R.id.ios_notify_icon);
    		try {
    			if(icon != null) {
    				Context packageContext =
    						mContext.createPackageContext(pkg.toString(), 0);
    				Drawable drawable =
    						packageContext.getResources().getDrawable(notify.icon);
    				if(drawable != null) {
    					icon.setImageDrawable(drawable);
    				}
    			}
    		} catch (Exception e) {
    		}
    		// The popup is on by default. It uses the first collected text as the sender and the
    		// time read back by getTime.
    		boolean dialog = SendingRingCb.getBooleanKey(mContext, "pref_key_popup_dialog_enable", true);
			if(dialog && texts != null && texts.size() > 0) {
    			String date = getTime(notify);
				popupMessageDialogTest(mNotifyView.getContext(),
					texts.get(0), notify.tickerText.toString(), "", 1000, 
					notify.contentIntent, date);
			}
			// Set only after a notification is fully handled, so dropped or throttled
			// notifications do not change the hide-delay choice.
			mLastAlertTime = System.currentTimeMillis();
		}
    	
    }

	/**
	 * Builds the container once. FLAG_NOT_FOCUSABLE lets key input go to the app underneath, and
	 * the in-screen and no-limits flags let the bar sit at the very top. TYPE_SYSTEM_ERROR needs
	 * overlay permission, and TRANSLUCENT lets the tinted background show through.
	 */
	private void initNotifyView() {
		if(mNotifyContainer == null) {
			mNotifyContainer = new FrameLayout(mContext);
			mNotifyView = LayoutInflater.from(mContext).inflate(R.layout.ios_notifybar, null);
			mNotifyView.setVisibility(View.VISIBLE);
			mNotifyContainer.addView(mNotifyView);
			
			int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		             | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		             | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			mNotifyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					 						LayoutParams.WRAP_CONTENT,
					 						LayoutParams.TYPE_SYSTEM_ERROR,
					 						flag,
		                                    PixelFormat.TRANSLUCENT);
			mNotifyParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
		}
	}
	
	/**
	 * Builds a second container, once, with the same inflated layout and the same window settings
	 * as initNotifyView.
	 */
	private void initBannerView() {
		if(mBannerContainer == null) {
			mBannerContainer = new FrameLayout(mContext);
			mBannerView = LayoutInflater.from(mContext).inflate(R.layout.ios_notifybar, null);
			mBannerView.setVisibility(View.VISIBLE);
			mBannerContainer.addView(mBannerView);
			
			int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		             | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		             | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			mBannerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					 						LayoutParams.WRAP_CONTENT,
					 						LayoutParams.TYPE_SYSTEM_ERROR,
					 						flag,
		                                    PixelFormat.TRANSLUCENT);
			mBannerParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
		}
	}
	
	/**
	 * Shows sample content in the same container used for real alerts and shares mNotifyViewLive
	 * with showNotifyBar, so the two never attach it twice. The iOS 7 theme preference chooses a
	 * tinted colour background; otherwise a drawable background with black text is used.
	 */
	public void showNotifyBannerTest(boolean show) {

		if(show) {
			if(!mNotifyViewLive) {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.addView(mNotifyContainer, mNotifyParams);

					String bk = sp.getString("pref_key_notifybar_bkcolor", "#c0000000");
					
				    // Keeps the preference colour's RGB and forces alpha to 224. The default
				    // "#c0000000" becomes 0xE0000000: black at about 88% opacity.
				    int color = Color.parseColor(bk);
				    int red = Color.red(color);
				    int green = Color.green(color);
				    int blue = Color.blue(color);
					int alpha = 224;
					int new_color = Color.argb(alpha,red, green, blue);
					boolean ios7Theme = SendingRingCb.getBooleanKey(mContext, "pref_key_conv_theme_ios7_enable", false);
					if(ios7Theme) {
						mNotifyView.setBackgroundColor(new_color);
					} else {
						mNotifyView.setBackgroundResource(R.drawable.banner_ios6_bk);
					}
					ImageView icon = (ImageView)mNotifyView.findViewById(R.id.ios_notify_icon);

					if(icon != null) {
						icon.setImageResource(R.drawable.notification);		
					}
					TextView tvContent = (TextView)mNotifyView.findViewById(R.id.ios_notify_content);
					if(tvContent != null) {
						String vv = "\ud83d\udc66\ud83d\ude04\ud83d\ude03\ud83d\ude00\ud83c\udf37\ud83c\udf3b\ud83c\udf39\ud83c\udf3aThis is only a test of banner.\n From Example Apps.";
						CharSequence s = EmojiKeyboard.executeEmojiReplace(vv);
						tvContent.setText(s);
						if(!ios7Theme) {
							tvContent.setTextColor(Color.BLACK);
						}
					}
					TextView tvTitle = (TextView)mNotifyView.findViewById(R.id.ios_notify_title);
					if(tvTitle != null) {
						tvTitle.setText("Notification");
						if(!ios7Theme) {
							tvTitle.setTextColor(Color.BLACK);
						}
					}
					mNotifyViewLive = true;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if(mNotifyViewLive && mNotifyContainer != null) {
				try {
					WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.removeView(mNotifyContainer);
					mNotifyViewLive = false;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Synchronized so concurrent show and hide calls cannot both pass the mNotifyViewLive check.
	 * Showing also requires "<packagename>_alert", which defaults to true here. The hide path does
	 * not read the package name, so the runnable passes null.
	 */
	public synchronized void showNotifyBar(boolean show, String packagename) {
		
		if(show) {
			if(!mNotifyViewLive) {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					if(sp.getBoolean(packagename + "_alert", true)) {
						WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
						mWindowManager.addView(mNotifyContainer, mNotifyParams);
						
						String bk = sp.getString("pref_key_notifybar_bkcolor", "#c0000000");
					    // The colour is derived as in showNotifyBannerTest: the preference's RGB
					    // with alpha forced to 224.
					    int color = Color.parseColor(bk);
					    int red = Color.red(color);
					    int green = Color.green(color);
					    int blue = Color.blue(color);
					
						int alpha = 224;
						int new_color = Color.argb(alpha,red, green, blue);
						mNotifyView.setBackgroundColor(new_color);
						mNotifyViewLive = true;
						Log.e("NotifyView", "show:" + packagename);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			} else {
				if(mNotifyViewLive && mNotifyContainer != null) {
					try {
							WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
							mWindowManager.removeView(mNotifyContainer);
							mNotifyViewLive = false;
							Log.e("NotifyView", "hide");
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
		}
	
	}
	
	/**
	 * Selects the 5000 ms hide delay when the screen is on and the 7500 ms delay when it is off.
	 */
	private boolean isScreenOn() {
		PowerManager powerManager =
				(PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}
}
