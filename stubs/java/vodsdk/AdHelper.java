// Stand-in for the video SDK's running-instance accessor (package vodsdk, as the SDK names it): the settings
// PlayerEnv.init started it with, or null before.
package vodsdk;

import playerenv.PlayerEnv;

public final class AdHelper {
    public static playerconfig.AdHelper getVodSdk() {
        return PlayerEnv.getCurrent();
    }
}
