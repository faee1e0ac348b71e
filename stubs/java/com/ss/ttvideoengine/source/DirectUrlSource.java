// Stand-in for the video engine's direct-URL source (com.ss.ttvideoengine.source): a vid and its URLs.
package com.ss.ttvideoengine.source;

import com.ss.ttvideoengine.strategy.source.StrategySource;

import java.util.ArrayList;
import java.util.List;

public class DirectUrlSource implements StrategySource {
    private String vid;
    public final List<UrlItem> items = new ArrayList<>();

    @Override
    public String vid() {
        return vid;
    }

    public static class UrlItem {
        public String url, cacheKey;

        public static class Builder {
            private final UrlItem item = new UrlItem();

            public Builder setUrl(String url) { item.url = url; return this; }
            public Builder setCacheKey(String cacheKey) { item.cacheKey = cacheKey; return this; }
            public UrlItem build() { return item; }
        }
    }

    public static class Builder {
        private final DirectUrlSource source = new DirectUrlSource();

        public Builder setVid(String vid) { source.vid = vid; return this; }
        public Builder addItem(UrlItem item) { source.items.add(item); return this; }
        public DirectUrlSource build() { return source; }
    }
}
