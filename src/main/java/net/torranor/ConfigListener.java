/*
 * Single-method listener handed a drake Net UrlRequest on update.
 */
package net.torranor;

import com.drake.net.request.UrlRequest;

public interface ConfigListener {

    void onUpdate(UrlRequest request);
}
