/*
 * Starts the main screen once against the local catalogue data, prints the rating, downloads and
 * recommended theme names, and saves a drawing of the screen to target/main-screen.png. Native
 * graphics mode and the fixed w360dp-h640dp-xxhdpi configuration make the drawing real pixels at a
 * known size.
 */
package com.norradex.cartoonish.wallpaper.launcher.theme;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

// Starts the app as Android would, with the catalogue stand-in serving: mvn test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer server = MainActivityTest.serve("stubs/catalogue/data");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.recyclerview);
        // Waits for at least four items and for the fourth icon, since Picasso loads icons
        // asynchronously.
        MainActivityTest.waitFor(() -> list.getChildCount() > 3
                && ((ImageView) list.getChildAt(3).findViewById(R.id.icon)).getDrawable() != null);
        System.out.println("Rating " + MainActivityTest.text(activity, R.id.rating)
                + ", downloads " + MainActivityTest.text(activity, R.id.downloads) + ", recommended:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        }
        // Another 500 ms of looper time lets posted work settle before drawing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; at xxhdpi (3 px per dp) a 360 by 640 dp screen is 1080
        // by 1920 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop(0);
    }
}
