/*
 * Contract for privacy answers: after initialize with a Context, it says whether device data may
 * be read, and whether personalized ads, CCPA, COPPA or GDPR apply.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.module.spi.IService;

public interface IPrivacyService extends IService {

    void initialize(@NonNull Context context);

    boolean checkDeviceDataAccess();

    boolean subjectToAdPersonalized();

    boolean subjectToCCPA();

    boolean subjectToCOPPA();

    boolean subjectToGDPR();
}
