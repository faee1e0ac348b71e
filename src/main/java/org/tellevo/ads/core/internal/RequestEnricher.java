package org.tellevo.ads.core.internal;

public abstract class RequestEnricher {

    /**
     * Enriches a BidRequest instance. The caller will pass in the
     * instance to be enriched.
     *
     * @param bidRequest bid request instance to be enriched.
     */
    public abstract void enrich(final BidRequest bidRequest);
}
