/*
 * Answers privacy questions from flags kept by SpManager; each check returns false until
 * initialize has run or while its flag has not been set.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.utils.SpManager;

public class PrivacyServiceImpl implements IPrivacyService {

    private SpManager spManager;

    @Override
    public boolean checkDeviceDataAccess() {
        // Access is allowed only when all four checks are false, so it is also allowed before
        // initialize.
        return !subjectToGDPR() && !subjectToCCPA() && !subjectToCOPPA() && !subjectToAdPersonalized();
    }

    @Override
    public void initialize(@NonNull Context context) {
        this.spManager = SpManager.getInstance(context);
    }

    @Override
    public boolean subjectToAdPersonalized() {
        if (spManager == null) return false;

        if (spManager.isPersonalizedAdSet()) {
            // GDPR and personalized ads invert the stored flag, so a stored true means not
            // subject, while CCPA and COPPA return the stored flag as it is.
            return !spManager.getPersonalizedAd();
        }
        return false;
    }

    @Override
    public boolean subjectToCCPA() {
        if (spManager == null) return false;

        if (spManager.isPrivacyCCPASet()) {
            return spManager.getPrivacyCCPA();
        }
        return false;
    }

    @Override
    public boolean subjectToCOPPA() {
        if (spManager == null) return false;

        if (spManager.isPrivacyCOPPASet()) {
            return spManager.getPrivacyCOPPA();
        }
        return false;
    }

    @Override
    public boolean subjectToGDPR() {
        if (spManager == null) return false;

        if (spManager.isPrivacyGDPRSet()) {
            return !spManager.getPrivacyGDPR();
        }
        return false;
    }
}
