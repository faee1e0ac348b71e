/*
 * Outcomes a response event can report, sent lower-cased as ad_response.
 */
package org.tellevo.ads.common.bean;

public enum AdsEventResponse {
    LOADED,
    FAILURE,
    TIMEOUT
}
