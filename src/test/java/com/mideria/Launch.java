package com.mideria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mideria.activity.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import school.SchoolServer;

/**
 * Starts the school server stand-in on a free local port and points the app at it, then starts
 * the app as Android would: resolves the manifest's launcher activity, starts it, prints
 * the activity shown and its visible texts, and writes a screenshot to target/launch.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start();
		System.setProperty("mideria.server", server.url());
		System.out.println("School server stand-in: " + server.url());
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("Activity shown: " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		for (String text : AppTestBase.texts(decor)) {
			if (!text.isEmpty()) {
				System.out.println("  text: " + text);
			}
		}
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}
}
