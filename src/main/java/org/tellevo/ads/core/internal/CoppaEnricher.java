/*
 * Fills the privacy part of a bid request by running three steps in a fixed order on its regs
 * object; only the last step writes anything, setting the COPPA flag.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IPrivacyService;

public class CoppaEnricher extends RequestEnricher {

    private final IPrivacyService privacyService;

    public CoppaEnricher() {
        this.privacyService = ModuleManager.getInstance().getService(IPrivacyService.class);
    }

    @Override
    public void enrich(BidRequest bidRequest) {
        PrivacyData privacyData = bidRequest.getRegs();
        applyGpp(privacyData);
        applyDefaults(privacyData);
        applyCoppa(privacyData);
    }

    private void applyCoppa(final PrivacyData privacyData) {
        // The privacy service is looked up once, at construction, and may be null. In that case,
        // or when the user is not subject to COPPA, coppa keeps whatever value it already had.
        if (privacyService != null && privacyService.subjectToCOPPA()) {
            privacyData.coppa = 1;
        }
    }

    private void applyGpp(PrivacyData privacyData) {
        // Intentionally empty.
    }

    private void applyDefaults(PrivacyData privacyData) {
        // Intentionally empty.
    }
}
