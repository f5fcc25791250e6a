/*
 * Starts MainActivity, checks its top-level rows are sorted by name, and saves a screenshot of the
 * window to target/start.png. Native graphics mode makes drawing produce real pixels, so the PNG
 * shows the rendered screen.
 */
package com.syvevan.summa;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

/** The README's start command: MainActivity opens, pictured in target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void startListsTheLibrariesInNameOrder() throws Exception {
        start();
        assertEquals(Arrays.asList("Chants", "Hymns"), rows());

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size so the whole window is captured.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream fails if the target directory does not exist; PNG ignores the quality
        // argument of 100.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
