// Stand-in for the AdMob SDK (not served): a banner view that shows a plain "Anzeige" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Fills the banner with the placeholder; a destroyed banner stays empty.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        setBackgroundColor(Color.rgb(224, 224, 224));
        setText("Anzeige");
    }

    public void pause() {
        // a still placeholder has no refresh to hold
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        setText(null);
        setBackground(null);
    }
}
