/*
 * Robolectric tests for the colour picker dialog, which edits a colour string stored under a
 * preference key. open writes the starting value, builds the dialog on that key and shows it. The
 * tests then move a channel seek bar and press OK or cancel.
 */
package com.common.keyboard.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.privirix.notification.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
    private final Activity mActivity = Robolectric.setupActivity(TestActivity.class);
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

    private ColorPickerDialog open(String stored) {
        mPrefs.edit().putString("key", stored).commit();
        ColorPickerDialog dialog = new ColorPickerDialog(mActivity, "key");
        dialog.show();
        return dialog;
    }

    @Test
    public void startsFromTheStoredColourAndOkStoresTheChoice() {
        ColorPickerDialog dialog = open("#80ff0000");
        // Each seek bar holds one channel of the stored #AARRGGBB value, here alpha 0x80 and red
        // 0xff.
        assertEquals(0x80, ((SeekBar) dialog.findViewById(R.id.AlphaSeekBar)).getProgress());
        assertEquals(0xff, ((SeekBar) dialog.findViewById(R.id.RedSeekBar)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.BlueSeekBar)).setProgress(0x11);
        dialog.findViewById(R.id.ok).performClick();
        // OK writes the changed colour back in the same lower-case #aarrggbb form and closes the
        // dialog.
        assertEquals("#80ff0011", mPrefs.getString("key", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unreadableColourStartsBlackAndCancelStoresNothing() {
        ColorPickerDialog dialog = open("not a colour");
        assertEquals(Color.BLACK, dialog.getColor());
        ((SeekBar) dialog.findViewById(R.id.GreenSeekBar)).setProgress(0x22);
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel keeps the unreadable stored text even though green was moved.
        assertEquals("not a colour", mPrefs.getString("key", null));
        assertFalse(dialog.isShowing());
    }
}
