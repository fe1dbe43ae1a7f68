/*
 * Starts the launcher activity under Robolectric with native graphics, draws its whole window into
 * a bitmap, writes it out as a PNG and prints the action bar title.
 */
package ru.eldedor.itnewsreader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): NewsActivity, the launcher, in its host Robolectric, after the data
 * folder that installing the app makes. The first screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // mkdirs simply returns false when the folder already exists, so repeated runs don't fail
        // here.
        new File("/data/data/ru.eldedor.itnewsreader/databases").mkdirs();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Runs the tasks posted to the main looper, such as the ad arrival that the Appodeal stub
        // posts, so the picture shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Uses the laid-out decor view's size; createBitmap throws if either side is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the stream throws if the target
        // folder doesn't exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getSupportActionBar().getTitle() + "; first screen: target/start.png");
    }
}
