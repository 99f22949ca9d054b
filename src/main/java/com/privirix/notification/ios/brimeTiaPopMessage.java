/*
 * Shows incoming message notifications as a paged popup dialog on a transparent activity window.
 * The first intent, in onCreate, builds the dialog through showPopupPages. Each later intent, in
 * onNewIntent, appends one more page through addPopupPage. Every accepted intent becomes a
 * PopupInfo in mPopupList and one child view of mScrollLayout, added in that order, so list index
 * i and page i describe the same message. The reply button and closePopup rely on that by removing
 * or clearing both together. Styling for the iOS7 and WP8 looks is applied to the dialog frame
 * once and to each page as it is added, driven by shared preferences.
 */
package com.privirix.notification.ios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brimetia.inputmethod.ios7.emoji.EmojiKeyboard;
import com.brimetia.inputmethod.ios7.emoji.EmojiParser;
import com.brimetia.inputmethod.ios7.emoji.PageControlView;
import com.brimetia.inputmethod.ios7.emoji.ScrollLayout;
import com.umeng.analytics.MobclickAgent;
import com.privirix.notification.FloatingService;
import com.privirix.notification.MessageSettingActivity;
import com.privirix.notification.R;
import com.privirix.notification.ToastAdListener;
import com.privirix.notification.cb.SendingRingCb;
import com.privirix.notification.notify.BannerViewCenter;
import com.privirix.notification.util.UpdateVersion;
import com.privirix.notification.util.utils;

import java.util.ArrayList;
import java.util.Date;

public class brimeTiaPopMessage extends Activity {
    public static final String TAG = "brimeTiaPopMessage";
    /**
     * Set true when initView accepts an intent and false in onDestroy; other code reads it through
     * isFront().
     */
    private static boolean mIsFront = false;
    /**
     * The static ones are shared by every instance of this activity. onDestroy resets
     * mIsFront and mInstance, and onStop resets mPopupDialog.
     */
    private static Activity mInstance = null;
    private static Dialog mPopupDialog = null;
    private AdView mAdView = null;
    /**
     * Reset to true in every onCreate; onPause reads it before calling reenableLock.
     */
    private static boolean mAutoLock = true;
    BannerViewCenter mAdBanner = null;
    private String mAddress;

    /**
     * Both come from the most recent accepted intent and are overwritten by each new one; a
     * missing "threadid" extra yields 0.
     */
    private long mThreadId;
    private Uri mThreadUri;
    
    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException; the
     * value is the raw pixel width from the application's display metrics.
     */
    public static int getScreenWidth(Context context){  
        DisplayMetrics dm = ((Activity)context).getApplicationContext().getResources().getDisplayMetrics();  
        return dm.widthPixels;  
    }  
    
    public static int getScreenHeight(Context context) {  
        DisplayMetrics dm = ((Activity)context).getApplicationContext().getResources().getDisplayMetrics();  
        return dm.heightPixels;  
    }
    
    private ScrollLayout mScrollLayout = null;
    private PageControlView mPageScroll = null;
    private View mParentContainer = null;
    private EditText mReplyEdit = null;
    private boolean mMmsType = false;
    
    /**
     * Hides the ad area only when the online value equals "false", ignoring case; any other value
     * loads a fresh ad request into the adView.
     */
    private void loadAdView(View contentView) {
        String allow = UpdateVersion.getOnlineKeyValue(this,
                "publish-allow-popup");
        View mainLayout = contentView.findViewById(R.id.mainLayout);
        if (allow.equalsIgnoreCase("false")) {
            mainLayout.setVisibility(View.GONE);
        } else {
            mAdView = (AdView)contentView.findViewById(R.id.adView);
            mAdView.setAdListener(new ToastAdListener(this));
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Transparent window with no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_message_layout);
        getWindow().getDecorView().setBackgroundColor(0);  
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        mAutoLock = true;
        // create=true builds the dialog; every later intent goes through onNewIntent with
        // create=false.
        initView(true, getIntent());

        // The FloatingService is started here when buyTest is false and stopped again in onPause
        // under the same condition.
        if (!MessageSettingActivity.buyTest(this, false)) {
            startAd();
        } else {
            stopAd();
        }
    }  
    
