/*
 * Abstract launcher: launch forwards to launchWithOptions with null options, and subclasses
 * implement launching and unregistering.
 */
package app.result;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ResultLauncher {

    public void launch(Object input) {
        launchWithOptions(input, null);
    }

    public abstract void launchWithOptions(Object input, ActivityOptionsCompat options);

    public abstract void unregister();
}
