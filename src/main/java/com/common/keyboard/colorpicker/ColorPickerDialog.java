/*
 * Loads a stored colour into four seek bars and writes it back on OK. Index 0 to 3 of each array
 * means alpha, red, green and blue, in that order, matching the order in which getColor passes the
 * channels to Color.argb. Every change to a bar calls showColor, which rewrites all four labels
 * and the preview from the bars.
 */
package com.common.keyboard.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour with alpha, red, green and blue seek bars and a preview. It starts from the
 * "#aarrggbb" colour stored under the key (opaque black when there is none or it doesn't parse),
 * and OK stores the chosen colour there in that form.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    private final String mKey;
    private final SharedPreferences mPrefs;
    private final SeekBar[] mBars = new SeekBar[4];
    private final TextView[] mLabels = new TextView[4];
    /**
     * Label string ids, in the same channel order as mBars.
     */
    private final int[] mLabelText = {R.string.pref_sb_color_custom_dialog_alpha,
            R.string.pref_sb_color_custom_dialog_red, R.string.pref_sb_color_custom_dialog_green,
            R.string.pref_sb_color_custom_dialog_blue};

    public ColorPickerDialog(Context context, String key) {
        super(context);
        mKey = key;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        setContentView(com.privirix.notification.R.layout.colordialog);
        setTitle(R.string.pref_sb_color_title);
        int[] bars = {R.id.AlphaSeekBar, R.id.RedSeekBar, R.id.GreenSeekBar, R.id.BlueSeekBar};
        int[] labels = {R.id.AlphaTextView, R.id.RedTextView, R.id.GreenTextView, R.id.BlueTextView};
        int color = getStoredColor();
        // The channels split out in bar order; for example, opaque black gives 255, 0, 0, 0.
        int[] parts = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 4; i++) {
            mBars[i] = (SeekBar) findViewById(bars[i]);
            mLabels[i] = (TextView) findViewById(labels[i]);
            // The listener is attached only after the progress is set, because showColor reads all
            // four labels and the later ones have not been found yet at this point in the loop.
            mBars[i].setProgress(parts[i]);
            mBars[i].setOnSeekBarChangeListener(this);
        }
        // Draws the starting labels and preview, since no listener ran during setup.
        showColor();
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // %08x writes all eight hex digits with alpha first, e.g. opaque red 0xFFFF0000 is
                // stored as "#ffff0000", which parseColor reads back; commit writes it before the
                // dialog closes.
                mPrefs.edit().putString(mKey, String.format("#%08x", getColor())).commit();
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int getStoredColor() {
        try {
            return Color.parseColor(mPrefs.getString(mKey, ""));
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /** The colour the seek bars show. */
    public int getColor() {
        // Packs the bars into one ARGB int in alpha, red, green, blue order; for example, 128, 0,
        // 0, 255 gives 0x800000FF.
        return Color.argb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress(),
                mBars[3].getProgress());
    }

    private void showColor() {
        for (int i = 0; i < 4; i++) {
            // Each label reads as its channel's string, a colon, and the bar's value.
            mLabels[i].setText(getContext().getString(mLabelText[i]) + ": " + mBars[i].getProgress());
        }
        findViewById(R.id.PreviewImageView).setBackgroundColor(getColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any change, whether from the user or from code, refreshes the whole display.
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
