package org.tellevo.ads.common.network;

import android.text.TextUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Url {
    private final String scheme;
    private final String host;
    private final int port;
    private final String pathSegments;
    private final String query;

    private static int normalizePort(int port) {
        if (port > 0) {
            return port;
        } else {
            return 80;
        }
    }

    private static List splitPath(String path) {
        List segments = new ArrayList();

        if (path != null && !path.isEmpty()) {
            // Example: " /a//b/ " trims to "/a//b/", loses its outer slashes to become "a//b", and
            // splits into "a", "", "b". The empty piece is dropped, giving [a, b].
            String[] splitSegments = path.trim().replaceAll("^/+|/+$", "")
                    .split("/");
            for (String segment : splitSegments) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }

    private static QueryParams.QueryParamsBuilder parseQuery(String query) {
        QueryParams.QueryParamsBuilder builder = QueryParams.newBuilder();
        if (!TextUtils.isEmpty(query)) {
            if (query.startsWith("?")) {
                query = query.substring(1);
            }
            String[] stringItems = query.split("&");
            for (String stringItem : stringItems) {
                String key;
                String value;
                int equal = stringItem.indexOf("=");
                // Example: "?a=1&b=&c" yields a=1, b="" and c="". An item that starts with "=" has
                // equal at 0, so the whole item is kept as a key with an empty value.
                if (equal > 0) {
                    key = stringItem.substring(0, equal);
                    if (equal < stringItem.length() - 1) {
                        value = stringItem.substring(equal + 1);
                    } else {
                        value = "";
                    }
                } else {
                    key = stringItem;
                    value = "";
                }
                builder.putString(key, value);
            }
        }
        return builder;
    }

    public static UrlBuilder builderFrom(String url) {
        return new UrlBuilder(url);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s://%s%s%s%s",
                scheme,
                host,
                formatPort(port),
                joinPath(splitPath(pathSegments)),
                formatQuery(parseQuery(query).build()));
    }

    public UrlBuilder toBuilder() {
        return builderFrom(toString());
    }

    public static class UrlBuilder {
        private String scheme;
        private String host;
        private int port;
        private List pathSegments;
        private QueryParams.QueryParamsBuilder query;

        private UrlBuilder(String url) {
            // URI.create throws IllegalArgumentException on a malformed string. The raw query
            // keeps percent-escapes as written, so they pass through unchanged.
            URI uri = URI.create(url);
            scheme = uri.getScheme();
            host = uri.getHost();
            port = normalizePort(uri.getPort());
            pathSegments = splitPath(uri.getPath());
            query = parseQuery(uri.getRawQuery());
        }

        public void addPathSegment(String pathSegment) {
            pathSegments.add(pathSegment);
        }

        public void addPathSegment(int pathSegment) {
            addPathSegment(Integer.toString(pathSegment));
        }

        public void addPathSegment(boolean pathSegment) {
            addPathSegment(Boolean.toString(pathSegment));
        }

        public UrlBuilder addQuery(String key, String value) {
            query.putString(key, value);
            return this;
        }

        public void addQuery(String key, int value) {
            addQuery(key, Integer.toString(value));
        }

        public void addQuery(String key, long value) {
            addQuery(key, Long.toString(value));
        }

        public void addQuery(String key, boolean value) {
            addQuery(key, Boolean.toString(value));
        }

        public void addQueryMap(Map map) {
            if (map == null || map.isEmpty()) {
                return;
            }
            for (Object entry : map.entrySet()) {
                Map.Entry kv = (Map.Entry) entry;
                // Each value must be non-null, since toString() is called on it.
                query.putString((String) kv.getKey(), kv.getValue().toString());
            }
        }

        public Url build() {
            return new Url(this);
        }
    }

    private static String formatPort(int port) {
        if (port <= 0 || port == 80) {
            return "";
        } else {
            return String.format(Locale.US, ":%d", port);
        }
    }

    private static String joinPath(List pathSegments) {
        if (pathSegments.isEmpty()) {
            return "/";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Object segment : pathSegments) {
                builder.append("/").append(segment);
            }
            return builder.toString();
        }
    }

    private static String formatQuery(QueryParams query) {
        String queryString = query.toString();

        // With no parameters, no "?" is appended.
        if (TextUtils.isEmpty(queryString)) {
            return "";
        }
        return String.format("?%s", queryString);
    }

    private Url(UrlBuilder builder) {
        scheme = builder.scheme;
        host = builder.host;
        port = builder.port;
        pathSegments = joinPath(builder.pathSegments);
        // Path and query are stored as rendered strings, such as "/a/b" and "x=1&y=2". toString
        // parses them back before formatting.
        query = builder.query.build().toString();
    }
}
