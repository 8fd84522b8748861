/*
 * The app's start, with Robolectric doing the host's part: starts the backend stand-in, points the
 * app at it, launches LoginActivity, draws its window into target/login.png and prints that path.
 * Run it as the README says; the test command leaves it out.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galvedor.teletalk.biometric.LoginActivity;
import com.galvedor.teletalk.biometric.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend(0);
        Settings.setBaseUrl(backend.url());
        Activity activity = Robolectric.setupActivity(LoginActivity.class);

        View window = activity.getWindow().getDecorView();
        // The window has its laid-out size only after setupActivity; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        File png = new File("target/login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
        backend.stop();
    }
}
