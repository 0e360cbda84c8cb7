/*
 * Adapts an InMobi banner to MoPub's custom-event banner contract. loadBanner checks the server
 * extras, initializes the InMobi SDK once per process behind a static flag, builds a 300x250 dp
 * banner and starts a load. The InMobi callbacks then report back through the MoPub listener that
 * loadBanner stored. That stored listener is state shared by every callback, so loadBanner must
 * run before any callback can forward a result. Load failures are translated from InMobi status
 * codes to MoPub error codes, clicks and leaving the app are forwarded, and display, dismissal and
 * reward callbacks only log.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiBanner.AnimationType;
import com.inmobi.ads.InMobiBanner.BannerAdListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import app.R;

public class InMobiPreplay extends CustomEventBanner implements BannerAdListener {
    private CustomEventBannerListener mBannerListener;
    private InMobiBanner imBanner;
    /**
     * Keys looked up in serverExtras; the placement value must parse as a long before a banner is
     * built.
     */
    private static final String ACCOUNT_ID_KEY = "accountId";
    private static final String PLACEMENT_ID_KEY = "adUnitID";
    private static final String TAG = InMobiPreplay.class.getSimpleName();
    /**
     * Static, so the SDK is initialized on the first load that has an Activity, across all
     * instances; the flag is set right after init is called, not on any result from it.
     */
    private static boolean isAppInitialized = false;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;

        String accountId = serverExtras.get(ACCOUNT_ID_KEY);
        String placementIdString = serverExtras.get(PLACEMENT_ID_KEY);
        // A missing or empty accountId in the server extras falls back to the app's string
        // resource; the next check still fails the load if that resource is empty too.
        if (TextUtils.isEmpty(accountId)) {
            accountId = context.getString(R.string.inmobi_default_account_id);
        }
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(placementIdString)) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final long placementId;

        // InMobiBanner takes a numeric placement ID. For example "1234" parses to 1234L, while
        // "abc" or a value outside the long range throws and is reported as a configuration error.
        try {
            placementId = Long.parseLong(placementIdString);
        } catch (NumberFormatException nfe) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        Activity activity = null;
        // SDK init and InMobiBanner are given an Activity here, so a non-Activity context, such as
        // an application context, takes the failure branch instead of loading.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            mBannerListener.onBannerFailed(null);
        } else {
            if (!isAppInitialized) {
                // Request InMobi SDK to initialize
                InMobiSdk.init(activity, accountId);
                isAppInitialized = true;
            }
            Log.w(TAG, "placementId" + placementId);
            imBanner = new InMobiBanner(activity, placementId);
            imBanner.setListener(this);
            // With auto refresh off, the banner requests an ad only through the load() call below.
            imBanner.setEnableAutoRefresh(false);
            imBanner.setAnimationType(AnimationType.ANIMATION_OFF);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            Map<String, String> map = new HashMap<>();
            map.put("tp", "c_mopub");
            map.put("tp-ver", "4.10.0");
            imBanner.setExtras(map);
            // Converts 300x250 dp to pixels using display density. At density 2.0 this is 600x500
            // px, and at 2.625 it is 788x656 after Math.round turns 787.5 into 788 and 656.25 into
            // 656.
            imBanner.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            Math.round(300 * dm.density),
                            Math.round(250 * dm.density)
                    ));
            // The result arrives later through onAdLoadSucceeded or onAdLoadFailed, because this
            // object was set as the banner's listener.
            imBanner.load();
        }
    }

    @Override
    public void onInvalidate() {

    }

    @Override
    public void onAdLoadSucceeded(final InMobiBanner inMobiBanner) {
        Log.d(TAG, "InMobi banner ad loaded successfully.");

        // The loaded InMobiBanner itself is handed to MoPub as the view to show; a null banner is
        // reported as an invalid network state.
        if (mBannerListener != null) {
            if (inMobiBanner != null) {
                mBannerListener.onBannerLoaded(inMobiBanner);
            } else {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Log.v(TAG, "Ad failed to load");

        if (mBannerListener != null) {
            // Maps each listed InMobi status to the closest MoPub error code; any other status
            // value becomes UNSPECIFIED.
            if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
            else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            }
            else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
            }
            else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_TIMEOUT);
            }
            else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                mBannerListener.onBannerFailed(MoPubErrorCode.SERVER_ERROR);
            }
            else {
                mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
        Log.v(TAG, "Ad displayed");
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
        Log.v(TAG, "Ad Dismissed");
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
        Log.v(TAG, "User left applicaton");
        // Forwards to MoPub's leave-application callback.
        mBannerListener.onLeaveApplication();
    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        Log.v(TAG, "Ad rewarded");
    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        Log.v(TAG, "Ad interaction");
        // InMobi interactions are reported to MoPub as banner clicks.
        mBannerListener.onBannerClicked();
    }
}
