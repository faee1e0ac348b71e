/*
 * Declares an empty abstract layer between the bridge class and VersionedLiveData.
 */
package app.livedata.bridge;

import app.livedata.versioned.VersionedLiveData;

public abstract class BridgeLiveDataBase extends VersionedLiveData {
}
