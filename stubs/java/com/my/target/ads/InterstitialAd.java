// Stand-in for myTarget's InterstitialAd (the myTarget SDK is not served): it serves no ad, so
// load() logs the request and answers onNoAd.
package com.my.target.ads;

import android.content.Context;
import android.util.Log;

import com.my.target.common.CustomParams;

public class InterstitialAd {
    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("InterstitialAd", "slot " + slotId + " " + customParams + ": no ad");
        if (listener != null)
            listener.onNoAd("No ad", this);
    }

    public void show() {
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }
}
