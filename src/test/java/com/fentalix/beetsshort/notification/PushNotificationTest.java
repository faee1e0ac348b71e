/*
 * Robolectric tests of the app's push path, end to end. A Firebase messaging intent is handed to
 * FirebaseMessageReceiveService, the resulting notification is read back by id from the shadow
 * NotificationManager, and its RemoteViews are inflated so the texts can be checked. The timed
 * reminder is run by starting NotificationJobService directly. NotificationHelper.setup is checked
 * for the resident notification and its unique periodic work. Dramas become "played" by opening
 * VideoDetailActivity, which the reminder and recommendation tests do first. The static helpers
 * receive and tap are public so other tests can reuse them.
 */
package com.fentalix.beetsshort.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import app.lifecycle.ActivityTracker;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.data.ShortVideo;
import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.service.NotificationJobService;
import com.fentalix.beetsshort.ui.MainActivity;
import com.fentalix.beetsshort.ui.splash.LauncherActivity;
import com.fentalix.beetsshort.ui.video.VideoDetailActivity;
import com.fentalix.beetsshort.ui.video.VideoDetailActivityTest;
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig;
import com.fentalix.beetsshort.util.sp.SPVideo;
import com.fentalix.beetsshort.util.sp.SessionCounter;
import com.fentalix.beetsshort.util.sp.SpManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Push messages, the timed reminder job, and the resident notification with its periodic work. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Application app;
    private NotificationManager manager;

    /**
     * Runs before every test, so each one starts with the permission granted, a fresh
     * NotificationManager and SPVideo's cached prefs cleared.
     */
    @Before
    public void grantNotifications() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        manager = app.getSystemService(NotificationManager.class);
        // SPVideo keeps the prefs it first opened; this test's Application's own are read again
        Field prefs = SPVideo.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The field is static, so the target passed to set is null as well as the new value.
        prefs.set(null, null);
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms each time, which is
     * roughly 10 seconds at most. It returns quietly on timeout, so callers follow it with their
     * own assertions.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns null when nothing is posted under that id. A later post with the same id replaces
     * the earlier one, which the message-type test relies on when it reuses 1003.
     */
    private Notification posted(int id) {
        return shadowOf(manager).getNotification(id);
    }

    private String text(Notification notification, int viewId) {
        // The custom layout is inflated against a throwaway parent, so the TextView's text can be
        // read as the user would see it.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    public static void receive(String type) {
        // The intent carries only a "type" extra. The tests expect the service to choose the
        // title, text and tap payload from that type alone.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", type);
        // create followed by startCommand(0, 1) hands the intent to the service's onStartCommand
        // on the calling thread.
        Robolectric.buildService(FirebaseMessageReceiveService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the notification: the launcher's splash runs out and the main shell opens with what it hands on.
     * Returns the first screen that the shell opens (the Shorts feed may open one of its own later). */
    public static Intent tap(Notification notification) {
        // With the genre page marked as shown, the splash goes on to the main shell and not to
        // genre selection, as StartFlowTest's first-run case shows.
        SessionCounter.INSTANCE.setTagPageShown(true);
        List<String> languages = PSSDK.getContentLanguages();
        // The PendingIntent's saved intent is the launcher intent with the push extras, so the
        // splash starts exactly as a real tap would start it.
        Activity splash = Robolectric.buildActivity(LauncherActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Intent opened = null;
        // Advances the fake clock at most 10 times, one second each, stopping at the first
        // activity the splash starts.
        for (int i = 0; i < 10 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            opened = shadowOf(splash).getNextStartedActivity();
        }
        PSSDK.setContentLanguages(languages); // the splash sets them, static state that later tests read
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Drains the shell's started-activity queue and keeps the last entry. If the shell started
        // nothing, the splash's intent to the shell is what gets returned.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) opened = next;
        return opened;
    }

    /**
     * Opening the detail screen with a drama is how these tests record a drama as played. The
     * recommendation tests later read it back from MVVideoConfig.
     */
    private static void play(ShortVideo drama) {
        Robolectric.buildActivity(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("SHORT_PLAY_ID", drama)).setup();
    }

    @Test
    public void eachMessageTypePostsItsNotificationOnTheAppsChannel() throws Exception {
        // The channel is checked before any message arrives, so it already exists when the test
        // starts and is not created by the first post.
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.fcm_notification_channel_id)));
        receive("check_in");
        Notification checkIn = posted(1003);
        assertEquals("Daily check-in", text(checkIn, R.id.tv_push_title));
        assertEquals("Check in today to collect your coins", text(checkIn, R.id.tv_push_content));
        Intent tap = shadowOf(checkIn.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        // push_content is JSON text that goes on to the launcher. It is matched by substring, so
        // the order of fields and any extra fields do not matter.
        assertTrue(tap.getStringExtra("push_content").contains("\"pushType\":\"check_in\""));

        receive("playlet_reward");
        Notification reward = posted(1003);
        assertEquals("Your rewards are waiting", text(reward, R.id.tv_push_title));
        assertTrue(shadowOf(reward.contentIntent).getSavedIntent().getStringExtra("push_content")
                .contains("local_reward_push_fcm"));
    }

    @Test
    public void withoutThePermissionAMessagePostsNothing() {
        // This overrides the grant made in @Before, so the service has to check the permission
        // before it posts.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        receive("check_in");
        assertNull(posted(1003));
    }

    @Test
    public void timedJobShowsAPlayedDramaOnlyWhileTheAppIsAwayAndAtMostEvery30MinutesARecommendationTheOtherAlways() throws Exception {
        // Two dramas are played in order. The reminder below shows the latest one, 7102, and the
        // later recommendation shows 7101.
        play(VideoDetailActivityTest.appDrama(7101));
        play(VideoDetailActivityTest.appDrama(7102));
        // The tracker is registered before the activity below is set up, so that activity counts
        // as being in front.
        ActivityTracker.INSTANCE.register(app);
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        // With a screen in front, the job still finishes but posts no reminder.
        NotificationJobService inFront = startJob();
        assertTrue(shadowOf(inFront).getIsJobFinished());
        assertNull(posted(1001));

        // Stopping the only tracked screen puts the app in the background for the next job.
        front.pause().stop();
        NotificationJobService away = startJob();
        // the cover can't be had: the reminder goes out without it and the job still finishes
        await(() -> posted(1001) != null && shadowOf(away).getIsJobFinished());
        Notification reminder = posted(1001);
        assertTrue(text(reminder, R.id.tv_push_title).contains("Drama 7102"));
        assertTrue(shadowOf(away).getIsJobFinished());
        // The job finishes on its own and asks for no reschedule.
        assertFalse(shadowOf(away).getIsRescheduleNeeded());

        // Clearing the notifications makes the third run's result visible. It runs right after the
        // second and is expected to post nothing, while the stored last push time is already set.
        manager.cancelAll();
        assertTrue(shadowOf(startJob()).getIsJobFinished());
        assertNull(posted(1001));
        assertTrue(SessionCounter.INSTANCE.getLastPushTime() > 0);

        // a recommendation message shows the next played drama, in front or not
        receive("playlet_recommend");
        await(() -> posted(1003) != null);
        // The recommendation is posted under the shared message id 1003, with the other played
        // drama as its title.
        assertEquals("Drama 7101", text(posted(1003), R.id.tv_push_title));
        assertTrue(shadowOf(posted(1003).contentIntent).getSavedIntent().getStringExtra("push_content")
                .contains("\"pushType\":\"playlet_recommend\""));
    }

    @Test
    public void aTappedRecommendationPlaysItsDrama() throws Exception {
        play(VideoDetailActivityTest.appDrama(7103));
        // The recommendation is built from stored drama data, so this waits until the detail
        // screen has saved drama 7103.
        await(() -> MVVideoConfig.INSTANCE.getVideoData(7103) != null);
        receive("playlet_recommend");
        await(() -> posted(1003) != null);
        Intent player = tap(posted(1003));
        assertEquals(VideoDetailActivity.class.getName(), player.getComponent().getClassName());
        // The player intent carries the drama as a parcelable under SHORT_PLAY_ID, read here as
        // ShortPlay.
        assertEquals(7103, ((ShortPlay) player.getParcelableExtra("SHORT_PLAY_ID")).id);
    }

    /**
     * JobParameters has no public constructor here, so one is read from an empty Parcel. The
     * parcel is recycled once onStartJob has returned.
     */
    private NotificationJobService startJob() {
        NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
        Parcel parcel = Parcel.obtain();
        service.onStartJob(JobParameters.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return service;
    }

    @Test
    public void setupFetchesDramasPostsTheResidentNotificationAndSchedulesTheReminders() throws Exception {
        // Setup's fetch is expected to use this stored value. The same key drives the search
        // tests, where a different value makes requests fail.
        SpManager.INSTANCE.setString("drama_all", "105");
        NotificationHelper.INSTANCE.setup();
        await(() -> posted(23333) != null);
        Notification resident = posted(23333);
        assertTrue(text(resident, R.id.tv_notification_title).startsWith("Keep watching "));
        Intent tap = shadowOf(resident.contentIntent).getSavedIntent();
        assertEquals("notification_type_resident", tap.getStringExtra("notification_type_key"));
        // getCachedVideos$beetsshort is the JVM name Kotlin gives an internal member when it is
        // called from Java. The cache holds 19 dramas after setup, and the worker run below takes
        // one, leaving 18.
        assertEquals(19, NotificationHelper.INSTANCE.getCachedVideos$beetsshort().size());
        // get() blocks on the ListenableFuture. The unique work name has a single WorkInfo, which
        // is waiting to run.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_schedule_work").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());

        // each run of the periodic work shows the next cached drama as a timed reminder
        TestWorkerBuilder.from(app, NotificationHelper.NotificationWorker.class, Runnable::run).build().doWork();
        // The worker above is built with Runnable::run as its executor, so doWork runs
        // synchronously on the test thread. Its notification then appears under id 33332.
        await(() -> posted(33332) != null);
        assertTrue(text(posted(33332), R.id.tv_notification_title).startsWith("Continue "));
        assertEquals(18, NotificationHelper.INSTANCE.getCachedVideos$beetsshort().size());
    }
}
