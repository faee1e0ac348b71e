/*
 * Connects an ad's WebView to the SDK's lifecycle callback: page finish reports onResume,
 * main-frame load, HTTP, SSL and renderer failures report onDestroy, and links handed to an
 * outside app report onSuspend. Link routing happens in the two shouldOverrideUrlLoading
 * overloads, which apply the same rules. An http or https link to another host, or an
 * intent-scheme link, opens through an Intent and is kept out of the WebView. Every other link
 * loads in place. The only shared state is the listener, which may be set at any time or left
 * unset.
 */
package org.tellevo.ads.core.internal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.tellevo.ads.common.log.AdsLog;

public class AdsWebViewClient extends WebViewClient {
    private static final String TAG = "AdsWebViewClient";

    /**
     * Optional, and checked for null before every use; with none set, pages still load and outside
     * links still open, but no lifecycle events are reported.
     */
    private SiteAdsManager.LifecycleCallback listener;

    public void setListener(SiteAdsManager.LifecycleCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // A null view returns before super, so nothing further happens for that resource.
        if (view == null) {
            AdsLog.eTag(TAG, "onLoadResource failed, webView is null.");
            return;
        }

        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view == null) {
            AdsLog.eTag(TAG, "onPageFinished failed, webView is null.");
            return;
        }
        super.onPageFinished(view, url);

        AdsLog.iTag(TAG, "%s onPageFinished: %s", view, url);

        // A finished page load is what moves the ad to its resumed state.
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        if (view == null) {
            AdsLog.eTag(TAG, "onPageStarted failed, webView is null.");
            return;
        }

        AdsLog.iTag(TAG, "%s onPageStarted: %s", view, url);

        super.onPageStarted(view, url, favicon);

        // A blank placeholder page gets no sessionStorage flags; only real page loads are marked.
        if (url.equals("about:blank"))
        {
            return;
        }

        // 向页面的 sessionStorage 写入应用内浏览器标记
        view.evaluateJavascript("sessionStorage.setItem('wgt-app-interstitial-enabled', 'true');", null);
        view.evaluateJavascript("sessionStorage.setItem('wgt-app-browser', 'true');", null);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        AdsLog.eTag(TAG, "onReceivedError code:%d, desc:%s url:%s", errorCode, description, failingUrl);
        // Any error reported through this callback ends the ad.
        if (listener != null) {
            listener.onDestroy();
        }
    }


    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);
        // Only a failed main document ends the ad; an HTTP error on an image or script is ignored,
        // so a 404 subresource leaves the ad running.
        if (request.isForMainFrame()) {
            AdsLog.eTag(TAG, "onReceivedHttpError: ");
            Uri url = request.getUrl();
            String hrl = url.toString();
            int statusCode = response.getStatusCode();
            String reasonPhrase = response.getReasonPhrase();
            Map<String, String> headers = response.getResponseHeaders();
            AdsLog.eTag(TAG, "Request.isForMainFrame()) : " + request.isForMainFrame());
            AdsLog.eTag(TAG, "HTTP Error received for URL: " + hrl);
            AdsLog.eTag(TAG, "Status Code: " + statusCode);
            AdsLog.eTag(TAG, "Reason Phrase: " + reasonPhrase);
            AdsLog.eTag(TAG, "Headers: " + headers);
            if (listener != null) {
                listener.onDestroy();
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handling cancels the load, so the ad is ended instead of showing a page that
        // failed certificate checks.
        super.onReceivedSslError(view, handler, error);
        AdsLog.eTag(TAG, "onReceivedSslError");
        if (listener != null) {
            listener.onDestroy();
        }

    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        AdsLog.eTag(TAG, "onRenderProcessGone.");

        // Returning true tells WebView the crash was handled so the app process is not killed; the
        // view is destroyed only when a listener exists to be told.
        if (listener != null) {
            view.destroy();
            listener.onDestroy();
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // 拦截特定URL，处理deeplink
        try {
            if(view == null) {
                AdsLog.eTag(TAG, "shouldOverrideUrlLoading failed, webView is null.");
                return false;
            }

            Uri uri = request.getUrl();
            if(uri == null) {
                AdsLog.eTag(TAG, "shouldOverrideUrlLoading failed, uri is null.");
                return false;
            }

            String scheme = uri.getScheme();
            AdsLog.eTag(TAG, "scheme: " + uri.getScheme());
            AdsLog.eTag(TAG, "host: " + uri.getHost());

            if(scheme != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
                Uri originalUri = Uri.parse(view.getOriginalUrl());
                if(uri.getHost() != null && !uri.getHost().equals(originalUri.getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Needed so startActivity also works when the WebView's context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    if (listener != null) {
                        listener.onSuspend();
                    }
                    return true;
                }
            } else if(scheme == null) {
                return false;
            } else if("intent://".startsWith(scheme)) {
                AdsLog.iTag(TAG, "handle intent scheme url: %s", uri.toString());

                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing component and selector means only apps that accept
                // browser-opened links can receive it, whatever target the URL named.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                    view.getContext().startActivity(intent);
                    if (listener != null) {
                        listener.onSuspend();
                    }
                    return true;
            } else {
                // 处理普通的url
                AdsLog.iTag(TAG, "%s originalUrl:%s, shouldOverrideUrlLoading: %s", view, view.getOriginalUrl(), uri.toString());
            }

        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Applies the same routing as the request overload for the older String-based callback,
     * parsing the URL string itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 拦截特定URL，处理deeplink
        try {
            if (view == null) {
                AdsLog.eTag(TAG, "shouldOverrideUrlLoading failed, webView is null.");
                return false;
            }

            Uri uri = Uri.parse(url);
            if (uri == null) {
                AdsLog.eTag(TAG, "shouldOverrideUrlLoading failed, uri is null.");
                return false;
            }

            String scheme = uri.getScheme();
            AdsLog.eTag(TAG, "scheme: " + uri.getScheme());
            AdsLog.eTag(TAG, "host: " + uri.getHost());

            if (scheme != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
                Uri originalUri = Uri.parse(view.getOriginalUrl());
                if (uri.getHost() != null && !uri.getHost().equals(originalUri.getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    if (listener != null) {
                        listener.onSuspend();
                    }
                    return true;
                }
            } else if (scheme == null) {
                return false;
            } else if ("intent://".startsWith(scheme)) {
                AdsLog.iTag(TAG, "handle intent scheme url: %s", uri.toString());

                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                view.getContext().startActivity(intent);
                if (listener != null) {
                    listener.onSuspend();
                }
                return true;
            } else {
                // 处理普通的url
                AdsLog.iTag(TAG, "%s originalUrl:%s, shouldOverrideUrlLoading: %s", view, view.getOriginalUrl(), uri.toString());
            }

        } catch (Throwable e) {
            return false;
        }
        return false;
    }

}
