/*
 * Builds the notification settings screen and decides whether the user counts as a pro buyer,
 * which chooses the setting lists shown and whether a banner ad appears. onCreate registers in-app
 * billing listeners that store each query result in the BUY_CHECK preference. buyTest later ORs
 * the live billing status, that preference and a marker file holding this device's android id, and
 * writes the marker when any of them is true. setupViews builds the setting lists after a 200 ms
 * delay, and those lists also depend on buyTest. The public static helpers cover running tasks,
 * resource lookup, a text-input preference dialog and plain file I/O.
 */
package com.privirix.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.common.inbuymodule.bill.IabHelper;
import com.brimetia.iosmodule.IosmoduleListContainer;
import com.brimetia.iosmodule.SettingsController;
import com.umeng.analytics.MobclickAgent;
import com.privirix.notification.cb.SendingRingCb;
import com.privirix.notification.cb.ShowChoiceListCb;
import com.privirix.notification.util.InappBuy;
import com.privirix.notification.util.UpdateVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;

public class MessageSettingActivity extends IosCommonSettingActivity {

    public final static String MESSAGE_VIBRATE_ENABLE = "pref_key_vibrate_enable";
    public final static String MESSAGE_SOUND_ENABLE = "pref_key_sound_enable";
    public final static String MESSAGE_BANNER_ENABLE = "pref_key_banner_enable";
    public final static String MESSAGE_POPUP_DIALOG_ENABLE = "pref_key_popup_dialog_enable";
    public final static String MESSAGE_PRIVATE_CONTENT_MODE = "pref_key_private_content_enable";
    public final static String MESSAGE_SEND_SIGNATURE = "pref_key_signature_content";
    public final static String MESSAGE_SMS_SIGNATURE = "pref_key_signature_sms_enable";
    public final static String MESSAGE_POPUP_MESSAGETIME = "pref_key_message_popup_time";
    public final static String MESSAGE_POPUPDIALOG_SIZE = "pref_key_message_popupdialog_size";
    public final static String MESSAGE_AUTO_POPUP = "pref_key_auto_pop_message";

    public final static String MESSAGE_AUTO_BRIGHT = "pref_auto_screen_on_key";
    public final static String MESSAGE_AUTO_UNLOCK = "pref_auto_screen_unlock_key";

    public final static String MESSAGE_CONV_WP8_THEME = "pref_key_conv_theme_wp8_enable";
    public final static String MESSAGE_CONV_IOS7_THEME = "pref_key_conv_theme_ios7_enable";

    /**
     * Preference key caching the last billing query result; written by the listeners in onCreate
     * and read again by onCreate and buyTest.
     */
    public static String BUY_CHECK = "pref_key_buypro";
    private final static String TAG = "InappBuy";
    private static IosmoduleListContainer[] mListCache = null;

    // Marker file holding the android id of a device that has already bought pro
    private static String CHECKFILE = "/sdcard/.notificaiton_check.log";

    /**
     * Android id cached by getAndroidIdString after the first non-null lookup; being static, it is
     * shared by every instance in the process.
     */
    private static String androidId = null;

    private Handler mHandler = new Handler();
    /**
     * Set after the first billing query finishes, so the delayed post in the finished listener is
     * scheduled only for that first result.
     */
    private boolean mFinished = false;
    /**
     * Set to true when billing is already active or a purchase is cached, which is the branch that
     * registers no buy listener.
     */
    private boolean noBillcheck = false;

    /**
     * Banner created on the first loadAdView call and kept; later calls detach it from its old
     * parent before adding it again.
     */
    private com.google.android.gms.ads.AdView mAdView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SendingRingCb.initDefaultValue(this);
        ShowChoiceListCb.initDefaultValue(this);
        // Refreshes the Umeng online parameters that initbuyView and initNobuyView later read
        // through getConfigParams.
        MobclickAgent.updateOnlineConfig(this);

