// Stand-in for Firebase Performance's URL instrumentation (firebase-perf, not served here): the
// connection is handed back unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URLConnection;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static URLConnection instrument(URLConnection connection) throws IOException {
        return connection;
    }
}
