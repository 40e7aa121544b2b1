/*
 * Walks the app's launch path one screen at a time. start prepares the config server, the media
 * rows and the permission, then loops over the activities that each screen starts; show captures
 * each screen. The fields screen and shown link the two: screen is the activity being captured,
 * and shown counts captures so that files are numbered in the order the screens appeared. The loop
 * stops at StartActivity, which is captured after one more idle second instead of being waited on
 * to start another.
 */
package com.valdevia.vp1;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * Starts the app as its users do, with Robolectric as its host: mvn -B test -Dtest=Start -Dvideos=DIR.
 * It runs the config stand-in, adds a media store row for each video file under DIR, grants the
 * storage permission, starts the manifest's launcher activity and advances the clock until the
 * folder list shows, printing each screen it passes and saving it as target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private Activity screen;
    private int shown;

    @Test
    public void start() throws Exception {
        ConfigServer server = TestHost.configServer(TestHost.APPS);
        TestHost.registerMedia();
        // Without -Dvideos the current directory is walked. Extensions match in any case and
        // duration is left null. lastModified's milliseconds become seconds, so 1700049600123
        // gives 1700049600.
        try (Stream<Path> files = Files.walk(new File(System.getProperty("videos", ".")).toPath())) {
            files.map(Path::toFile)
                    .filter(file -> file.getName().matches("(?i).*\\.(mp4|m4v|mkv|webm|3gp|avi|mov|ts|mpg|wmv|flv)"))
                    .forEach(file -> TestHost.addVideo(file, null, file.length(), file.lastModified() / 1000));
        }
        // Granted before the launcher activity is built, so the permission is already held when
        // the app checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (true) {
            // Builds the activity named by the previous screen's intent and passes that intent
            // along, so its extras arrive too.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen instanceof StartActivity) break;
            // Every screen before StartActivity must start another within 120 s of real time, or
            // advanceUntil's assertion fails the run.
            TestHost.advanceUntil(Duration.ofSeconds(1), 120000, () -> shadowOf(screen).peekNextStartedActivity() != null);
            show();
            next = shadowOf(screen).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show();
        server.stop();
    }

    private void show() throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The picture takes the decor view's size, which on the class's 360×640 dp xhdpi screen is
        // 720×1280 px. The view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // ++shown counts from 1, so if the third screen captured has class X it is saved as
        // target/screens/3-X.png under the working directory.
        File file = new File("target/screens/" + ++shown + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Visits the view tree depth-first and prints each visible, non-empty TextView, including
     * subclasses such as Button, indented by three spaces.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
