/*
 * Checks the MMKV-backed stores. AdConfig and SessionCounter must start at their defaults, and
 * AdConfig's values must be readable back from the "video_ad_config" store under fixed keys.
 * MVVideoConfig must keep a play history with the latest id first and no duplicates, and must
 * return a saved drama's data.
 */
package com.fentalix.beetsshort.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.shortplay.api.data.ShortVideo;
import com.fentalix.beetsshort.util.mmkv.AdConfig;
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig;
import com.fentalix.beetsshort.util.sp.SessionCounter;
import com.tencent.mmkv.MMKV;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    @Test
    public void settingsKeepTheirDefaultsAndSurviveANewInstance() {
        // The defaults are 60 for the main-tab ad interval and 0 for the hot splash logic.
        assertEquals(60L, AdConfig.INSTANCE.getSwitchMainTabAdIntervalDuration());
        assertEquals(0, AdConfig.INSTANCE.getHotSplashAdShowLogic());
        AdConfig.INSTANCE.setHotSplashAdShowLogic(2);
        AdConfig.INSTANCE.setSwitchAppLastShowTime(1234L);
        // A separate MMKV handle opened by id reads the values AdConfig wrote, under these exact
        // keys.
        MMKV store = MMKV.mmkvWithID("video_ad_config");
        assertEquals(2, store.decodeInt("hot_splash_ad_show_logic", 0));
        assertEquals(1234L, store.decodeLong("mv_switch_app_last_show_time", 0));
        assertEquals(2, AdConfig.INSTANCE.getHotSplashAdShowLogic());

        SessionCounter.INSTANCE.setTagPageShown(true);
        assertTrue(SessionCounter.INSTANCE.getHasShowPreferredPop());
    }

    @Test
    public void historyKeepsTheLatestPlayFirstAndTheSavedDrama() throws Exception {
        JSONObject json = new JSONObject("{\"video_id\":7,\"name\":\"A\",\"summary\":\"s\",\"cover_image\":\"c\","
                + "\"episode_size\":3,\"category\":[{\"id\":2,\"name\":\"Female\"}]}");
        ShortVideo video = ShortVideo.convertFromJSON("en", json);
        assertNull(MVVideoConfig.INSTANCE.getVideoData(7));
        MVVideoConfig.INSTANCE.saveVideoData(video);
        MVVideoConfig.INSTANCE.addPlayUrl("7");
        MVVideoConfig.INSTANCE.addPlayUrl("8");
        // Adding 7, then 8, then 7 again gives [7, 8]: a repeated id moves to the front and is not
        // added twice.
        MVVideoConfig.INSTANCE.addPlayUrl("7");
        assertEquals(List.of("7", "8"), MVVideoConfig.INSTANCE.getPlayUrlList());
        ShortVideo saved = MVVideoConfig.INSTANCE.getVideoData(7);
        assertEquals("A", saved.title);
        assertEquals(3, saved.total);
        // With no free index set for drama 7, the getter returns 5.
        assertEquals(5, MVVideoConfig.INSTANCE.getFreeEpIndex(7));
    }
}
