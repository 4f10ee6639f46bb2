/*
 * Adds a banner ad to the adViewWrapper FrameLayout of the activity it was built with, picking the
 * ad unit id from string resources by screen kind.
 */
package com.ixnezo.lyricstranslator.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnezo.lyricstranslator.R;

public class AdsManager {
    private Activity activity;

    public AdsManager(Activity activity){
        this.activity = activity;
    }

    /**
     * The activity's layout must already contain adViewWrapper; each call adds one more AdView to
     * it and starts a new ad request.
     */
    public void definisciCustomAd(AdsEnum adsEnum){
        String adUnitId = "";
        // Every AdsEnum value has a case, so adUnitId is always replaced by a resource string.
        switch(adsEnum){
            case DISPLAY_STREAMING:
                adUnitId = activity.getResources().getString(R.string.adUnitId_display_streaming);
                break;
            case DISPLAY_LOCAL:
                adUnitId = activity.getResources().getString(R.string.adUnitId_display_local);
                break;
            case SONG_LIST:
                adUnitId = activity.getResources().getString(R.string.adUnitId_song_list);
                break;
            case PICK_SONG:
                adUnitId = activity.getResources().getString(R.string.adUnitId_pick_songs);
                break;
        }


        FrameLayout adViewWrapper = activity.findViewById(R.id.adViewWrapper);

        // The banner is built from the base context and sized as a standard banner before being
        // attached and loaded.
        AdView mAdView = new AdView(activity.getBaseContext());
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adUnitId);
        adViewWrapper.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


}
