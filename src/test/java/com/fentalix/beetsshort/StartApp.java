package com.fentalix.beetsshort;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drake.net.NetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shortplayserver.ShortPlayServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; surefire runs it only by name: mvn -B -o test -Dtest=StartApp).
 * The Application has started the app server and short-play server stand-ins on this machine and
 * pointed the app at them; this opens the manifest's launcher, lets the clock run
 * through the splash, follows each screen the app opens up to MainActivity, prints what each screen
 * shows and writes a screenshot of each to target/start/. On the genre page it taps Start with no genre chosen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("app server stand-in: " + NetConfig.INSTANCE.getHost());
        System.out.println("short-play server stand-in: " + ShortPlayServer.get().url());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String name = launchers.get(0).activityInfo.name;
        Activity screen = open(Class.forName(name), launch);
        File out = new File("target/start");
        out.mkdirs();
        for (int second = 0; second < 30 && screen != null; second++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                View start = screen.findViewById(R.id.tv_start);
                if (start != null) start.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                continue;
            }
            show(screen, out);
            screen = open(Class.forName(next.getComponent().getClassName()), next);
            if (screen.getClass().getSimpleName().equals("MainActivity")) {
                shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
                show(screen, out);
                screen = null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Class<?> type, Intent intent) {
        return Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
    }

    /** Prints the screen's texts and writes its screenshot. */
    private static void show(Activity screen, File out) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + file);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
