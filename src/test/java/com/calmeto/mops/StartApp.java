package com.calmeto.mops;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calmeto.mops.ui.activitys.LoadingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import examserver.ExamServer;

/**
 * The app's start under Robolectric, its host here (run with `mvn -q test -Dtest=StartApp`):
 * creates the data folder, starts the stand-in exam server, launches LoadingActivity as the
 * launcher does, and follows the screens that open on their own, printing each screen's activity
 * and visible texts and writing a PNG of it under target/screens/. A first launch shows the guide;
 * the second launch goes on by itself to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private ExamServer server;
    private int shot;

    @Test
    public void start() throws Exception {
        // One server and one reset for both launches, so the second sees what the first stored and
        // skips the guide.
        server = TestSupport.boot();
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("== launch " + launch);
            Activity screen = Robolectric.buildActivity(LoadingActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            while (screen != null) {
                // Runs the work the screen posted before it is read and drawn.
                ShadowLooper.idleMainLooper();
                show(screen);
                Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
                // Only explicit intents carry the component named here; the chain ends at the
                // first screen that starts none.
                screen = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                        next).setup().get();
            }
        }
    }

    private void show(Activity screen) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println(screen.getClass().getName() + ": " + TestSupport.texts(root));
        // The decor view must be laid out: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter runs across both launches, so the files sort in the order shown.
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                ++shot + "-" + screen.getClass().getSimpleName() + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void stop() {
        server.stop();
    }
}
