/*
 * Runs the app's view models and config managers against a local AppServer. Each test gets a fresh
 * server on a new port, set as the network host before the test and stopped after it. Results
 * arrive through LiveData, which await reads by idling Robolectric's main looper until the
 * expected number of values is in. Some tests first write group ids into SpManager, because the
 * view models' requests carry those ids and the server pages dramas by group.
 */
package drama.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.LiveData;
import analytics.AppsFlyerTracker;
import app.drama.list.DramaListViewModel;
import app.model.DiscoverData;
import app.model.EnabledState;
import app.model.TypeOption;
import app.paging.LoadType;
import app.paging.PageResponse;
import app.paging.PageResult;
import app.remoteconfig.RemoteManager;
import app.tellato.DramaHomeViewModel;
import appserver.AppServer;
import com.bytedance.sdk.shortplay.api.data.ShortVideo;
import com.drake.net.NetConfig;
import com.fentalix.beetsshort.util.mmkv.AdConfig;
import com.fentalix.beetsshort.util.mmkv.CommonConfig;
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig;
import com.fentalix.beetsshort.util.sp.SessionCounter;
import com.fentalix.beetsshort.util.sp.SpManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer against the app-server stand-in: config, paging, search, ranks and the error path. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test keeps recorded attribution posts and reward state from reaching
        // the next test. The host has to be set before any view model sends a request.
        server = AppServer.start();
        NetConfig.INSTANCE.setHost(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Observes live from now on and returns the values it receives until count have come (or 10 s pass). */
    static List<Object> await(LiveData<?> live, int count) throws InterruptedException {
        List<Object> values = new ArrayList<>();
        live.observeForever(values::add);
        // LiveData gives a new observer its current value at once, if it has one. Clearing here
        // drops that stale value, so only values delivered after this call are counted.
        values.clear();
        // Each round runs the main looper's queued tasks, which delivers posted values, then
        // sleeps 20 ms so background requests can move on. 1500 rounds cap the sleeping at about
        // 30 s.
        for (int i = 0; i < 1500 && values.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This is an exact match, so the assertion also fails if the last idle delivered more
        // values than count.
        assertEquals(count, values.size());
        return values;
    }

    @Test
    public void homeLoadsConfigGroupsAndFeed() throws Exception {
        DramaHomeViewModel vm = new DramaHomeViewModel();
        // This observer stays attached for the whole test. await adds its own observer after
        // requestConfig and counts only what arrives after that, so the reply must still be
        // pending when await is called.
        vm.getDiscoverLive().observeForever(v -> { });
        vm.requestConfig();
        PageResponse response = (PageResponse) await(vm.getDiscoverLive(), 1).get(0);
        // requestConfig is expected to store the all-dramas group id from the strategy reply.
        // pagedDramasTellWhetherMoreCome writes the same value by hand.
        assertEquals("105", SpManager.INSTANCE.getString("drama_all"));
        assertEquals(LoadType.REFRESH, response.getType());
        PageResult<?> result = (PageResult<?>) response.getResult();
        assertTrue(result.getHasMore());
        List<String> sections = new ArrayList<>();
        int videos = 0;
        for (Object item : result.getList()) {
            if (item instanceof DiscoverData) sections.add(((DiscoverData) item).getKey());
            if (item instanceof ShortVideo) videos++;
        }
        assertEquals(List.of("drama_banner", "drama_hot", "drama_female", "drama_male", "drama_all"), sections);
        assertEquals(20, videos);
        assertEquals(12, vm.getFeedDataLive().getValue().size());
        ShortVideo first = vm.getFeedDataLive().getValue().get(0);
        // The server rewrites each cover_image path into a full URL on its own host, so this
        // prefix shows the feed came from this server's reply.
        assertTrue(first.coverImage.startsWith(server.url() + "/covers/"));

        // The selected tag ids are stored as the text [2]. The hot recommendation is then expected
        // to come from the category with id 2.
        SessionCounter.INSTANCE.saveSelectedTags("[2]");
        vm.requestHotRecommend();
        ShortVideo recommended = (ShortVideo) await(vm.getHotRecommendLive(), 1).get(0);
        assertEquals(2L, recommended.categories.get(0).id);
    }

    @Test
    public void pagedDramasTellWhetherMoreCome() throws Exception {
        // The id is written directly instead of through requestConfig, so this test sends only the
        // paged requests.
        SpManager.INSTANCE.setString("drama_all", "105");
        DramaHomeViewModel vm = new DramaHomeViewModel();
        vm.loadPagedDramas(1, 20);
        PageResult<?> full = (PageResult<?>) ((PageResponse) await(vm.getPagedDramasLive(), 1).get(0)).getResult();
        assertEquals(20, full.getList().size());
        assertTrue(full.getHasMore());
        // For page 2 the server skips (2 - 1) * 20 = 20 entries of the group. The 10 entries left,
        // fewer than the 20 asked for, must come back as LOAD_MORE with no further page.
        vm.loadPagedDramas(2, 20);
        PageResponse last = (PageResponse) await(vm.getPagedDramasLive(), 1).get(0);
        assertEquals(LoadType.LOAD_MORE, last.getType());
        assertEquals(10, ((PageResult<?>) last.getResult()).getList().size());
        assertFalse(((PageResult<?>) last.getResult()).getHasMore());
    }

    @Test
    public void errorReplyReachesTheErrorPath() throws Exception {
        // 999 is expected to name no group, so the server answers success false with a message,
        // still with HTTP status 200. That failure must reach the loading LiveData, not the
        // paged-dramas one, as a LOAD_MORE response whose result is true.
        SpManager.INSTANCE.setString("drama_all", "999");
        DramaHomeViewModel vm = new DramaHomeViewModel();
        vm.loadPagedDramas(2, 20);
        PageResponse error = (PageResponse) await(vm.getPagedLoadingLive(), 1).get(0);
        assertEquals(LoadType.LOAD_MORE, error.getType());
        assertEquals(true, error.getResult());
    }

    @Test
    public void rankListsComeFromTheirGroups() throws Exception {
        // Both keys are set because the hot and new rank requests are expected to read different
        // groups.
        SpManager.INSTANCE.setString("drama_rank_hot", "106");
        SpManager.INSTANCE.setString("drama_rank_new", "107");
        DramaVideoViewModel vm = new DramaVideoViewModel();
        vm.requestRankHotVideo(1, 20);
        PageResult<?> hot = (PageResult<?>) ((PageResponse) await(vm.getHotRankSuccessLive(), 1).get(0)).getResult();
        vm.requestRankNewVideo(1, 20);
        PageResult<?> fresh = (PageResult<?>) ((PageResponse) await(vm.getNewRankSuccessLive(), 1).get(0)).getResult();
        // 15 entries, fewer than the 20 asked for, so no further page is expected.
        assertEquals(15, hot.getList().size());
        assertFalse(hot.getHasMore());
        assertEquals(1029L, ((ShortVideo) fresh.getList().get(0)).id);
    }

    @Test
    public void searchFindsByKeywordAndFallsBackToRecommendations() throws Exception {
        // Both group ids and the tag [14] are set because the search and its fallback are expected
        // to need them.
        SpManager.INSTANCE.setString("drama_all", "105");
        SpManager.INSTANCE.setString("drama_hot", "102");
        SessionCounter.INSTANCE.saveSelectedTags("[14]");
        DramaListViewModel vm = new DramaListViewModel();
        // The server lowercases both the name and the keyword before matching, so MIDNIGHT finds
        // titles starting with Midnight. The expected list is a TypeOption header followed by two
        // dramas, three items in all.
        vm.searchDrama("MIDNIGHT", 1, 20);
        List<?> found = ((PageResult<?>) ((PageResponse) await(vm.getHotListStateView(), 1).get(0)).getResult()).getList();
        assertTrue(found.get(0) instanceof TypeOption);
        assertEquals(3, found.size());
        assertTrue(((ShortVideo) found.get(1)).title.startsWith("Midnight"));

        // No name contains this keyword, so the search page is empty and the fallback list is
        // expected instead. It holds an EnabledState, a You May Like header and 12 dramas, 14
        // items in all.
        vm.searchDrama("no such drama", 1, 20);
        List<?> recommended = ((PageResult<?>) ((PageResponse) await(vm.getHotListStateView(), 1).get(0)).getResult()).getList();
        assertTrue(recommended.get(0) instanceof EnabledState);
        assertEquals("You May Like", ((TypeOption) recommended.get(1)).getType());
        assertEquals(14, recommended.size());
    }

    @Test
    public void remoteConfigIsAppliedToTheSettings() {
        // Each setting starts at a value other than the expected one, so the assertions show that
        // fetchConfig overwrote it rather than a default being read.
        AdConfig.INSTANCE.setSwitchMainTabAdIntervalDuration(1);
        MVVideoConfig.INSTANCE.setInterstitialTimeInterval(1);
        MVVideoConfig.INSTANCE.setFreeEpCount(9);
        RemoteManager.INSTANCE.fetchConfig();
        // A single idle is expected to be enough for the fetch to finish and be applied; unlike
        // await, this test does not poll.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60L, AdConfig.INSTANCE.getSwitchMainTabAdIntervalDuration());
        assertEquals(120L, MVVideoConfig.INSTANCE.getInterstitialTimeInterval());
        assertEquals(5, MVVideoConfig.INSTANCE.getFreeEpCount());
        assertEquals("default_strategy", CommonConfig.INSTANCE.getUserStrategyEventName());
    }

    @Test
    public void attributionIsPostedToTheServer() throws Exception {
        // initAd is expected to post the attribution body to the server. The loop polls for up to
        // 500 rounds of 20 ms, about 10 s. If nothing arrives, get(0) ends the test with an
        // exception instead of an assertion message.
        new AppsFlyerTracker().initAd(RuntimeEnvironment.getApplication(), false);
        for (int i = 0; i < 500 && server.users.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Organic", server.users.get(0).getString("af_status"));
        assertTrue(server.users.get(0).has("gaid"));
    }
}
