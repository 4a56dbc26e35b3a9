/* Stand-in for the Google Mobile Ads AdView: an empty view that never fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Measures as a banner: the width it is given and its minimum height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Does nothing here, so no banner ever loads, while the real AdView requests and shows one.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
