/*
 * Stand-in for InMobi's banner view (an ad SDK, not rebuilt): no ad network is reached; load()
 * reports the banner, blank, as loaded to its listener.
 */
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public class InMobiBanner extends FrameLayout {

    public enum AnimationType {
        ANIMATION_OFF
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
    }

    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType animationType) {
    }

    public void setExtras(Map<String, String> extras) {
    }

    /**
     * Reports success at once and synchronously with a blank view, whereas the InMobi SDK requests
     * an ad over the network and calls back later.
     */
    public void load() {
        listener.onAdLoadSucceeded(this);
    }
}
