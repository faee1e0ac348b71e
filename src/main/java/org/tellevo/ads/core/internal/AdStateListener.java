/*
 * Abstract base with empty callbacks, so subclasses override only the ad state events they need.
 */
package org.tellevo.ads.core.internal;

public abstract class AdStateListener {

    public void onOpen()                            {}
    public void onResult(String id, boolean success){}
    public void onClose()                           {}
    public void onClick()                           {}
}