    private void startAd() {
        Intent intent = new Intent(this, FloatingService.class);
        startService(intent);
    }
    
    private void stopAd() {
        Intent intent = new Intent(this, FloatingService.class);
        stopService(intent);
    }
    
    private void initLock(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enable = prefs.getBoolean("pref_auto_screen_unlock_key", false);
    }
    
    private void checkReminder(Context context, boolean popup) {
    }
    
    /**
     * Turns one intent's extras into a PopupInfo plus a page, either in a new dialog (create) or
     * in the existing pager.
     */
    private void initView(boolean create, Intent intent) {
        String title = intent.getStringExtra("subject");  
        String content = intent.getStringExtra("content");  
        // Once 10 popups are queued, further intents are dropped entirely: no page, no sound and
        // no state update.
        if (mPopupList.size() < 10) {
            initLock(this);
            mIsFront = true;
            
            mInstance = this;
            mThreadId = intent.getLongExtra("threadid", 0);    
            mThreadUri = intent.getData();
            
            mAddress = intent.getStringExtra("address");
            String type = intent.getStringExtra("mmstype");
            PendingIntent pintent = (PendingIntent) intent.getParcelableExtra("notifyintent");
            String time = intent.getStringExtra("notifytime");
            // Only a non-empty "mmstype" extra equal to "mms", ignoring case, marks the message as
            // MMS; null or empty means plain text.
            if (!TextUtils.isEmpty(type) && (type.equalsIgnoreCase("mms"))) {
                mMmsType = true;
            } else {
                mMmsType = false;
            }
            
            boolean privatecontent = SendingRingCb.getBooleanKey(this, 
                    "pref_key_private_content_enable", false);
            // The body is replaced before the PopupInfo is built, so both the page and the stored
            // content carry the placeholder text; the title is left as sent.
            if (privatecontent) {
                content = this.getString(R.string.pref_title_private_content);
            }
            // The entry is appended before its page view is added, which keeps the list index
            // aligned with the pager index that the reply button reads.
            PopupInfo info = new PopupInfo(mMmsType, mThreadUri, mThreadId, mAddress, content, pintent, time);
            Log.e(TAG, "*** new add: popup content:" + content + " threadid:"+ mThreadId + " mAddress:" + mAddress);
            mPopupList.add(info);
            try {
                // Emoji tables are loaded lazily, on the first popup that finds no parser
                // instance.
                if (EmojiParser.getInstance() == null) {
                    EmojiKeyboard.initAllEmoji(this);
                }
                
                if (create) {
                    // mPopupDialog is assigned before the two theming calls because both read that
                    // static field and only act when it is an IPhoneDialog.
                    mPopupDialog = showPopupPages(this, EmojiKeyboard.executeEmojiReplace(title),
                            EmojiKeyboard.executeEmojiReplace(content), info);
                    applyIOS7Res();
                    applyWP8Res();
                } else {
                    // Adds to the mScrollLayout created by the first call; it has no dialog of its
                    // own, so only per-page theming runs.
                    addPopupPage(this, EmojiKeyboard.executeEmojiReplace(title),
                            EmojiKeyboard.executeEmojiReplace(content), info);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Handler handler = new Handler();  
            handler.post(new Runnable() {  
                @Override  
                public void run() {  
                    wakeApp();
                    
                }  
            }); 
            
            handler = new Handler();
            handler.postDelayed(new Runnable() {  
                @Override  
                public void run() {  
                    releaseAll();  
                }  
            }, 10000);
            
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        initView(false, intent);
    }
    
    public static boolean isFront() {
        return mIsFront;
    }
    
    public static boolean close() {
        return true;
    }
    
    public static int getPopupNum() {
        return 0;
    }
    
    /**
     * Dismisses the dialog, empties the list and pager together so indexes stay aligned, then
     * finishes; mScrollLayout must already exist from initPages.
     */
    private void closePopup() {
        if (mPopupDialog != null) {
            mPopupDialog.dismiss();
        }
        
        mPopupList.clear();
        mScrollLayout.removeAllViews();
        finish();
    }
    
    @Override  
    protected void onDestroy() {
        // Clears the static flags so isFront() reports false once the activity is gone.
        super.onDestroy();
        mIsFront = false;
        mInstance = null;
        if (!MessageSettingActivity.buyTest(this, false)) {
            if (mAdBanner != null) mAdBanner.showBannerBar(false);
        }
        
    }  
  
    /**
     * Builds the dialog with this activity rather than the context argument, shows it at once and
     * returns it; the only button dismisses it.
     */
    public Dialog alertDialog(Context context, CharSequence title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle(title);  
  
        builder.setNegativeButton("close", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();  
            }  
        });
        AlertDialog alert = builder.create();  
        alert.show();
        return alert;
    }
    
    /**
     * Formats the current time in the device's 12- or 24-hour style; pages use it when the intent
     * carried no time text.
     */
    private String getTime(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date());
    }
    
