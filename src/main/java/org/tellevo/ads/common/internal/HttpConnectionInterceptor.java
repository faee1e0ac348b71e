/*
 * Performs the real HTTP exchange for a Request with HttpURLConnection and turns the reply into an
 * HttpResponse. intercept fixes the order of steps. createConnection sets the method, streaming
 * mode, timeouts and TLS, headers are copied in, connect opens the link, a POST body is written,
 * and readResponse reads status, headers and the whole body into memory. It never calls
 * chain.proceed, so it must be the last interceptor in a chain, and any opened connection is
 * disconnected once reading ends or fails.
 */
package org.tellevo.ads.common.internal;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.tellevo.ads.common.network.Request;
import org.tellevo.ads.common.network.TLSSocketFactory;

public class HttpConnectionInterceptor implements Interceptor {

    /**
     * Every failure, including the RequestException, RequestWriteException and ResponseException
     * from the helpers, is wrapped in a new IOException with the original as its cause.
     */
    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = createConnection(request);
            setRequestHeaders(urlConnection, request);
            // Connect to server
            urlConnection.connect();
            writeRequestBody(urlConnection, request);
            return readResponse(urlConnection);
        } catch (Throwable throwable) {
            throw new IOException(throwable);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * FirebasePerfUrlConnection.instrument lets Firebase Performance Monitoring record the
     * request, and redirects are followed automatically.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection httpUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        httpUrlConnection.setInstanceFollowRedirects(true);
        return httpUrlConnection;
    }

    private HttpURLConnection createConnection(Request request) throws RequestException {

        URL url;
        try {
            url = new URL(request.getUrl());
            int connectTimeout = request.getConnectTimeout();
            int readTimeout = request.getReadTimeout();
            RequestBody body = request.getBody();

            HttpURLConnection httpUrlConnection = openConnection(url);

            httpUrlConnection.setRequestMethod(request.getMethod().toString());
            // A POST reads the body length here, so the body must not be null. A length that fits
            // in an int, such as a 52-byte JSON body, uses fixed-length streaming of 52 bytes;
            // only a longer body uses chunked mode with 256 KiB chunks.
            if (request.getMethod() == Request.RequestMethod.POST) {

                httpUrlConnection.setDoOutput(true);

                long contentLength = body.contentLength();

                if (contentLength <= Integer.MAX_VALUE) {
                    httpUrlConnection.setFixedLengthStreamingMode(contentLength);
                } else {
                    httpUrlConnection.setChunkedStreamingMode(256 * 1024);
                }
            }

            // A negative connect timeout falls back to 15 seconds, while zero is passed through
            // and HttpURLConnection treats it as no timeout.
            if (connectTimeout >= 0) {
                httpUrlConnection.setConnectTimeout(connectTimeout);
            } else {
                httpUrlConnection.setConnectTimeout(15 * 1000);
            }

            // The read timeout falls back to 20 seconds only when it is exactly zero; any other
            // value goes to setReadTimeout as given.
            if (readTimeout != 0) {
                httpUrlConnection.setReadTimeout(readTimeout);
            } else {
                httpUrlConnection.setReadTimeout(20 * 1000);
            }

            // setDefaultUseCaches also changes the caching default for URLConnections created
            // afterwards.
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDefaultUseCaches(false);

            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoInput(true);

            if ("https".equals(url.getProtocol())) {
                if (httpUrlConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(new TLSSocketFactory());
                }
            }
            return httpUrlConnection;
        } catch (MalformedURLException malformedURLException) {
            throw new RequestException(String.format("The url is malformed: %1$s.", request.getUrl()), malformedURLException);
        } catch (UnknownHostException unknownHostException) {
            throw new RequestException(String.format("Hostname can not be resolved: %1$s.", request.getUrl()), unknownHostException);
        } catch (SocketTimeoutException socketTimeoutException) {
            throw new RequestException(String.format("Connect time out: %1$s.", request.getUrl()), socketTimeoutException);
        } catch (Exception exception) {
            throw new RequestException(String.format("An unknown exception: %1$s.", request.getUrl()), exception);
        }

    }

    /**
     * Must run before connect, because request properties cannot change once the connection is
     * open. Content-Type always comes from the body, so the body must be non-null even for GET.
     * Content-Length is added only for a POST with a non-empty body.
     */
    @SuppressWarnings("unchecked")
    private void setRequestHeaders(HttpURLConnection urlConnection, Request request) {
        Request.RequestMethod method = request.getMethod();
        Map<String, Object> headers = request.getHeaders();

        headers.put("Content-Type", request.getBody().getContentType());

        if (method == Request.RequestMethod.POST && request.getBody().contentLength() != 0L) {
            headers.put("Content-Length", request.getBody().contentLength());
        }

        Set<String> headersSet = headers.keySet();

        for (String headerKey : headersSet) {
            urlConnection.setRequestProperty(headerKey, String.valueOf(headers.get(headerKey)));
        }
    }

    /**
     * Nothing is written for GET or for an empty body, such as a POST of an empty string.
     * Otherwise the bytes go through a buffered stream that is then closed quietly.
     */
    private void writeRequestBody(HttpURLConnection urlConnection, Request request) throws RequestWriteException {
        Request.RequestMethod method = request.getMethod();
        RequestBody body = request.getBody();
        if (method == Request.RequestMethod.GET || body.contentLength() == 0) {
            return;
        }

        try {
            BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            body.writeTo(out);
            IoUtils.closeQuietly(out);
        } catch (IOException e) {
            throw new RequestWriteException(e);
        }
    }

    /**
     * Codes below 400 read the input stream and 400 and above read the error stream, so a 404
     * still yields an HttpResponse holding the server's error body. A null stream gives an empty
     * body.
     */
    private HttpResponse readResponse(HttpURLConnection urlConnection) throws ResponseException {
        String bodyString;
        try {
            int code = urlConnection.getResponseCode();
            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            InputStream in;
            if (code < 400) {
                in = urlConnection.getInputStream();
            } else {
                in = urlConnection.getErrorStream();
            }
            bodyString = in == null ? "" : readStream(in);
            return new HttpResponse(code, headers, bodyString);
        } catch (IOException e) {
            throw new ResponseException(e);
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes all the bytes as
     * UTF-8 whatever charset the server declared.
     */
    private String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int read;
        byte[] buffer = new byte[4096];
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        IoUtils.closeQuietly(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

}
