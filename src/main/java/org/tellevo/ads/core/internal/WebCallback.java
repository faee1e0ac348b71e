/*
 * Receives method calls from page script, with the method name and the whole JSON message.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONObject;

public interface WebCallback {
    void onMethod(String method, JSONObject object);
}
