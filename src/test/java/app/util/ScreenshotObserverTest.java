/*
 * Checks that a change notified under the external images URI, as a new screenshot would cause,
 * shows the warning toast.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotObserverTest {
    @Test
    public void aNewScreenshotShowsTheWarning() {
        Application app = RuntimeEnvironment.getApplication();
        // Appending an id, here 42, makes the URI name a single new image row.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath("42").build(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast's text is read from the standard message TextView in its view.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("Screenshots are not allowed", message.getText().toString());
    }
}
