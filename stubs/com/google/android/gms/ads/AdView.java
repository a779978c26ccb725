// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads).
// A plain grey placeholder View usable in XML layouts. loadAd fetches and shows nothing; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Does nothing: no ad is fetched or shown. */
    public void loadAd(AdRequest request) {
    }
}
