package org.tellevo.ads.common.internal;

/**
 * A task for the request thread.
 */
public abstract class RequestTask implements Runnable {
}
