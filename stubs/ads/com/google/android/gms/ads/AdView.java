// Stand-in for the ads SDK (not served from Maven Central): a loaded ad is a plain placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a grey "Ad" view at once; the real SDK fetches the ad over the network first.
     */
    public void loadAd(AdRequest request) {
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setBackgroundColor(Color.LTGRAY);
        addView(banner);
    }
}
