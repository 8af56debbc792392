/*
 * Runs the app's launch path headlessly: LoadActivity's splash, then whatever screen its intent
 * names. That screen is rendered to a 480×800 bitmap saved as target/screen.png, with its text in
 * target/screen.txt and on standard output. The test asserts only that the screen shows some text.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: LoadActivity's splash, then the first real screen, left as target/screen.png and .txt. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends BusTest {

	@Test
	public void startsFromTheSplash() throws Exception {
		Activity load = start(LoadActivity.class);
		// Advances the main looper's clock three seconds so the splash's delayed start fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(load).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Activity screen = start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		// Runs the main looper for three seconds of real time, idling every 50 ms, so work
		// finishing on other threads can post back before the capture.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = screen.getWindow().getDecorView();
		// Lays the window out at exactly 480×800 to match the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String shown = screen.getClass().getSimpleName() + "\n" + texts(root);
		Files.write(new File("target/screen.txt").toPath(), shown.getBytes(StandardCharsets.UTF_8));
		System.out.println(shown);
		assertTrue(shown, texts(root).length() > 0);
	}
}
