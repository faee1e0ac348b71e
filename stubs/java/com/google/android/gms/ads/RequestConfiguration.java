// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {

    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    public enum PublisherPrivacyPersonalizationState { DEFAULT, ENABLED, DISABLED }

    private final Builder values;

    private RequestConfiguration(Builder values) {
        this.values = values;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.testDeviceIds = new ArrayList<>(values.testDeviceIds);
        builder.childDirected = values.childDirected;
        builder.underAge = values.underAge;
        builder.personalization = values.personalization;
        builder.maxAdContentRating = values.maxAdContentRating;
        return builder;
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();
        private int childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private int underAge = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private PublisherPrivacyPersonalizationState personalization = PublisherPrivacyPersonalizationState.DEFAULT;
        private String maxAdContentRating;

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            childDirected = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            underAge = tag;
            return this;
        }

        public Builder setPublisherPrivacyPersonalizationState(PublisherPrivacyPersonalizationState state) {
            personalization = state;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        /**
         * The built configuration keeps this builder itself, so setter calls made after build
         * still change it; the real RequestConfiguration copies the values at build time.
         */
        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