    /**
     * Inflates the pager container once and caches the container, pager, page indicator and reply
     * field in fields that addPopupPage and the button handlers use later.
     */
    private View initPages(Context context) {
        View view = getLayoutInflater().inflate(R.layout.pop_message_container, null);
        if (view != null) {
            mParentContainer = view;
            mScrollLayout = (ScrollLayout) view.findViewById(R.id.pages_scrolllayout);
            mPageScroll = (PageControlView) view.findViewById(R.id.pages_pagecontrol);
            mReplyEdit = (EditText) view.findViewById(R.id.popup_edit_text);
        }
        // Pages start with no children and no swiping. addPopupPage then adds them one at a
        // time.
        mScrollLayout.setNoScroll(true);
        mScrollLayout.removeAllViews();
        return view;
    }
    
    /**
     * Returns the text height of the tallest page, as line height times line count; e.g. pages of
     * 3 and 5 lines at 40 px give 200. Line counts are only valid after layout, which is why the
     * layout listener calls it.
     */
    private int getMaxHeight() {
        int maxheight = 0;
        for (int i = 0;i < mScrollLayout.getChildCount();i++) {
            View v = mScrollLayout.getChildAt(i);
            TextView contentText = (TextView) v.findViewById(R.id.popup_content_text);
            int lastheight = contentText.getLineHeight() * contentText.getLineCount();
            if (lastheight > maxheight) {
                maxheight = lastheight;
            }
         }
        return maxheight;
    }
    
    /**
     * Off by default; the asset is played once for each page added.
     */
    private void playSound() {
        if (SendingRingCb.getBooleanKey(this, 
                "pref_key_sound_enable", false)) {
            utils.playAssetsRingtone(this, "Glass.mp3");
        }
    }
    
    /**
     * Off by default; vibrates 500 ms for each page added.
     */
    private void vibrate() {
        if (SendingRingCb.getBooleanKey(this, 
                "pref_key_vibrate_enable", false)) {
            Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(500L);
        }
    }
    
