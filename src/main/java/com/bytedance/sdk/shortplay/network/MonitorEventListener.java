/*
 * Collects one call's network timings from OkHttp's event callbacks and sends them as a single
 * "request_monitor" event when the call ends or fails. Each phase duration comes from a start
 * callback that stores an elapsed-realtime stamp and an end callback that subtracts it. Only
 * requests that carry an sdk-version header set url in callStart, and calls without a url are
 * never reported.
 */
package com.bytedance.sdk.shortplay.network;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.detail.EventTracker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorEventListener extends EventListener {
    /**
     * Matches a Server-Timing value such as "inner; dur=35" and captures 35 as the server-side
     * duration.
     */
    private static final Pattern SERVER_TIMING_PATTERN = Pattern.compile("inner; dur=(\\d+).*");
    public String url;
    private long callStartTime;
    private long dnsStartTime;
    private long dnsUsedTime;
    private long connectStartTime;
    private long connectUsedTime;
    private long requestBodySize;
    private long responseBodySize;
    private IOException failure;
    private long responseBodyStartTime;
    private long responseBodyReadUsedTime;
    private long waitResponseTime;
    private long serverInnerTiming;
    /**
     * Read from the request's x-pgli18n header; it is 1 when that header is missing or not a
     * number.
     */
    private int encryptType;
    /**
     * Ensures one report even if both end callbacks fire.
     */
    private boolean reported;
    /**
     * Stays true unless headers arrive through responseHeadersEnd, so a response produced without
     * the network is reported with response_from 1.
     */
    private boolean responseFromLocal = true;

    /**
     * The report is marked done before the url check, so an untracked call is closed off too;
     * phases whose callbacks never fired report 0.
     */
    private void reportMetrics() {
        if (reported) {
            return;
        }
        reported = true;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("url", url);
            params.put("duration", SystemClock.elapsedRealtime() - callStartTime);
            params.put("dns_used_time", dnsUsedTime);
            params.put("connect_used_time", connectUsedTime);
            params.put("request_body_size", requestBodySize);
            params.put("response_body_size", responseBodySize);
            params.put("wait_response_time", waitResponseTime);
            params.put("server_inner_timing", serverInnerTiming);
            params.put("response_body_read_used_time", responseBodyReadUsedTime);
            params.put("encrypt_type", encryptType);
            // A failed call reports code -1 with the exception message and leaves out
            // response_from.
            if (failure != null) {
                params.put("error_msg", failure.getMessage());
                params.put("error_code", -1);
            } else {
                params.put("error_code", 0);
                params.put("response_from", responseFromLocal ? 1 : 0);
            }
        } catch (JSONException ignored) {
        }
        EventTracker.track("request_monitor", params);
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        reportMetrics();
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        failure = ioe;
        reportMetrics();
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        Request request = call.request();
        // Without the sdk-version header, url stays null and that suppresses the report.
        if (TextUtils.isEmpty(request.header("sdk-version"))) {
            return;
        }
        url = request.url().toString();
        callStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // Overwritten on each connection attempt, so the last attempt's duration is the one kept.
        connectUsedTime = SystemClock.elapsedRealtime() - connectStartTime;
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        dnsUsedTime = SystemClock.elapsedRealtime() - dnsStartTime;
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        super.dnsStart(call, domainName);
        dnsStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        requestBodySize = byteCount;
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        super.requestHeadersEnd(call, request);
        try {
            String value = request.header("x-pgli18n");
            // A missing header passes null to parseInt, which throws NumberFormatException and
            // gives 1; a header of "4" gives 4.
            encryptType = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            encryptType = 1;
        }
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        responseBodySize = byteCount;
        responseBodyReadUsedTime = SystemClock.elapsedRealtime() - responseBodyStartTime;
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
        responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        super.responseHeadersEnd(call, response);
        responseFromLocal = false;
        // Time from sending the request to receiving the headers, taken from the Response's own
        // timestamps.
        waitResponseTime = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        try {
            List<String> serverTiming = response.headers("Server-Timing");
            for (String s : serverTiming) {
                // Only the first entry that starts with "inner" is checked; if it does not match,
                // serverInnerTiming stays 0.
                if (s.startsWith("inner")) {
                    Matcher matcher = SERVER_TIMING_PATTERN.matcher(s);
                    if (matcher.matches() && matcher.groupCount() > 0) {
                        serverInnerTiming = Long.parseLong(matcher.group(1));
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
