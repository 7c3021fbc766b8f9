// Stand-in for the AppNexus SDK's BannerAdView (com.appnexus.opensdk), written from how this
// project's code calls it: a banner slot that can be inflated from a layout and takes the
// request's settings. It sends no network request: loadAd() answers, after the time a request
// takes, as an ad service with no fill would, through AdListener.onAdRequestFailed.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BannerAdView extends AdView {

    /**
     * How long an ad request takes to be answered, as a request over the network would.
     */
    static final long REQUEST_TIME_MS = 1000;

    private AdListener adListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reportNoFill = () -> {
        if (adListener != null) {
            adListener.onAdRequestFailed(this, ResultCode.UNABLE_TO_FILL);
        }
    };
    private final Map<String, String> customKeywords = new LinkedHashMap<>();
    private ArrayList<AdSize> adSizes = new ArrayList<>();
    private boolean resizeAdToFitContainer;
    private int memberId;
    private String inventoryCode;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** The listener is read when the answer arrives, so clearing it silences a pending one. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.put(key, value);
    }

    public void clearCustomKeywords() {
        customKeywords.clear();
    }

    public ArrayList<AdSize> getAdSizes() {
        return adSizes;
    }

    public void setAdSizes(ArrayList<AdSize> adSizes) {
        this.adSizes = adSizes;
    }

    public boolean getResizeAdToFitContainer() {
        return resizeAdToFitContainer;
    }

    public void setResizeAdToFitContainer(boolean resizeAdToFitContainer) {
        this.resizeAdToFitContainer = resizeAdToFitContainer;
    }

    public void setInventoryCodeAndMemberID(int memberId, String inventoryCode) {
        this.memberId = memberId;
        this.inventoryCode = inventoryCode;
    }

    public String getInventoryCode() {
        return inventoryCode;
    }

    /** Starts a request; a request still waiting for its answer is replaced. */
    public void loadAd() {
        mainHandler.removeCallbacks(reportNoFill);
        mainHandler.postDelayed(reportNoFill, REQUEST_TIME_MS);
    }

    /** No creative is ever shown, so there is nothing to resume or pause. */
    public void activityOnResume() {
    }

    public void activityOnPause() {
    }
}