    /**
     * Builds one page from the title, body and PopupInfo, appends it to the pager and refreshes
     * the page indicator.
     */
    private View addPopupPage(Context context, CharSequence title, CharSequence message, PopupInfo info) {
        View view = getLayoutInflater().inflate(R.layout.pop_message_pageitem, null);
        TextView titleView = (TextView) view.findViewById(R.id.title_view);  
        if (titleView != null) {
            titleView.setText(title);  
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The time row is shown unless the user turned it off.
        boolean popup_time_enable = prefs.getBoolean("pref_key_message_popup_time", true);
        
        TextView popup_time = (TextView) view.findViewById(R.id.popup_time);
        if (popup_time != null) {
            if (popup_time_enable) {
                popup_time.setVisibility(View.VISIBLE);
                // A non-empty time text from the intent takes priority over the current time.
                if (info.mTime.length() > 0) {
                    popup_time.setText(info.mTime);
                } else {
                    popup_time.setText(getTime(context));
                }
            } else {
                popup_time.setVisibility(View.GONE);
            }
        }
        
        ImageView img = (ImageView) view.findViewById(R.id.popup_mms_view);
        // The MMS icon is shown only for MMS entries.
        if (info.mMmsType) {
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {  
                
                @Override  
                public void onClick(View v) {  
                }  
            });
        } else {
            img.setVisibility(View.GONE);
        }
        
        final TextView text = (TextView) view.findViewById(R.id.popup_content_text);
        // An empty body hides the scroll area, so the page shows only title and time.
        if (!TextUtils.isEmpty(message)) {
            text.setText(message);
            final ScrollView scroll = (ScrollView) view.findViewById(R.id.popup_container);
            scroll.setVisibility(View.VISIBLE);
            ViewTreeObserver vto = scroll.getViewTreeObserver();
            // Heights and line counts are zero until the first layout pass, so sizing waits for
            // the global layout callback.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Size the pager to the tallest page, capped at the popup height
                        int originmax = (int) getResources().getDimension(R.dimen.popup_message_height);
                        int pageview_height = (int) getResources().getDimension(R.dimen.popup_pageview_height);
                        LinearLayout.LayoutParams reslayoutparam = (LinearLayout.LayoutParams) mScrollLayout.getLayoutParams();
                        int maxheight = getMaxHeight() + text.getLineHeight()/2;
                        int title_h = titleView.getHeight();
                        int time_h = popup_time.getHeight();
                        Log.e("Height", "title:" + title_h);
                        Log.e("Height", "time:" + time_h);
                        Log.e("Height", "pageview:" + pageview_height);
                        
                        int extra = title_h + time_h + pageview_height;
                        // The scroll area is reset to wrap content first, so each pass starts from
                        // its natural size before any cap applies.
                        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        if (maxheight + extra > originmax) {
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) scroll.getLayoutParams();
                            param.height = originmax - extra;
                            scroll.setLayoutParams(param);
                            
                            reslayoutparam.height = originmax;
                            mScrollLayout.setLayoutParams(reslayoutparam);
                        } else {
                            reslayoutparam.height = maxheight + extra;
                            mScrollLayout.setLayoutParams(reslayoutparam);
                        }
                        
                        // The listener removes itself so each page sizes once; a later page's
                        // listener re-measures every page through getMaxHeight.
                        scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        } else {
            final ScrollView scroll = (ScrollView) view.findViewById(R.id.popup_container);
            scroll.setVisibility(View.GONE);
        }
        
        // Both are called; each returns at once unless its own style is active.
        applyIOS7PageRes(view);
        applyWP8PageRes(view);
        if (mScrollLayout != null) {
            mScrollLayout.addView(view);
            // Swiping is off from initPages and turns on once a second page exists.
            if (mScrollLayout.getChildCount() > 1) {
                mScrollLayout.setNoScroll(false);
                
            }
        }
            
        if (mPageScroll != null) {
            // The indicator is rebound so it counts the new page, while the current index stays on
            // the page being viewed.
            int curindex = mScrollLayout.getCurScreen();
            mPageScroll.bindScrollViewGroup(mScrollLayout);
            mPageScroll.setCurrentIndex(curindex);
            mPageScroll.invalidate();
        }
        
