/*
 * Checks how failed server replies surface as drake Net exceptions. A refusal by the server
 * becomes a ResponseException carrying the server's message. An unknown path's 404 becomes a
 * RequestParamsException whose message is the status code.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import appserver.AppServer;
import com.drake.net.Net;
import com.drake.net.NetConfig;
import com.drake.net.exception.RequestParamsException;
import com.drake.net.exception.ResponseException;
import com.drake.net.request.UrlRequest;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseConverterTest {
    @Test
    public void failedRepliesBecomeTheirExceptions() throws Exception {
        // A server of this test's own, stopped in finally even when an assertion fails.
        AppServer server = AppServer.start();
        try {
            NetConfig.INSTANCE.setHost(server.url());
            // Group 999 is one the server refuses.
            UrlRequest unknownGroup = Net.INSTANCE.get("/gamebridge/video/strategy/video", r -> {
                r.param("group_id", "999");
                return null;
            });
            ResponseException refused = assertThrows(ResponseException.class, () -> unknownGroup.execute(JSONArray.class));
            assertEquals("unknown group_id 999", refused.getMessage());
            UrlRequest missing = Net.INSTANCE.get("/gamebridge/none", r -> null);
            assertEquals("404", assertThrows(RequestParamsException.class, () -> missing.execute(JSONArray.class)).getMessage());
        } finally {
            server.stop();
        }
    }
}
