/*
 * Drives the app's launch under Robolectric: builds the splash activity, waits until it is
 * finishing, takes the activity it started, then waits until that screen's gallery has items and
 * one more second has passed. It then prints the screen's class and texts, and writes a PNG of its
 * decor view.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.raldavan.kind2_7.R;

/**
 * The app's start (README): the splash runs against the reader service stand-in, then today's
 * recommendations open as Android would open them; their texts are printed and target/start.png
 * shows the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Both calls come before the splash is built, because setup() runs create, start and
		// resume at once.
		AppRun.service();
		AppRun.grantPermissions();
		Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
		AppRun.waitFor(() -> splash.isFinishing());
		final Activity screen = AppRun.next(splash);
		final Gallery gallery = (Gallery) screen.findViewById(R.id.gallery_flow);
		AppRun.waitFor(() -> gallery.getCount() > 0);
		final long imagesDue = System.currentTimeMillis() + 1000; // the covers and the logo arrive meanwhile
		AppRun.waitFor(() -> System.currentTimeMillis() > imagesDue);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppRun.texts(screen)) {
			System.out.println("  " + text);
		}
		View decor = screen.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException for a zero width or height, so the decor
		// must already be laid out by the time the waits above end.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
			// the stream even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
