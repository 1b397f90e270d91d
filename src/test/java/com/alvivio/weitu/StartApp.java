/*
 * Drives one launch from start to finish in Robolectric. The server and the launch kind are set
 * before SplashActivity is built, and the clock is then moved past its delay. The Intent the
 * splash starts is built into the next screen, whose decor view is drawn into a bitmap and written
 * as a PNG. The launch kind comes from the launch system property and defaults to first.
 */
package com.alvivio.weitu;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvivio.weitu.activity.SplashActivity;

/**
 * The start: runs the app in its host, Robolectric. It starts the server replacement, launches
 * SplashActivity, lets its 2 s routing run, prints the screen it lands on and saves a screenshot of
 * it as target/start.png. Run it with `mvn -q test -Dtest=StartApp`; `-Dlaunch=later` starts as a
 * later launch with no saved user, `-Dlaunch=user` as a later launch with a saved user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startServer();
		Host.prepare(System.getProperty("launch", "first"));
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2100 ms is just past the 2 s delay, so the splash has already recorded its next Intent.
		Host.advance(2100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// visible() attaches the window, so the decor view gets a laid-out width and height for
		// the bitmap below.
		Activity screen = Robolectric.buildActivity(Host.activityClass(next), next).setup().visible().get();
		Host.settle();
		System.out.println("landed on " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start.png");
		FileOutputStream os = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screenshot " + out.getAbsolutePath());
	}
}
