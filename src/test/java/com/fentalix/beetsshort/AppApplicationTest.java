/*
 * Checks that Robolectric starts the manifest's AppApplication, that getInstance() returns that
 * very object, and that app_name resolves from the app's resources.
 */
package com.fentalix.beetsshort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    @Test
    public void startsTheManifestsApplicationWithTheAppsResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(AppApplication.class, app.getClass());
        // assertSame requires the identical object, not merely an equal one.
        assertSame(app, AppApplication.getInstance());
        assertEquals("BeetsShort", app.getString(R.string.app_name));
        assertEquals(0x7f110022, R.string.app_name);
    }
}
