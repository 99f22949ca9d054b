// Stand-in for the Google Mobile Ads banner sizes (the ads SDK is not on the registries here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidthDp;
    final int mHeightDp;

    public AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }
}
