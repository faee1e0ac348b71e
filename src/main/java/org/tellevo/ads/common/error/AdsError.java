/*
 * Represents an SDK failure as an immutable pair of an integer code and a message. Callers get
 * instances from the static factories, each of which fixes the code and builds the text for one
 * kind of failure, and read them back through the getters. Two errors are equal when both code and
 * message match, so two calls to the same no-argument factory give equal objects even though each
 * call allocates a new one.
 */
package org.tellevo.ads.common.error;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;

public class AdsError {

    /**
     * Numeric code set by the factory, so callers can branch on getErrorCode instead of parsing
     * the message.
     */
    private final int code;
    private final String message;

    /**
     * Neither argument is checked, so any code and a null message are accepted.
     */
    public AdsError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @NonNull
    public static AdsError createInternalError() {
        return new AdsError(100, "Internal Error");
    }

    @NonNull
    public static AdsError createNoAdsError() {
        return new AdsError(102, "Unable to find Google Ads Dependency. Please add \"com.google.android.gms:play-services-ads:x:x:x\" dependency into build.gradle.");
    }

    /**
     * The message depends on whether metaName is null or empty. With metaName null and sdkName
     * "MySdk", it only tells the caller to pass the app id to MySdk.getInstance. A non-empty
     * metaName also names the manifest meta-data entry to add.
     */
    @NonNull
    public static AdsError createNoAppIdError(@Nullable String metaName, @NonNull String sdkName) {
        final String msg;
        if (TextUtils.isEmpty(metaName)) {
            msg = String.format("Unable to find SDK App Id. Please Call %s.getInstance(context, \"appId\").initialize(listener).", sdkName);
        } else {
            msg = String.format("Unable to find SDK App Id. Please add meta-data android:name=\"%s\" android:value=\"YOUR_SDK_APP_ID_HERE\" into AndroidManifest.xml. Or Please Call %s.getInstance(context, \"appId\").initialize().", metaName, sdkName);
        }
        return new AdsError(101, msg);
    }

    @NonNull
    public static AdsError createAppIdInvalidError() {
        return new AdsError(103, "SDK App Id Invalid Configuration");
    }

    @NonNull
    public static AdsError createSdkInitializeFailError() {
        return new AdsError(104, "SDK Initialize Failed");
    }

    /**
     * Uses the same code 104 as the no-argument overload, with errorMsg appended after a colon so
     * the cause shows in the message.
     */
    @NonNull
    public static AdsError createSdkInitializeFailError(@NonNull String errorMsg) {
        return new AdsError(104, "SDK Initialize Failed: " + errorMsg);
    }

    @NonNull
    public static AdsError createSdkNotInitializeError() {
        return new AdsError(105, "SDK Initialization Not Completed. Please complete initialization first");
    }

    @NonNull
    public static AdsError createAdUnitIdError() {
        return new AdsError(106, "Ad Unit Id Has Error");
    }

    @NonNull
    public static AdsError createAdContainerViewError() {
        return new AdsError(107, "Ad Container View Is Null");
    }

    @NonNull
    public static AdsError createAdTagUrlError() {
        return new AdsError(109, "Ad Tag Url Is Empty");
    }

    @NonNull
    public static AdsError createMediaPlayerError() {
        return new AdsError(108, "Media Player Error");
    }

    /**
     * Uses errorMsg unchanged as the message, so whatever the caller passes, including null, is
     * what getErrorMessage returns.
     */
    @NonNull
    public static AdsError createGoogleAdError(String errorMsg) {
        return new AdsError(110, errorMsg);
    }

    @NonNull
    public static AdsError createContextError() {
        return new AdsError(110, "Context Error");
    }

    @NonNull
    public static AdsError createActivityError() {
        return new AdsError(111, "Activity Error");
    }

    @NonNull
    public static AdsError createAdNotReadyError() {
        return new AdsError(112, "Ad Not Ready");
    }

    @NonNull
    public static AdsError createAdNotReadyDisplayError(){
        return new AdsError(113, "Ad Not Ready For Display");
    }

    @NonNull
    public static AdsError createAdExpiredError(){
        return new AdsError(114, "Ad Expired");
    }

    @NonNull
    public static AdsError createAdNotFillError(){
        return new AdsError(115, "Ad Not Fill");
    }

    @NonNull
    public static AdsError createNativeAdViewError(){
        return new AdsError(116, "Create Ad View Error");
    }

    @NonNull
    public static AdsError createAdRenderError(){
        return new AdsError(117, "Ad Render Error");
    }

    @NonNull
    public static AdsError createAdLoadTimeoutError() {
        return new AdsError(118, "Ad Load Timeout");
    }

    public int getErrorCode() {
        return this.code;
    }

    public String getErrorMessage() {
        return this.message;
    }

    /**
     * Locale.ENGLISH keeps the code in ASCII digits whatever the device locale, giving for example
     * Error{code:104, message:SDK Initialize Failed}.
     */
    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.ENGLISH, "Error{code:%d, message:%s}", this.code, this.message);
    }

    /**
     * Objects.equals lets two null messages count as equal. hashCode hashes the same two fields,
     * which keeps equals and hashCode consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdsError)) {
            return false;
        }
        AdsError adsError = (AdsError) o;
        return code == adsError.code && Objects.equals(message, adsError.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, message);
    }
}
