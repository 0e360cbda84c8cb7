/*
 * Plays the host role for InMobiPreplay. It builds a bare Activity, calls loadBanner with server
 * extras holding an account id and an ad unit id plus an empty local-extras map, and prints
 * whichever listener callback the adapter fires. No assertion is made, so the run passes whatever
 * the adapter reports.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Does MoPub's part for the InMobi banner adapter: loads a banner into an Activity and prints what
 * the adapter reports. Not a test: run it with `mvn -B test -Dtest=InMobiBannerExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class InMobiBannerExample {

    @Test
    public void loadBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("accountId", "example-account");
        serverExtras.put("adUnitID", "1234567890");
        new InMobiPreplay().loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                // The size printed is the one the adapter set in the banner view's layout params.
                System.out.println("Banner loaded: " + bannerView.getClass().getSimpleName() + " "
                        + bannerView.getLayoutParams().width + "x" + bannerView.getLayoutParams().height + " px");
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                System.out.println("Banner failed: " + errorCode);
            }

            @Override
            public void onBannerClicked() {
                System.out.println("Banner clicked");
            }

            @Override
            public void onLeaveApplication() {
                System.out.println("Left the application");
            }
        }, new HashMap<String, Object>(), serverExtras);
    }
}
