/*
 * Keeps the SDK's persisted strings and flags in one SharedPreferences file named "tellevo_ads",
 * reached through a lazily created process-wide instance. Each getter returns a fixed default when
 * its key was never written: "" for strings, true for personalized ads, and false for the privacy
 * flags. The isXSet methods tell an unset flag apart from one stored with that same default.
 * Writes use apply, so later reads see the new value at once while the disk write happens in the
 * background.
 */
package org.tellevo.ads.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.tellevo.ads.common.bean.AdsFormat;

/**
 * The SDK's saved values: the remote config, template urls per domain, ids and the privacy flags.
 */
public final class SpManager {

    private static final String TEMPLATE_PREFIX = "template_url_";
    /**
     * volatile, so double-checked locking in getInstance never hands out a partly built instance.
     */
    private static volatile SpManager instance;
    private final SharedPreferences preferences;

    private SpManager(Context context) {
        // Only the application context is used, so no Activity is kept alive by the singleton.
        preferences = context.getApplicationContext().getSharedPreferences("tellevo_ads", Context.MODE_PRIVATE);
    }

    public static SpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SpManager.class) {
                if (instance == null) {
                    // Only the first caller's Context matters; contexts passed on later calls are
                    // ignored.
                    instance = new SpManager(context);
                }
            }
        }
        return instance;
    }

    public String getAdsConfiguration() {
        return preferences.getString("ads_configuration", "");
    }

    public void saveAdsConfiguration(String configuration) {
        preferences.edit().putString("ads_configuration", configuration).apply();
    }

    public String getTemplateUrl(String domain) {
        // Each domain gets its own key by prefix: domain "a.com" is stored under
        // "template_url_a.com". The shared prefix is what cleanTemplateUrl matches on.
        return preferences.getString(TEMPLATE_PREFIX + domain, "");
    }

    public void saveTemplateUrl(String domain, String url) {
        preferences.edit().putString(TEMPLATE_PREFIX + domain, url).apply();
    }

    /** Drops every cached template url, so the next site load asks the server again. */
    public void cleanTemplateUrl(AdsFormat format) {
        // Removals go into one editor and are applied once after the loop, so the preferences are
        // not changed while their keys are being read.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(TEMPLATE_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public String getAndroidId() {
        return preferences.getString("android_id", "");
    }

    public void saveAndroidId(String androidId) {
        preferences.edit().putString("android_id", androidId).apply();
    }

    public String getUserAgent() {
        return preferences.getString("user_agent", "");
    }

    public void saveUserAgent(String userAgent) {
        preferences.edit().putString("user_agent", userAgent).apply();
    }

    public boolean isPersonalizedAdSet() {
        // contains is true even for a stored false, which getPersonalizedAd alone can't show
        // because its default is true.
        return preferences.contains("personalized_ad");
    }

    public boolean getPersonalizedAd() {
        // Defaults to true when never set, so personalized ads are on until a value is stored.
        return preferences.getBoolean("personalized_ad", true);
    }

    public boolean isPrivacyCCPASet() {
        return preferences.contains("privacy_ccpa");
    }

    public boolean getPrivacyCCPA() {
        // A never-set flag reads false, the same as a stored false; isPrivacyCCPASet separates the
        // two.
        return preferences.getBoolean("privacy_ccpa", false);
    }

    public boolean isPrivacyCOPPASet() {
        return preferences.contains("privacy_coppa");
    }

    public boolean getPrivacyCOPPA() {
        return preferences.getBoolean("privacy_coppa", false);
    }

    public boolean isPrivacyGDPRSet() {
        return preferences.contains("privacy_gdpr");
    }

    public boolean getPrivacyGDPR() {
        return preferences.getBoolean("privacy_gdpr", false);
    }

    public String getMaxAdContentRating() {
        return preferences.getString("max_ad_content_rating", "");
    }
}
