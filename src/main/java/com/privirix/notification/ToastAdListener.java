/*
 * Ad event listener that turns the load, load failure, open, close and leave-application callbacks
 * into short toasts naming the event. The toasts show only while mTip is true; it starts false, so
 * every callback does nothing until code in this package sets it.
 */
package com.privirix.notification;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {

	//  This is an ad listener that shows a toast when ad events occur.
	
	boolean mTip = false;
	
	private Context mContext;

	public ToastAdListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAdLoaded() {
		if (mTip){Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		String errorReason = "";
		// Maps the four known AdRequest error codes to a readable reason; any other code leaves
		// the reason empty, so the toast reads "onAdFailedToLoad()".
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		if (mTip){Toast.makeText(mContext, String.format("onAdFailedToLoad(%s)", errorReason),
				Toast.LENGTH_SHORT).show();}
	}

	@Override
	public void onAdOpened() {
		if (mTip){Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();}
	}

	@Override
	public void onAdClosed() {
		if (mTip){Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT).show();}
	}

	@Override
	public void onAdLeftApplication() {
		if (mTip){Toast.makeText(mContext, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();}
	}
}
