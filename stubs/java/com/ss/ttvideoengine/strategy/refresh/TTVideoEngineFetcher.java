// Stand-in for the video engine's fetcher type (com.ss.ttvideoengine.strategy.refresh): a request and its result type.
package com.ss.ttvideoengine.strategy.refresh;

public interface TTVideoEngineFetcher<Request, Result> {
}
