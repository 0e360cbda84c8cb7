/*
 * Stand-in for MoPub's error codes (an ad SDK, not rebuilt): the codes the banner adapter reports.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    NETWORK_INVALID_STATE,
    NETWORK_TIMEOUT,
    NO_FILL,
    SERVER_ERROR,
    UNSPECIFIED
}
