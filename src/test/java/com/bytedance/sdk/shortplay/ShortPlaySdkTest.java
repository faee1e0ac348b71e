/*
 * Exercises PSSDK's public calls under Robolectric against ShortPlayServer: initialisation, list
 * requests, a server error code, and detail fragments that play or fail to play an episode. Most
 * tests first wait for hasInitialized(), since initialisation is started outside the test. Each
 * list listener is a Result whose AtomicReference takes whichever callback arrives. get() polls
 * with await until that reference is set, and list() fails the test on an ErrorInfo.
 * RecordingListener turns page callbacks into strings such as "played 1", "progress 1 1/3",
 * "completed 1" and "failed <code>". playsEpisodeOne then checks their order.
 */
package com.bytedance.sdk.shortplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.ShortPlayFragment;
import com.bytedance.sdk.shortplay.api.VideoDetailFragment;
import com.bytedance.sdk.shortplay.api.data.ShortVideo;
import com.bytedance.sdk.shortplay.detail.AppContext;
import com.bytedance.sdk.shortplay.detail.ShortPlayRequests;

import com.ss.ttvideoengine.TTVideoEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import shortplayserver.ShortPlayServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The short-play SDK through its public calls, as the app (AppApplication) starts it against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShortPlaySdkTest {

    /**
     * Checks the condition before idling, so an already-true condition returns at once. Otherwise
     * each round advances the looper clock 50 ms and sleeps 5 ms of real time, failing once 20 s
     * of wall-clock time have passed.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown unchecked so await needs no throws clause and can be called from
                // lambdas and callbacks.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Fixes Result's type to ShortPlay and adds the feed-list listener interface, so one object
     * can be passed to every list-returning PSSDK call used here.
     */
    static class Feed extends Result<ShortPlay> implements PSSDK.FeedListResultListener {
    }

    /**
     * The same binding for category lists, typed to ShortPlayCategory.
     */
    static class Categories extends Result<ShortPlay.ShortPlayCategory> implements PSSDK.CategoryListResultListener {
    }

    /**
     * Keeps the latest outcome, either an ErrorInfo or a FeedListLoadResult, in one reference. The
     * AtomicReference lets a callback on another thread publish to the polling test thread.
     */
    static class Result<T> implements ShortPlayRequests.FeedListCallback<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onFail(PSSDK.ErrorInfo info) {
            value.set(info);
        }

        @Override
        public void onSuccess(PSSDK.FeedListLoadResult<T> result) {
            value.set(result);
        }

        /**
         * Blocks through await until either callback has fired; there is no separate success flag,
         * so a null value means no answer yet.
         */
        Object get() {
            await(() -> value.get() != null);
            return value.get();
        }

        /**
         * The type argument is erased at run time, so this cast to FeedListLoadResult<T> can't be
         * checked.
         */
        @SuppressWarnings("unchecked")
        List<T> list() {
            Object got = get();
            if (got instanceof PSSDK.ErrorInfo) fail("failed: " + got);
            return ((PSSDK.FeedListLoadResult<T>) got).dataList;
        }
    }

    /**
     * Titles in the list's own order, so assertions also check the order the server returned.
     */
    static List<String> titles(List<ShortPlay> plays) {
        List<String> titles = new ArrayList<>();
        for (ShortPlay play : plays) titles.add(play.title);
        return titles;
    }

    /**
     * First play of page 1 with page size 10; an empty list throws IndexOutOfBoundsException and a
     * failed request fails the test in list().
     */
    static ShortPlay firstPlay() {
        Feed feed = new Feed();
        PSSDK.requestFeedList(1, 10, feed);
        return feed.list().get(0);
    }

    @Test
    public void initSucceedsAgainstTheServerAndFailsWithoutAnAppId() throws Exception {
        // Waits for the earlier initialisation to finish before its state is reset below.
        await(PSSDK::hasInitialized);

        // Reads AppContext's private static initState by reflection and sets it to 0. After that,
        // the test expects the next init with a bad config to leave hasInitialized() false.
        Field state = AppContext.class.getDeclaredField("initState");
        state.setAccessible(true);
        ((AtomicInteger) state.get(null)).set(0);
        AtomicReference<PSSDK.ErrorInfo> failure = new AtomicReference<>();
        // The config has no appId. failure is read right after init returns with no await, so the
        // invalid-appId callback has to arrive synchronously.
        PSSDK.init(RuntimeEnvironment.getApplication(), new PSSDK.Config.Builder().vodAppId("v").securityKey("k")
                .licenseAssertPath("l").build(), (ok, info) -> failure.set(ok ? null : info));
        assertEquals("appId is invalid", failure.get().msg);
        assertFalse(PSSDK.hasInitialized());

        AtomicReference<Boolean> success = new AtomicReference<>();
        // Re-initialises with the config AppContext already holds; this callback is awaited
        // because success comes asynchronously.
        PSSDK.init(RuntimeEnvironment.getApplication(), AppContext.getConfig(), (ok, info) -> success.set(ok));
        await(() -> success.get() != null);
        assertTrue(success.get());
        assertTrue(PSSDK.hasInitialized());
    }

    @Test
    public void listsComeFromTheServer() {
        await(PSSDK::hasInitialized);
        Feed feed = new Feed();
        // Page 1 with size 2 returns two titles and hasMore; the popular list below shows the
        // server has three.
        PSSDK.requestFeedList(1, 2, feed);
        assertEquals(List.of("Mother's Second Chance", "The CEO's Hidden Bride"), titles(feed.list()));
        assertTrue(((PSSDK.FeedListLoadResult<?>) feed.get()).hasMore);

        Feed popular = new Feed();
        PSSDK.requestPopularDrama(1, 10, popular);
        // Same three plays as the feed, in the popular list's own order.
        assertEquals(List.of("The CEO's Hidden Bride", "Revenge of the Heiress", "Mother's Second Chance"), titles(popular.list()));

        Feed byCategory = new Feed();
        PSSDK.requestFeedListByCategoryIds(List.of(3L), List.of(2L), 1, 10, byCategory);
        assertEquals(List.of("Mother's Second Chance", "Revenge of the Heiress"), titles(byCategory.list()));
        Feed byTag = new Feed();
        PSSDK.requestDramaByTag(11, 1, 10, byTag);
        assertEquals(List.of("The CEO's Hidden Bride"), titles(byTag.list()));

        Categories categories = new Categories();
        PSSDK.requestCategoryList("en", categories);
        // Three categories, where the one at index 2 is "Family" holding one play.
        assertEquals(3, categories.list().size());
        assertEquals("Family", categories.list().get(2).name);
        assertEquals(1, categories.list().get(2).count);

        Feed fuzzy = new Feed();
        PSSDK.searchDrama("heiress", false, 1, 10, fuzzy);
        // With the boolean false, "heiress" matches a longer title containing it.
        assertEquals(List.of("Revenge of the Heiress"), titles(fuzzy.list()));
        Feed exact = new Feed();
        PSSDK.searchDrama("heiress", true, 1, 10, exact);
        // With true, the same word gives an empty list rather than an error.
        assertEquals(Collections.emptyList(), exact.list());
    }

    @Test
    public void aServerErrorCodeReachesTheListener() {
        await(PSSDK::hasInitialized);
        // Content languages are static SDK state shared across tests, so the finally block sets
        // them back to null even when the assertion fails.
        PSSDK.setContentLanguages(List.of("xx"));
        try {
            Feed feed = new Feed();
            PSSDK.requestFeedList(1, 10, feed);
            // The server's error code must reach onFail unchanged as the listener's ErrorInfo
            // code.
            assertEquals(PSSDK.ErrorInfo.ERROR_CODE_CURRENT_COUNTRY_NOT_SUPPORT, ((PSSDK.ErrorInfo) feed.get()).code);
        } finally {
            PSSDK.setContentLanguages(null);
        }
    }

    @Test
    public void detailFragmentPlaysEpisodeOneAndReportsProgressAndCompletion() {
        await(PSSDK::hasInitialized);
        ShortPlay play = firstPlay();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        PSSDK.ShortPlayDetailPageListener listener = new RecordingListener(events);
        // startPlayIndex(1) matches the 1 in the expected "played 1" and "completed 1" events.
        playsEpisodeOne(PSSDK.createDetailFragment(play, new PSSDK.DetailPageConfig.Builder().startPlayIndex(1).build(), listener), events);
    }

    @Test
    public void kotlinDetailFragmentPlaysTheAppServersEpisodeOne() throws Exception {
        await(PSSDK::hasInitialized);
        // Builds a video in the JSON form ShortVideo.convertFromJSON reads, with one episode whose
        // file_path points at ShortPlayServer's media.
        JSONObject video = new JSONObject().put("name", "The CEO's Hidden Bride").put("summary", "").put("cover_image", "")
                .put("video_id", 1001).put("episode_size", 3).put("category", new JSONArray())
                .put("episodes", new JSONArray().put(new JSONObject().put("episode_index", 1).put("episode_id", 10011)
                        .put("file_path", ShortPlayServer.get().url() + "/media/v1001_1_480p.mp4")));
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        playsEpisodeOne(VideoDetailFragment.Companion.createDetailFragment(ShortVideo.convertFromJSON("1", video),
                new PSSDK.DetailPageConfig.Builder().startPlayIndex(1).build(), new RecordingListener(events)), events);
    }

    @Test
    public void anEpisodeTheEngineCannotOpenFailsToThePageListener() throws Exception {
        await(PSSDK::hasInitialized);
        // Same JSON form, but the episode's file_path names a media file the engine is expected to
        // be unable to open.
        JSONObject video = new JSONObject().put("name", "Lost").put("summary", "").put("cover_image", "")
                .put("video_id", 1009).put("episode_size", 1).put("category", new JSONArray())
                .put("episodes", new JSONArray().put(new JSONObject().put("episode_index", 1).put("episode_id", 10091)
                        .put("file_path", ShortPlayServer.get().url() + "/media/missing.mp4")));
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        ShortPlayFragment fragment = VideoDetailFragment.Companion.createDetailFragment(ShortVideo.convertFromJSON("1", video),
                new PSSDK.DetailPageConfig.Builder().startPlayIndex(1).build(), new RecordingListener(events));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Waits for the first event; the list must then hold only the failure, so no play or
        // progress event may come before it.
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed " + TTVideoEngine.ERROR_OPEN_SOURCE), events);
    }

    /**
     * Hosts the fragment in a bare FragmentActivity and waits for "completed 1". The first event
     * must be "played 1", and the event "progress 1 1/3" (current 1 of duration 3) must come
     * before completion.
     */
    static void playsEpisodeOne(ShortPlayFragment fragment, List<String> events) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        await(() -> events.contains("completed 1"));
        assertEquals("played 1", events.get(0));
        assertTrue(events.contains("progress 1 1/3"));
        assertTrue(events.indexOf("progress 1 1/3") < events.indexOf("completed 1"));
    }

    /**
     * Records play, progress, completion and failure as strings and ignores the other callbacks.
     * The list is shared with the test thread, so callers pass a synchronized list.
     */
    static class RecordingListener implements PSSDK.ShortPlayDetailPageListener {
        final List<String> events;

        RecordingListener(List<String> events) {
            this.events = events;
        }

        @Override public void onVideoPlayCompleted(ShortPlay play, int index) { events.add("completed " + index); }
        @Override public void onShortPlayPlayed(ShortPlay play, int index) { events.add("played " + index); }
        @Override public void onProgressChange(ShortPlay play, int index, int current, int duration) { events.add("progress " + index + " " + current + "/" + duration); }
        @Override public void onVideoInfoFetched(ShortPlay play, int index, PSSDK.VideoPlayInfo info) { }
        @Override public void onVideoPlayStateChanged(ShortPlay play, int index, int state) { }
        @Override public void onItemSelected(int index, ItemType type, int drawAdPosition) { }
        /**
         * Records the error code, then returns false.
         */
        @Override public boolean onPlayFailed(PSSDK.ErrorInfo info) { events.add("failed " + info.code); return false; }
        @Override public void onEnterImmersiveMode() { }
        @Override public void onExitImmersiveMode() { }
        /**
         * Returns false for every episode.
         */
        @Override public boolean isNeedBlock(ShortPlay play, int index) { return false; }
        @Override public void showAdIfNeed(ShortPlay play, int index, PSSDK.ShortPlayBlockResultListener l) { }
        /**
         * Returns null, adding no player control views.
         */
        @Override public List<View> onObtainPlayerControlViews() { return null; }
    }
}
