/*
 * Stand-in for InMobi's ad request status (an ad SDK, not rebuilt): the status codes the banner
 * adapter maps.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    public enum StatusCode {
        INTERNAL_ERROR,
        REQUEST_INVALID,
        NETWORK_UNREACHABLE,
        NO_FILL,
        REQUEST_TIMED_OUT,
        SERVER_ERROR
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}