        // Any exception from billing setup is swallowed so the screen still opens, and the ad
        // decision below runs either way.
        try {
            noBillcheck = false;
            boolean vv = SendingRingCb.getBooleanKey(this, BUY_CHECK, false);

          // Known buyers (billing active or flag cached) get only a finished listener that
          // refreshes the cache. Everyone else gets a buy listener and a finished listener, both
          // registered before billing starts.
          if(InappBuy.getInstance(this).isActive() || vv){
            noBillcheck = true;
            // Cached as bought but billing not yet active: start billing and overwrite the flag
            // with whatever the query reports, so a false result clears it.
            if(!InappBuy.getInstance(this).isActive()){
                InappBuy.getInstance(this).onInAppBilling();
                InappBuy.getInstance(this).setFinishedListener( new InappBuy.OnQueryFinishedListener() {
                    public void onFinished(boolean v){
                            SendingRingCb.saveBooleanKey(MessageSettingActivity.this, BUY_CHECK, v);
                    }
                });
           }
          }else {
                    InappBuy.getInstance(this).setBuyListener(
                         new InappBuy.OnQueryFinishedListener() {
                              public void onFinished(boolean v) {
                              	// Analytics receives the purchase outcome as the text "true" or
                              	// "false".
                              	String status = "false";
                              	if(v){
                              		status = "true";
                              	}
                                  UpdateVersion.onEventBuyPro(MessageSettingActivity.this, status);
                                   // Restarting the activity rebuilds the lists, and
                                   // initSettingItems then sees buyTest true and adds the pro
                                   // variant of the alert list.
                                   if (v) {
                                          // reload preference list
                                          finish();
                                          Intent intent = new Intent(MessageSettingActivity.this, MessageSettingActivity.class);
                                          startActivityIfNeeded(intent, -1);
                                  }
                              }
                         });
                  //在线检测
                    InappBuy.getInstance(MessageSettingActivity.this).setFinishedListener(
                        new InappBuy.OnQueryFinishedListener(){
                             public void onFinished(boolean v){
                               if(!mFinished){
                                mHandler.postDelayed(new Runnable () {
                                     public void run() {
                                          if (!v) {
                                          }
                                    }},500);
                               }

                               // Every result, true or false, overwrites the cached flag, and
                               // mFinished keeps later results from scheduling the delayed task.
                               SendingRingCb.saveBooleanKey(MessageSettingActivity.this, BUY_CHECK, v);
                               mFinished = true;
                             }
                    });
               // Started only after both listeners are set, so neither callback is missing when
               // the query returns.
               InappBuy.getInstance(this).onInAppBilling();
          }
        }catch(Exception e){
        }

