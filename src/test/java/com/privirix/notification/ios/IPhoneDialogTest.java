/*
 * Checks IPhoneDialog built with BuilderEx, using a TextView body and two buttons labelled from
 * resources whose listeners count clicks in mClicks. The tests cover labels and title, dismissal
 * on click by default, and how setAutoDismis and setIgnoreBackKey keep the dialog showing.
 */
package com.privirix.notification.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privirix.notification.R;
import com.privirix.notification.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPhoneDialogTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host activity and zeroed
     * counters.
     */
    private final Activity mActivity = Robolectric.setupActivity(TestActivity.class);
    /**
     * Index 0 counts positive clicks, index 1 negative ones.
     */
    private final int[] mClicks = new int[2];

    private IPhoneDialog.BuilderEx builder() {
        return new IPhoneDialog.BuilderEx(mActivity)
                .setView(new TextView(mActivity))
                .setPositiveButton(R.string.button_close_text, new View.OnClickListener() {
                    public void onClick(View v) {
                        mClicks[0]++;
                    }
                })
                .setNegativeButton(R.string.button_reply_text, new View.OnClickListener() {
                    public void onClick(View v) {
                        mClicks[1]++;
                    }
                });
    }

    @Test
    public void buttonsRunTheirListenersAndCloseTheDialog() {
        IPhoneDialog dialog = builder().setTitle("Title").show();
        assertEquals("Close", dialog.getPositiveView().getText().toString());
        assertEquals("Reply", dialog.getNegativeView().getText().toString());
        assertEquals("Title", dialog.getTitleView().getText().toString());
        // The negative button runs its listener once and dismisses the dialog, since auto-dismiss
        // is on by default.
        dialog.getNegativeView().performClick();
        assertEquals(1, mClicks[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAutoDismissAndWithBackIgnoredTheDialogStays() {
        IPhoneDialog dialog = builder().show();
        // Without setTitle, the title view is GONE.
        assertEquals(View.GONE, dialog.getTitleView().getVisibility());
        dialog.setAutoDismis(false);
        dialog.setIgnoreBackKey(true);
        // With auto-dismiss off, the listener still runs but the dialog stays; with back ignored,
        // onBackPressed does nothing.
        dialog.getPositiveView().performClick();
        dialog.onBackPressed();
        assertEquals(1, mClicks[0]);
        assertTrue(dialog.isShowing());

        dialog.setIgnoreBackKey(false);
        // Turning the flag off again lets back dismiss the dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
