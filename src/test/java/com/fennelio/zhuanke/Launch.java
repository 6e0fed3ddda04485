package com.fennelio.zhuanke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): starts the stand-in server, launches the app,
 * saves a screenshot of the main screen to target/screenshot.png and prints the texts shown on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        View screen = main.getWindow().getDecorView();
        // There is nothing to wait on, so the looper runs for three seconds of wall-clock time to
        // let the pictures arrive.
        long imagesLoaded = System.currentTimeMillis() + 3000;
        idleUntil("the seal pictures", () -> System.currentTimeMillis() > imagesLoaded);
        // The screenshot has real pixels only because of the native graphics mode above.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to target/screenshot.png; it shows: " + texts(screen));
    }
}
