/*
 * Static helpers handle app-update prompts, analytics events, market links and a few Activity
 * dialogs. One update path uses the Umeng update agent and its listener; the other compares the
 * online config value "lastest_version" with the installed versionCode, then shows a dialog whose
 * OK button goes through rate() to open a market or browser page. The onEvent methods each build a
 * small string map, usually keyed by a cached device id, and send it to MobclickAgent under a
 * fixed event name. State shared across calls is the static androidId cache and a per-version
 * ignore flag in the default SharedPreferences.
 */
package com.privirix.notification.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.privirix.notification.R;
import com.privirix.notification.cb.ClickButtonCb;

import java.util.HashMap;

public class UpdateVersion {

    /**
     * The online version string is appended to this prefix, so the ignore flag is kept per
     * version: version "13" uses "pref_update_check_ignore_13", and a later "14" starts with no
     * flag, so the dialog appears again.
     */
    private static final String UPDATE_CHECK_IGNORE = "pref_update_check_ignore_";
    /**
     * Event ids passed to MobclickAgent.onEvent; each onEvent method below sends one of them.
     */
    private static final String SETING_CLICK = "settings_click";
    private static final String CLICK_SETTING_ITEM = "click_setting_item";
    private static final String ALERT_ENABLE = "alert_enable";
    private static final String CLICK_TREE = "click_christmas_tree";
    private static final String CLICK_SUGGEST = "click_suggest";
    private static final String CLICK_BUY_PRO = "click_buy_pro";
    private static final String BUY_PRO = "buy_pro";
    private static final String BUBBLE_CHANGE = "bubble_change";
    private static final String OPEN_EMOJI = "open_emoji_keyboard";
    private static final String POPUP_NEWS = "popup_news";
    private static final String NO_LICENSED = "no_licensed";
    private static final String POPUP_ALERT = "popup_license_alert";
    private static final String CHECK_LICENSE = "check_license";

    public static void checkUpdate(final Context context) {
        // Updates are checked on any network, and the agent's own popup is turned off, so the
        // listener alone decides whether a dialog or a toast appears.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        final UmengUpdateListener updateListener = new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // A status not listed here, such as 1, matches no case and gives the user no
                // feedback.
                switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                    break;
                case 2: // none wifi
                    Toast.makeText(context, "No wifi!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3: // time out
                    Toast.makeText(context, "Timeout!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
        };
        // The listener is registered before update() starts the check, so the check's result
        // reaches it.
        UmengUpdateAgent.setUpdateListener(updateListener);
        UmengUpdateAgent.update(context);
    }

    /**
     * Filled by the first lookup that returns a value; while it stays null, every call tries the
     * lookup again.
     */
    private static String androidId = null;

    public static String getAndroidIdString(Context context) {
        if (androidId == null) {
            try {
                // If this throws, androidId stays null, and the event maps below then carry null
                // as their "userid" value, which HashMap accepts.
                androidId = android.provider.Settings.System.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

            }
        }
        return androidId;
    }

    public static void onEventAlertEnable(Context context, String item) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        // A null item is sent as an empty status, so this event is always recorded.
        map_data.put("status", item == null ? "" : item);
        MobclickAgent.onEvent(context, ALERT_ENABLE, map_data);
    }

