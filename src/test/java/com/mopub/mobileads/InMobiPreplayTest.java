/*
 * Tests InMobiPreplay, the InMobi banner adapter for MoPub, by calling loadBanner directly with a
 * listener that appends each loaded view or error code to heard. Tests then assert on what arrived
 * and in what order. With the InMobiBanner stub reporting success on load, they cover a loaded
 * banner, missing or non-numeric placement ids, a non-activity context, and the mapping of InMobi
 * status codes to MoPub codes.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.ads.InMobiBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InMobiPreplayTest {

    /**
     * Starts empty in each test, since JUnit makes a new instance for every test method.
     */
    private final List<Object> heard = new ArrayList<>();

    private final CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
        @Override
        public void onBannerLoaded(View bannerView) {
            heard.add(bannerView);
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            heard.add(errorCode);
        }

        @Override
        public void onBannerClicked() {
        }

        @Override
        public void onLeaveApplication() {
        }
    };

    private void load(Context context, String placementId) {
        Map<String, String> serverExtras = new HashMap<>();
        // The placement id travels in server extras under "adUnitID"; local extras stay empty.
        serverExtras.put("adUnitID", placementId);
        new InMobiPreplay().loadBanner(context, listener, new HashMap<String, Object>(), serverExtras);
    }

    @Test
    public void loadReportsTheBanner() {
        load(Robolectric.buildActivity(Activity.class).setup().get(), "1234567890");
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof InMobiBanner);
    }

    @Test
    public void missingOrNonNumericPlacementIsAConfigurationError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        load(activity, null);
        load(activity, "12a");
        assertEquals(2, heard.size());
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, heard.get(0));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, heard.get(1));
    }

    @Test
    public void nonActivityContextFailsWithNullCode() {
        load(RuntimeEnvironment.getApplication(), "1234567890");
        assertEquals(1, heard.size());
        // An application context yields one failure whose code is null, not a MoPub code.
        assertEquals(null, heard.get(0));
    }

    @Test
    public void failureStatusesMapToMoPubCodes() {
        InMobiPreplay preplay = new InMobiPreplay();
        Map<String, String> serverExtras = new HashMap<>();
        // This first call, with no placement id and an application context, leaves a report in
        // heard that clear discards before the status mapping is checked.
        preplay.loadBanner(RuntimeEnvironment.getApplication(), listener, null, serverExtras);
        heard.clear();
        StatusCode[] statuses = {StatusCode.INTERNAL_ERROR, StatusCode.REQUEST_INVALID,
                StatusCode.NETWORK_UNREACHABLE, StatusCode.NO_FILL, StatusCode.REQUEST_TIMED_OUT,
                StatusCode.SERVER_ERROR};
        for (StatusCode status : statuses) {
            preplay.onAdLoadFailed(null, new InMobiAdRequestStatus(status));
        }
        // Order follows the array: REQUEST_INVALID maps to ADAPTER_CONFIGURATION_ERROR and
        // NETWORK_UNREACHABLE to NETWORK_INVALID_STATE, while the other four keep their names.
        assertEquals(java.util.Arrays.<Object>asList(MoPubErrorCode.INTERNAL_ERROR,
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.NETWORK_INVALID_STATE,
                MoPubErrorCode.NO_FILL, MoPubErrorCode.NETWORK_TIMEOUT, MoPubErrorCode.SERVER_ERROR), heard);
    }
}
