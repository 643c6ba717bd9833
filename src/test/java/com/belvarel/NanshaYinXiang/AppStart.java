/*
 * Resolves the launcher activity from the package manager's launch intent, builds it with
 * Robolectric, then alternates sleeping with running the main looper until the chosen feed holds a
 * card or 15 seconds pass; it gives up silently, so the output may list no titles. It then lays
 * the window out at a fixed size itself, reads each laid-out row's title and draws the window into
 * a bitmap.
 */
package com.belvarel.NanshaYinXiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, the app's host here, creates CrashApplication and launches the launcher
 * activity against the backend stand-in (nansha.server, or one started here), then prints the
 * titles the feed shows and saves a screenshot to target/start.png. Not a test: run it with
 * mvn -q test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Runs before the activity exists, so the server URL is set before any app code reads
	 * UrlFinals; TestServer throws otherwise.
	 */
	@BeforeClass
	public static void server() throws Exception {
		System.out.println("backend: " + TestServer.url());
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView feed = (ListView) activity.findViewById(R.id.main_chosen_waterfall);
		// The adapter's count includes header and footer views, so a count not above their sum
		// means no card has arrived yet.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
				&& feed.getAdapter().getCount() <= feed.getHeaderViewsCount() + feed.getFooterViewsCount();) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(1500); // the covers arrive from the image loader's threads
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Measured and laid out by hand at 480 by 800 pixels, the bitmap's size, so the rows exist
		// and draw at that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		for (int i = 0; i < feed.getChildCount(); i++) {
			TextView title = (TextView) feed.getChildAt(i).findViewById(R.id.waterfall_item_main_title);
			if (title != null)
				System.out.println("feed: " + title.getText());
		}
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}
}