    public static void onEventSettingsClick(Context context, String item) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        // Unlike the alert event, a null item sends nothing at all.
        if (item != null) {
            map_data.put("item", item);
            MobclickAgent.onEvent(context, SETING_CLICK, map_data);
        }
    }

    public static void onEventClickTree(Context context) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        // Every event from here on tags the device with the same cached id under "userid".
        map_data.put("userid", getAndroidIdString(context));
        MobclickAgent.onEvent(context, CLICK_TREE, map_data);
    }

    public static void onEventClickSuggest(Context context, String status) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        // The status is stored as given, null included.
        map_data.put("status", status);
        MobclickAgent.onEvent(context, CLICK_SUGGEST, map_data);
    }

    public static void onEventClickBuyPro(Context context, String status) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        map_data.put("status", status);
        MobclickAgent.onEvent(context, CLICK_BUY_PRO, map_data);
    }

    public static void onEventBuyPro(Context context, String status) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        map_data.put("status", status);
        MobclickAgent.onEvent(context, BUY_PRO, map_data);
    }

    public static void onEventChangeBubble(Context context, String type) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        map_data.put("status", type);
        MobclickAgent.onEvent(context, BUBBLE_CHANGE, map_data);
    }

    public static void onEventOpenEmoji(Context context, String where) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        map_data.put("status", where);
        MobclickAgent.onEvent(context, OPEN_EMOJI, map_data);
    }

    public static void onEventNotlicense(Context context) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        MobclickAgent.onEvent(context, NO_LICENSED, map_data);
    }

    public static void onEventPopupAlert(Context context) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        MobclickAgent.onEvent(context, POPUP_ALERT, map_data);
    }

    public static void onEventPopupNews(Context context) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        MobclickAgent.onEvent(context, POPUP_NEWS, map_data);
    }

    public static void onEventCheckLicense(Context context, String status) {
        HashMap<String, String> map_data = new HashMap<String, String>();
        map_data.put("userid", getAndroidIdString(context));
        map_data.put("status", status);
        MobclickAgent.onEvent(context, CHECK_LICENSE, map_data);
    }

    private static void rateBrowser(Context context) {
        // Default web page for the app, built from the package name.
        Uri uri = Uri.parse("http://market.android.com/details?id="
                + context.getPackageName()); // 跳转到应用页面
        final String http_url = MobclickAgent.getConfigParams(context,
                "lastest_http");
        // An online "lastest_http" value replaces the default unless it is null, empty or the
        // literal text "null" in any case.
        if (!TextUtils.isEmpty(http_url)
                && !http_url.equalsIgnoreCase("null")) {
            uri = Uri.parse(http_url);
        }
        // ACTION_VIEW lets a browser or store app handle the http URI.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(uri);
        context.startActivity(goToMarket);
    }

    private static void rateMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName()); // 跳转到应用页面

        final String new_url = MobclickAgent.getConfigParams(context,
                "lastest_url");
        // "lastest_url" overrides it under the same rule as the browser path: null, empty or
        // "null" keeps the default.
        if (!TextUtils.isEmpty(new_url) && !new_url.equalsIgnoreCase("null")) {
            uri = Uri.parse(new_url);
        }
        Intent goToMarket = new Intent();
        goToMarket.setData(uri);
        context.startActivity(goToMarket);
    }

    public static void rate(Context context) {
        // A failure to start the activity, such as ActivityNotFoundException, is only printed; the
        // user sees nothing.
        try {
            if (checkGooglePlay(context)) {
                rateMarket(context);
            } else {
                rateBrowser(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkGooglePlay(Context context) {
        Context google_context = null;
        try {
            // createPackageContext throws NameNotFoundException when com.android.vending is not
            // installed, leaving the context null so the method returns false.
            google_context = context.createPackageContext(
                    "com.android.vending", Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return google_context != null;
    }

    public static void checkUpdateWhenStart(final Context context) {
        // Non-forced check: the user hears nothing unless a newer version is found.
        checkUpdateStart(context, false);
    }

    public static int getAppVersionCode(Context context) {
        // Stays 0 if the package lookup fails, so any positive online code then counts as newer.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * Trace with installed code 12: online "13" shows the dialog; "12" shows a toast only when
     * isForce is true; "11" shows nothing in either mode.
     */
    public static void checkUpdateStart(final Context context, boolean isForce) {
        try {
            int app_version_code = getAppVersionCode(context);
            String lastest_version_code = MobclickAgent.getConfigParams(
                    context, "lastest_version");
            // The online "lastest_version" must be a plain integer version code. A value such as
            // "1.2" throws NumberFormatException, which the catch below swallows, so neither a
            // dialog nor a toast appears.
            // An empty value means there is no online version to compare, and only a forced check
            // reports that.
            if (lastest_version_code.length() > 0) {
                int onlinecode = Integer.parseInt(lastest_version_code);
                if (onlinecode > app_version_code) {
                    // isForce is passed on so that a forced check skips the per-version ignore
                    // flag.
                    showUpdateDialog(context, isForce);
                } else if (onlinecode == app_version_code) {
                    if (isForce) {
                        Toast.makeText(context, "Already the latest version!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (isForce) {
                    // The empty online value is reported as a timeout, the same text as the Umeng
                    // timeout case above.
                    Toast.makeText(context, "Timeout!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showUpdateDialog(final Context context, boolean forceupdate) {
        // The editor is captured by the checkbox listener below and is written from there.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        // Reads the same online key that checkUpdateStart compared, so the ignore key matches the
        // version that triggered the dialog.
        final String version = MobclickAgent.getConfigParams(context,
                "lastest_version");
        String message = MobclickAgent.getConfigParams(context,
                "lastest_desc");
        // The dialog shows when this version has no ignore flag or the call is forced; a user who
        // ticked ignore for "13" is not prompted by start-up checks until the online version
        // changes.
        if (!sp.getBoolean(UPDATE_CHECK_IGNORE
                + version, false) || forceupdate) {
            int line_layout = R.layout.update_layout;
            // Any non-Activity context gets no dialog, because the layout is inflated through the
            // Activity's inflater.
            if (context instanceof Activity) {
                View line = ((Activity) context).getLayoutInflater()
                        .inflate(line_layout, null);
                // An empty description keeps whatever text the layout defines for the tip.
                if (message.length() > 0) {
                    TextView text = (TextView) line
                            .findViewById(R.id.update_tip_info);
                    if (text != null) {
                        text.setText(message);
                    }
                }
                CheckBox cb = (CheckBox) line
                        .findViewById(R.id.update_ignore);
                if (cb != null) {
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // Unticking writes false, so prompts resume for this version; commit()
                            // writes the flag synchronously.
                            editor.putBoolean(UPDATE_CHECK_IGNORE
                                    + version, isChecked);
                            editor.commit();
                        }
                    });
                }
                new AlertDialog.Builder(context)
                        .setTitle("Found new update!")
                        .setView(line)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // OK opens the app's market or web page through rate();
                                        // the update itself happens there.
                                        getUpdate(context);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        }
    }

    private static void getUpdate(Context context) {
        rate(context);
    }

    /**
     * Any exception while building or showing the toast, such as an unknown resource id, is
     * swallowed.
     */
    public static void showTipNow(final Context context, int resId) {
        try {
            Toast tm = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            tm.show();
        } catch (Exception e) {

        }
    }

    public static void showBuyDialog(final Context context) {
        // Uses the update layout with different text, and hides its ignore checkbox because no
        // per-version flag applies here.
        int line_layout = R.layout.update_layout;
        if (context instanceof Activity) {
            View line = ((Activity) context).getLayoutInflater().inflate(
                    line_layout, null);
            TextView text = (TextView) line
                    .findViewById(R.id.update_tip_info);
            if (text != null) {
                text.setText(R.string.pref_summary_five_pro);
            }
            CheckBox cb = (CheckBox) line.findViewById(R.id.update_ignore);
            cb.setVisibility(View.GONE);
            new AlertDialog.Builder(context)
                    .setTitle("Buy pro version!")
                    .setView(line)
                    .setPositiveButton("Buy Pro",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The cast holds because of the instanceof check above; the
                                    // purchase is passed to InappBuy's singleton along with the
                                    // hosting Activity.
                                    InappBuy.getInstance(context).onUpgradeAppButtonClicked(
                                            (Activity) context);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    public static void showAlertEnableDialog(final Context context) {
        // Same layout reuse as the buy dialog, with the accessibility prompt text.
        int line_layout = R.layout.update_layout;
        if (context instanceof Activity) {
            View line = ((Activity) context).getLayoutInflater().inflate(
                    line_layout, null);
            TextView text = (TextView) line
                    .findViewById(R.id.update_tip_info);
            if (text != null) {
                text.setText(R.string.accessibility_text);
            }
            CheckBox cb = (CheckBox) line.findViewById(R.id.update_ignore);
            cb.setVisibility(View.GONE);
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.accessibility_title))
                    .setView(line)
                    .setPositiveButton(context.getString(R.string.accessibility_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ClickButtonCb.isAccessibilityEnable(context);
                                    // Opens the system accessibility settings screen, where the
                                    // user turns the service on.
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                    context.startActivity(intent);
                                }
                            }).setNegativeButton(context.getString(R.string.accessibility_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    public static String getOnlineKeyValue(Context context, String key) {
        // Asks for a refresh of the online parameters before reading the key, while the other
        // methods here read without refreshing and get whatever values were last loaded.
        MobclickAgent.updateOnlineConfig(context);
        return MobclickAgent.getConfigParams(context, key);
    }

}
