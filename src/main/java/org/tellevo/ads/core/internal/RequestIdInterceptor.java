/*
 * Gives each bid request a new random UUID as its id. In test mode it also sets testMode to true
 * in the request's ext map.
 */
package org.tellevo.ads.core.internal;

import java.util.UUID;

public class RequestIdInterceptor extends RequestEnricher {
    
    private final boolean testMode;

    public RequestIdInterceptor(boolean isTestMode) {
        this.testMode = isTestMode;
    }

    private void addTestMode(BidRequest bidRequest) {
        if (testMode) {
            bidRequest.getExt().put("testMode", true);
        }
    }

    @Override
    public void enrich(BidRequest bidRequest) {
        // A new id on every call, so enriching the same request twice replaces its id.
        String requestId = UUID.randomUUID().toString();
        setRequestId(bidRequest, requestId);
        addTestMode(bidRequest);
    }

    private void setRequestId(BidRequest bidRequest, String requestId) {
        bidRequest.setId(requestId);
    }

}
