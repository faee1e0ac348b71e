/*
 * Holds one process-wide SdkInitializer behind a lazily created instance. It forwards
 * initialization, the initialized state and the settings to that initializer, so those three calls
 * all see the same state.
 */
package org.tellevo.ads.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.core.internal.SdkInitializer;
import org.tellevo.ads.core.listener.OnInitializationListener;

/**
 * The SDK's entry point: one per process, initialized once with the app's settings.
 */
public final class AdsSdk {

    private static volatile AdsSdk instance;
    private final SdkInitializer initializer;

    private AdsSdk(Context context) {
        initializer = new SdkInitializer(context);
    }

    public static AdsSdk getInstance(@NonNull Context context) {
        // Double-checked locking on the volatile field creates the instance only once, even under
        // concurrent first calls.
        if (instance == null) {
            synchronized (AdsSdk.class) {
                if (instance == null) {
                    // Only the application context is passed on, so the singleton keeps no
                    // Activity; contexts given to later calls are ignored.
                    instance = new AdsSdk(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void initialize(@NonNull AdsSdkSettings settings, @Nullable OnInitializationListener listener) {
        initializer.initialize(settings, listener);
    }

    public boolean isInitialized() {
        return initializer.isInitialized();
    }

    @NonNull
    public AdsSdkSettings getSettings() {
        return initializer.getSettings();
    }
}
