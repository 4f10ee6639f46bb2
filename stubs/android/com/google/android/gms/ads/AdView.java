// Stand-in for Google Mobile Ads' AdView: a plain banner showing "Ad" on a solid background,
// sized as its AdSize says. It loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdSize(AdSize adSize) {
        float dp = getResources().getDisplayMetrics().density;
        setLayoutParams(new FrameLayout.LayoutParams((int) (adSize.width * dp), (int) (adSize.height * dp),
                Gravity.CENTER_HORIZONTAL));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * This only logs; in Google Mobile Ads, loadAd requests an ad and shows it in the banner.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "banner " + adUnitId + ": nothing loaded (stand-in)");
    }
}