        playSound();
        vibrate();
        return view;
    }
    
    private void removeItem(PopupInfo rawinfo) {
    }
    
    /**
     * Fires the message's own PendingIntent, if any; a failed send, such as a cancelled intent, is
     * ignored.
     */
    private void clickReply(PopupInfo rawinfo, View view) {
        try {
            if (rawinfo.mIntent != null) {
                rawinfo.mIntent.send();
            }
        } catch (Exception ex) {
            
        }
        
    }
    
    private void clickReply(final PopupInfo rawinfo, final View view, final EditText editreply) {
        final View.OnClickListener listener = new View.OnClickListener() {  
            public void onClick(View v) {
                String txt = editreply.getText().toString();
                int index = mScrollLayout.getCurScreen();
                PopupInfo info = mPopupList.get(index);
                if (txt.length() > 0 && info.mAddress.length() > 0) {
                    long threadid = getReplyThreadID(brimeTiaPopMessage.this, info.mThreadId, info.mAddress);
                    sendSmsTextWorker(brimeTiaPopMessage.this, editreply.getText().toString(), info.mAddress, threadid);
                    Log.e(TAG, "threadid:" + threadid + " mThreadID:" + info.mThreadId);
                }
                
                InputMethodManager imm = (InputMethodManager)brimeTiaPopMessage.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(editreply.getWindowToken(), 0);   
                }
                closePopup();
            }        
        };
    }
    
    /**
     * initPages must run before setView, since it creates mParentContainer; the first page is
     * added before the dialog is shown.
     */
    public Dialog showPopupPages(Context context, CharSequence title, CharSequence message, PopupInfo info) {
        IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(this);  
        
        initPages(context);
        builder.setView(mParentContainer);
        addPopupPage(context, title, message, info);
        mPageScroll.bindScrollViewGroup(mScrollLayout);

        // Hides the keyboard only when the reply field was found, then closes everything.
        builder.setPositiveButton(R.string.button_close_text, new View.OnClickListener() {  
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) brimeTiaPopMessage.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (imm.isActive() && mReplyEdit != null) {
                    imm.hideSoftInputFromWindow(mReplyEdit.getWindowToken(), 0);  
                }
                closePopup();
            }
                
        });
        
        // The reply button works on the page on screen: it fires that page's intent and then
        // removes the page.
        builder.setNegativeButton(R.string.button_reply_text, new View.OnClickListener() {  
            public void onClick(View v) {
                int index = mScrollLayout.getCurScreen();
                // Guards against a pager index with no matching list entry or child view.
                if (index < 0 || index >= mPopupList.size()) {
                    return;
                }
                View view = mScrollLayout.getChildAt(index);
                if (view == null) {
                    return;
                }
                clickReply(mPopupList.get(index), v);
                // Replying to the last remaining page closes the popup rather than leaving an
                // empty pager.
                if (mPopupList.size() == 1) {
                    closePopup();
                } else {
                    // Drop the replied page and move to the previous one
                    mScrollLayout.removeViewAt(index);
                    mPageScroll.removeViewAt(index);
                    mPopupList.remove(index);
                    // Example: with 3 pages, replying on index 2 leaves 2 pages and shows index 1;
                    // replying on index 0 shows the new first page at 0.
                    int nextindex = 0;
                    if (index > 0) {
                        nextindex = index - 1;
                    }
                    mScrollLayout.snapToScreen(nextindex);
                    mPageScroll.bindScrollViewGroup(mScrollLayout);
                    mPageScroll.setCurrentIndex(nextindex);
                    mScrollLayout.invalidate();
                    mPageScroll.invalidate();
                    
                }
            }
                
        });
        
        IPhoneDialog dialog = builder.show();
        // Back is ignored and button taps do not dismiss on their own, so the popup closes only
        // through closePopup.
        dialog.setIgnoreBackKey(true);
        dialog.setAutoDismis(false);
        return dialog;
    }
    
    /**
     * Single-page variant built from the activity's own fields (mMmsType, mAddress, mThreadId)
     * rather than a PopupInfo.
     */
    public Dialog showPopupMessageDialog(Context context, CharSequence title, CharSequence message) {
        IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(this);  
        builder.setTitle(title);
        
        View view = getLayoutInflater().inflate(R.layout.pop_message_pageitem, null);
        
        final EditText edit = (EditText) view.findViewById(R.id.popup_edit_text);
        builder.setView(view);
        ImageView img = (ImageView) view.findViewById(R.id.popup_mms_view);
        if (mMmsType) {
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {  
                
                @Override  
                public void onClick(View v) {  
                }  
            });
        } else {
            img.setVisibility(View.GONE);
        }
        
        final TextView text = (TextView) view.findViewById(R.id.popup_content_text);
        if (!TextUtils.isEmpty(message)) {
            text.setText(message);
            final ScrollView scroll = (ScrollView) view.findViewById(R.id.popup_container);
            scroll.setVisibility(View.VISIBLE);
            ViewTreeObserver vto = scroll.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Example: 3 lines of 40 px is 120, so the area wraps its content and the
                        // listener is removed; at 150 px or more the listener stays and rechecks
                        // on each layout pass.
                        int height = text.getLineHeight() * text.getLineCount();
                        if (height > 0 && height < 150) {
                            scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        } else {
            final ScrollView scroll = (ScrollView) view.findViewById(R.id.popup_container);
            scroll.setVisibility(View.GONE);
        }
        
        // Hides the keyboard from this page's own edit field before closing.
        builder.setPositiveButton(R.string.button_close_text, new View.OnClickListener() {  
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) brimeTiaPopMessage.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);  
                }
                closePopup();
            }
                
        });
        final View.OnClickListener listener = new View.OnClickListener() {  
            public void onClick(View v) {
                String txt = edit.getText().toString();
                if (txt.length() > 0 && mAddress.length() > 0) {
                    long threadid = getReplyThreadID(brimeTiaPopMessage.this, mThreadId, mAddress);
                    sendSmsTextWorker(brimeTiaPopMessage.this, edit.getText().toString(), mAddress, threadid);
                    Log.e(TAG, "threadid:" + threadid + " mThreadID:" + mThreadId);
                }
                
                InputMethodManager imm = (InputMethodManager)brimeTiaPopMessage.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);   
                }
                closePopup();
            }        
        };
        // Back is ignored and buttons do not dismiss on their own, as in showPopupPages.
        IPhoneDialog dialog = builder.show();
        dialog.getTitleView();
        
        PreferenceManager.getDefaultSharedPreferences(this);
        dialog.setIgnoreBackKey(true);
        dialog.setAutoDismis(false);
        return dialog;
    }
    
    private void wakeApp() {
    }
    
    private class UnreadAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        };

        @Override
        protected Integer doInBackground(Integer... params) {
			return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            wakeApp();
        }

    }
    
    /**
     * Per-page snapshot of one message, so each page keeps its own address, thread and intent even
     * after later intents overwrite the activity fields.
     */
    private class PopupInfo {
        private boolean mMmsType = false;
        private Uri mThreadUri = null;
        private long mThreadId = -1;
        private String mAddress = null;
        private PendingIntent mIntent = null;
        private String mContent = null;
        private String mTime = null;
        /**
         * The shorter constructor leaves the intent and time text null.
         */
        public PopupInfo(boolean mmstype, Uri threaduri, long threadid, 
                String address) {
            mMmsType = mmstype;
            mThreadUri = threaduri;
            mThreadId = threadid;
            mAddress = address;
            mContent = null;
        }
        
        public PopupInfo(boolean mmstype, Uri threaduri, long threadid, 
                String address, String content, PendingIntent intent, String time) {
            mMmsType = mmstype;
            mThreadUri = threaduri;
            mThreadId = threadid;
            mAddress = address;
            mContent = content;
            mIntent = intent;
            mTime = time;
        }
    }
    
    /**
     * One entry per page of mScrollLayout, in the same order; it is cleared only by closePopup.
     */
    private ArrayList<PopupInfo> mPopupList = new ArrayList<PopupInfo>(); 

    public static synchronized void checkKeyguard() {
    }
    
    public static synchronized void reenableLock(boolean enableKeyguard) {
    }
 
    public static synchronized void releaseAll() {
    }
    
    public static synchronized void clearAll(boolean returnScreenToPreviousState) {
    }
    
    @Override
    protected void onResume() {
        // The ad view's resume pairs with the pause in onPause; the analytics agent is told about
        // each resume and pause.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        checkReminder(this, true);
    }
    
    @Override
    protected void onStop() {
        // Clearing the static dialog reference here means an onPause after a stop skips the
        // reenableLock branch.
        super.onStop();
        checkReminder(this, false);
        mPopupDialog = null;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mPopupDialog != null) {
            if (mAutoLock) {
                reenableLock(true);
            }
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        MobclickAgent.onPause(this);
        // Stops the FloatingService started in onCreate under the same buyTest condition.
        if (!MessageSettingActivity.buyTest(this, false)) {
            stopAd();
        }
    }
    
    private TextView mSubjectView = null;
    public void setTitle(String title) {
        CharSequence titleEmoji = EmojiKeyboard.executeEmojiReplace(title);
        mSubjectView.setText(titleEmoji);
    }
    
    private void sendSmsTextWorker(final Context context, String message, String semiSepRecipients, long threadId) { 
        String[] dests = TextUtils.split(semiSepRecipients, ";");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enable = prefs.getBoolean("pref_key_signature_sms_enable", false);
        if (enable) {
            String signature = prefs.getString("pref_key_signature_content", "");
            message = message.toString() + "\n" + signature;
        }
    }
    
    private long getReplyThreadID(Context context, long threadid, String address) {
        return threadid;
    }
    
    private long checkThreadId(long threadid) {
        return mThreadId;
    }
    
    private long checkThreadId() {
        return mThreadId;
    }
    
    /**
     * The default "#00000000" parses to 0, so 0 means no custom color was chosen; any string
     * Color.parseColor cannot read throws IllegalArgumentException.
     */
    private int getCustomColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String vcolor = prefs.getString("pref_key_notifypopup_bkcolor", "#00000000");
        return Color.parseColor(vcolor);
    }
    
    /**
     * Tints the dialog background nine-patch by multiplying it with the chosen color; with color 0
     * the view's background is left unchanged.
     */
    private void applyNewColor(View view) {
        NinePatchDrawable nine = (NinePatchDrawable) getResources().getDrawable(R.drawable.brimetia_dialog_bk_ios7);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        String vcolor = prefs.getString("pref_key_notifypopup_bkcolor", "#00000000");
        int color = Color.parseColor(vcolor);
        if (color != 0) {
            nine.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            view.setBackgroundDrawable(nine);
        }
    }
    
    /**
     * WP8 frame styling; unlike the iOS7 path it uses its own default color and applies it without
     * a zero check, as a flat fill on the top panel and both buttons.
     */
    private void applyWP8Res() {
        if (!SendingRingCb.IsWP8(this)) {
            return;
        }
        if (mPopupDialog instanceof IPhoneDialog) {
            Button btn_positive = ((IPhoneDialog) mPopupDialog).getPositiveView();
            Button btn_negative = ((IPhoneDialog) mPopupDialog).getNegativeView();
            LinearLayout toplinearlayout = ((IPhoneDialog) mPopupDialog).getTopLinearView();
            int realtxtcolor = R.color.wp8_brimetia_dialog_btn_text_color;
            int txtsize_id = R.dimen.ios7_nav_btn_text_size;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String vcolor = prefs.getString("pref_key_notifypopup_bkcolor", "#ff1fafff");
            int color = Color.parseColor(vcolor);
            toplinearlayout.setBackgroundColor(color);
            // The page indicator is switched to its iOS7 drawing mode for the WP8 look as well.
            if (mPageScroll != null) {
                mPageScroll.setIos7(true);
            }
            btn_positive.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(txtsize_id));
            btn_positive.setTextColor(getResources().getColor(realtxtcolor));
            btn_positive.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
            btn_positive.setBackgroundColor(color);
            btn_negative.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(txtsize_id));
            btn_negative.setTextColor(getResources().getColor(realtxtcolor));
            btn_negative.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
            btn_negative.setBackgroundColor(color);

        }
    }
    
    /**
     * iOS7 frame styling; a non-zero custom color switches the button text to the WP8 color, tints
     * the top panel and both button backgrounds, and sets the shadow color to 0.
     */
    private void applyIOS7Res() {
        if (!SendingRingCb.IsIos7(this)) {
            return;
        }
        if (mPopupDialog instanceof IPhoneDialog) {
            Button btn_positive = ((IPhoneDialog) mPopupDialog).getPositiveView();
            Button btn_negative = ((IPhoneDialog) mPopupDialog).getNegativeView();
            LinearLayout toplinearlayout = ((IPhoneDialog) mPopupDialog).getTopLinearView();
            int realtxtcolor = R.color.ios7_brimetia_dialog_btn_text_color;
            int color = getCustomColor(this);
            
            int txtsize_id = R.dimen.ios7_nav_btn_text_size;
            // A custom background gets the WP8 text color in place of the iOS7 default.
            if (color != 0) {
                realtxtcolor = R.color.wp8_brimetia_dialog_btn_text_color;
            }
            applyNewColor(toplinearlayout);
            if (mPageScroll != null) {
                mPageScroll.setIos7(true);
            }
            btn_positive.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(txtsize_id));
            btn_positive.setTextColor(getResources().getColor(realtxtcolor));
            btn_positive.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
            
            btn_negative.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(txtsize_id));
            btn_negative.setTextColor(getResources().getColor(realtxtcolor));
            btn_negative.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(btn_positive.getContext());
            // Reads the same preference as getCustomColor, so this color matches the one tested
            // above.
            String vcolor = prefs.getString("pref_key_notifypopup_bkcolor", "#00000000");
            color = Color.parseColor(vcolor);
            if (color != 0) {
                btn_positive.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                btn_negative.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                btn_positive.setShadowLayer(1.0F, 1.0F, 1.0F, 0);
                btn_negative.setShadowLayer(1.0F, 1.0F, 1.0F, 0);
            }
        }
    }
    
    /**
     * Colors the content, title and time text of one page for WP8 and makes the title bold; it
     * returns at once when WP8 is off.
     */
    private void applyWP8PageRes(View view) {
        if (!SendingRingCb.IsWP8(this)) {
            return;
        }
        int realtxtcolor = R.color.wp8_nav_title_text_color;
        TextView text = (TextView) view.findViewById(R.id.popup_content_text);
        text.setTextColor(getResources().getColor(realtxtcolor));
        text.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
        if (mPageScroll != null) {
            mPageScroll.setIos7(true);
        }
        TextView title = (TextView) view.findViewById(R.id.title_view);
        title.setTextColor(getResources().getColor(realtxtcolor));
        title.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
        title.setTypeface(null, Typeface.BOLD);
        
        TextView timeview = (TextView) view.findViewById(R.id.popup_time); 
        timeview.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
        timeview.setTextColor(getResources().getColor(realtxtcolor));

    }
    
    /**
     * Same per-page styling for iOS7, switching to the WP8 text color when a custom background
     * color is set.
     */
    private void applyIOS7PageRes(View view) {
        if (!SendingRingCb.IsIos7(this)) {
            return;
        }
        int realtxtcolor = R.color.ios7_nav_title_text_color;
        int color = getCustomColor(this);
        if (color != 0) {
            realtxtcolor = R.color.wp8_nav_title_text_color;
        }
        TextView text = (TextView) view.findViewById(R.id.popup_content_text);
        text.setTextColor(getResources().getColor(realtxtcolor));
        text.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
        if (mPageScroll != null) {
            mPageScroll.setIos7(true);
        }
        TextView title = (TextView) view.findViewById(R.id.title_view);
        title.setTextColor(getResources().getColor(realtxtcolor));
        title.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
        title.setTypeface(null, Typeface.BOLD);
        
        TextView timeview = (TextView) view.findViewById(R.id.popup_time); 
        timeview.setShadowLayer(1.0F, 1.0F, 1.0F, 16777215);
        timeview.setTextColor(getResources().getColor(realtxtcolor));

    }
}