     //has bought
        boolean vv = buyTest(this, false);
        // buyTest runs without a toast; false loads the banner and true hides the ad container.
        if(!vv){
        	loadAdView(this);
        }else {
        	hideAds();
        }
    }

    /**
     * Hides the whole mainLayout container that loadAdView adds the banner to; does nothing if the
     * layout is not in the view tree.
     */
    private void hideAds(){
    	RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
        if(layout != null){
        	layout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the buy-pro entry, whose description is the online value buy_pro_desc, or the local
     * summary string when that value is empty or missing.
     */
    private void initNobuyView() {
        String adver = MobclickAgent.getConfigParams( this, "buy_pro_desc" );
        if(TextUtils.isEmpty(adver)){
            adver = getString(R.string.pref_summary_buy_pro_ad);
        }

        SettingsController controller = getController();
        IosmoduleListContainer item = addSettingItemWithDesc(
                controller, R.array.statusbar_notify_popup_pro,
                adver);
        item.setDescriptionColor(Color.BLUE);
    }

    /**
     * With clear set, the description comes from the online pro_desc instead of buy_pro_desc; an
     * empty value falls back to pref_summary_pro either way. initSettingItems passes false.
     */
    private void initbuyView(boolean clear){
        String adver = MobclickAgent.getConfigParams( this, "buy_pro_desc" );
        if(clear){
            adver = MobclickAgent.getConfigParams( this, "pro_desc" );
        }
        if(TextUtils.isEmpty(adver)){
            adver = getString(R.string.pref_summary_pro);
        }

        SettingsController controller = getController();
        IosmoduleListContainer item = addSettingItemWithDesc(
                controller, R.array.statusbar_notify_popup,
                adver);
        item.setDescriptionColor(Color.BLUE);
    }

    /**
     * Checks the task below this activity, passing this activity's own package and canonical class
     * name so getBelow skips it.
     */
    public static boolean isBelow(Activity activity, String topPkg, String topCls) {
        return isBelow(activity, activity.getPackageName(), activity
                .getClass().getCanonicalName(), topPkg, topCls);
    }

    public static boolean isBelow(Context context, String clsPkg, String cls,
            String topPkg, String topCls) {
        ComponentName below = getBelow(context, clsPkg, cls);

        // A match on either the package or the class name is enough; a null result from getBelow
        // gives false.
        return below != null
                && (topPkg.equals(below.getPackageName()) || topCls.equals(below.getClassName()));
    }

    /**
     * Takes the top activities of at most the two most recent tasks and returns the first that is
     * not the given package and class, or null when every one matches. For example, with tasks
     * [this screen, B], the first matches and is dropped, so B is returned.
     */
    public static ComponentName getBelow(Context context, String clsPkg,
            String cls) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        Iterator<ActivityManager.RunningTaskInfo> iter = activityManager
                .getRunningTasks(2).iterator();
        ComponentName result = null;

        while (iter.hasNext()) {
            result = iter.next().topActivity;
            // A difference in either field counts as another activity, so the same package with a
            // different class is returned.
            if ((!result.getPackageName().equals(clsPkg))
                    || (!result.getClassName().equals(cls))) {
                break;
            }
            result = null;
        }
        return result;
    }
    /**
     * Returns the top activity of the most recent task without skipping anything, or null when
     * there is no task; clsPkg and cls do not affect the result.
     */
    public static ComponentName getBelowPkg(Context context, String clsPkg,
            String cls) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        Iterator<ActivityManager.RunningTaskInfo> iter = activityManager
                .getRunningTasks(2).iterator();
        ComponentName result = null;

        if (iter.hasNext()) {
            result = iter.next().topActivity;
        }
        return result;
    }

    public void isILauncherBelow() {
    }

    @Override
    protected boolean isShowStatusBar() {
        return false;
    }

    /**
     * Adds sections in this order: alert, extra, banner, then the pro description entry.
     */
    private void initSettingItems(){
        SettingsController controller = getController();
        // A null alert list means the controller's data is not loaded, so the static reload runs
        // and the controller is fetched again.
        if (controller.getSettingInfoList(R.array.statusbar_notify_alert) == null) {
            SettingsController.reload();
            controller = getController();
        }
        // Buyers get the pro variant of the alert list; everyone else gets the regular array.
        if( buyTest(MessageSettingActivity.this, false) ){
            addSettingItem(controller, R.array.statusbar_notify_alert_pro,
                    getString(R.string.pref_notify_alert_desc));
         }else{
            addSettingItem(controller, R.array.statusbar_notify_alert,
                       getString(R.string.pref_notify_alert_desc));
         }

         addSettingItem(
                controller, R.array.statusbar_notify_extra,
                "");

         addSettingItem(
                controller, R.array.statusbar_notify_banner,
                "");
         initbuyView(false);
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.preferences_title);
        // Items are added 200 ms later through a handler on the calling thread, not directly
        // inside setupViews.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                initSettingItems();
            }
        }, 200);

    }


    /**
     * Looks up a resource by name and type in this app's package; getIdentifier returns 0 when no
     * such resource exists.
     */
    public static int getLocalResourceId(Context mContext,
            String resourceType, String resourceName) {
        Resources mResources = mContext.getResources();
        int mResourceId = mResources.getIdentifier(resourceName, resourceType,
                mContext.getPackageName());
        return mResourceId;
    }

    /**
     * Same lookup as getLocalResourceId; an unknown name gives id 0, and getString then throws
     * Resources.NotFoundException.
     */
    public static String getLocalResourceString(Context mContext,
            String resourceType, String resourceName) {
        Resources mResources = mContext.getResources();
        int mResourceId = mResources.getIdentifier(resourceName, resourceType,
                mContext.getPackageName());
        return mContext.getString(mResourceId);
    }

    /**
     * Returns the network country code from TelephonyManager, or the initial "" when no telephony
     * service is available.
     */
    public static String getCountryIso(Context context) {
        String iso = "";
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(phone!=null) {
            iso = phone.getNetworkCountryIso();
        }
        return iso;

    }


    /**
     * Shows an edit box filled with the string preference key, or default_value when unset, and
     * returns the dialog already shown. OK stores the text and toasts it when it is non-empty,
     * Reset stores an empty string, and Cancel changes nothing.
     */
    public static Dialog showInputStringDialog(final Context context,
            String dialogTitle, final String key, String default_value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final EditText editText = new EditText(context);
        String nowValue = prefs.getString(key, default_value);
        editText.setText(nowValue);
        // Places the cursor after the current value.
        editText.setSelection(nowValue.length());
        Dialog d = new AlertDialog.Builder(context).setTitle(dialogTitle)
                .setView(editText)
                .setPositiveButton("OK",
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(key,
                                        editText.getText().toString());
                                editor.commit();
                                if (editText.getText().length() > 0)
                                    Toast.makeText(context, editText.getText(),
                                            1000).show();
                            }
                        }).setNegativeButton("Reset",
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(key,
                                        "");
                                editor.commit();
                                dialog.dismiss();
                            }
                        }).setNeutralButton("Cancel",
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        d.show();
        return d;
    }
    /**
     * When the GPS provider is already on, it only toasts and returns; otherwise it prompts the
     * user and opens the system security settings screen.
     */
    private void openGPSSettings() {
        LocationManager alm = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE );
        if ( alm.isProviderEnabled( android.location.LocationManager.GPS_PROVIDER)  )
        {
            Toast.makeText(this, "GPS is already on", Toast.LENGTH_SHORT).show();
            return;
        }
        else{
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
        }

        Intent myIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        this.startActivity(myIntent);

    }


     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first, and only results it does not handle reach the
        // superclass; with no helper, neither is called.
        Log.e(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        IabHelper mHelper = InappBuy.getInstance(this).getHelper();
        if(mHelper != null){
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
                 }
        }
     }

     /**
      * Reads the whole file in one read sized by available() and decodes it with the platform
      * default charset. An exception or a read of zero bytes, for example from an empty file,
      * returns an empty string.
      */
     private static String readSDFile(Context context, String fileName) {
        try {
        InputStream inStream = new FileInputStream(fileName);
        int bytes = inStream.available();
            byte [] readBytes = new byte[bytes];

            int readCount = inStream.read(readBytes);
            if(readCount > 0) {
                    String readString = new String (readBytes);
                    return readString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Replaces the file's contents with the string's default-charset bytes; any failure is printed
     * and otherwise ignored.
     */
    public static void writeSDFile(String filename, String outputstring) {

       try {
            FileOutputStream outStream = new FileOutputStream(filename);

            byte [] writeBytes = outputstring.getBytes();
            outStream.write(writeBytes);
            outStream.close();
       } catch (Exception e) {
             e.printStackTrace();
       }
    }

     /**
      * Returns the cached id once it is non-null; otherwise it queries ANDROID_ID and caches the
      * answer, so a failed or null lookup is tried again on the next call.
      */
     public static String getAndroidIdString(Context context) {
        if (androidId != null) {
            return androidId;
        }

            try {
               androidId = android.provider.Settings.System.getString(context.getContentResolver(),
                           android.provider.Settings.Secure.ANDROID_ID);
                  return androidId;
        } catch (Exception e) {
        }

        return androidId;
    }

    /**
     * True when the marker file's text equals this device's id, ignoring case; a missing or
     * unreadable file reads as empty, and a null id never matches.
     */
    public static boolean checkUserLog(Context context) {
        String id = getAndroidIdString(context);
        String log = readSDFile(context, CHECKFILE);
        return log.equalsIgnoreCase(id);
    }

  /**
   * Any exception while checking is treated as the file being absent.
   */
  private static boolean isFileExist(String fileName) {
        boolean isFileExist = false;

        try {
            File v = new File(fileName);
            if( v.exists() ){
                isFileExist = true;
            }
        } catch (Exception e) {
        }
        return isFileExist;
    }

    /**
     * Writes the id only when no marker file exists yet, so an existing file, even one holding
     * another id, is left unchanged.
     */
    public static void writeOldUser(Context context) {
        String id = getAndroidIdString(context);
        if(!isFileExist(CHECKFILE)) {
            writeSDFile(CHECKFILE, id);
        }
    }

    /**
     * Fills the id cache, then compares the id with the marker file through checkUserLog.
     */
    public static boolean checkOldUser(Context context) {
        getAndroidIdString(context);
        return checkUserLog(context);
    }

    /**
     * Counts as bought when the live billing status, the cached BUY_CHECK flag or a marker file
     * matching this device is true. Any of these writes the marker if it is absent, so later
     * checks still pass through the marker if the preference is cleared. With tip set and none
     * true, a toast asks the user to buy first.
     */
    public static boolean buyTest(Context context, boolean tip) {
        boolean status = InappBuy.getInstance(context).getStatus();
        boolean vv = SendingRingCb.getBooleanKey(context, BUY_CHECK, false);
        vv |= checkOldUser(context);

        if( !status && !vv && tip ){
             Toast.makeText(context, "Sorry, pls buy pro version first!",
                                                        1000).show();
        }

        if (status | vv) {
                        writeOldUser(context);
        }
        return status | vv;
    }

    @Override
     protected void onDestroy(){
        super.onDestroy();
         InappBuy.getInstance(this).dispose();
    }

    /**
     * The online value publish-allow equal to "false", in any case, hides the ad container; any
     * other value shows a banner.
     */
    private void loadAdView(Context context) {
        String admobEnable = UpdateVersion.getOnlineKeyValue(context, "publish-allow");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
        if (admobEnable.equalsIgnoreCase("false")) {
        	layout.setVisibility(View.GONE);
        } else {
        	// Reuse path: clears the old parent's children to detach the cached view, then adds it
        	// again and requests a fresh ad.
        	if(mAdView != null) {
        		if(mAdView.getParent() != null) {
        			((ViewGroup)mAdView.getParent()).removeAllViews();
        		}

            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            	layout.addView(mAdView, params);
            	 // Initiate a generic request to load it with an ad.
                mAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        	} else {
        		mAdView = new com.google.android.gms.ads.AdView(context);
        		// The ad unit id comes from the online key publish-adsid, with a built-in fallback
        		// when it is empty or missing.
        		String id = UpdateVersion.getOnlineKeyValue(context, "publish-adsid");
        		if (!TextUtils.isEmpty(id) && id.length() > 0) {
                    mAdView.setAdUnitId(id);
                } else {
                	mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                }

        		mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

                mAdView.setAdListener(new ToastAdListener(context));

        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    	                RelativeLayout.LayoutParams.FILL_PARENT,
    	                RelativeLayout.LayoutParams.WRAP_CONTENT);
    	        	layout.addView(mAdView, params);

    	        	// Initiate a generic request to load it with an ad.
    	        	mAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        	}

        }
    }
}
