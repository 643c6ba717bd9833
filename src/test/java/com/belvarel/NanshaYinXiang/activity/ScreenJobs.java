package com.belvarel.NanshaYinXiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.LoginRegisterHandler;
import com.belvarel.NanshaYinXiang.handler.NoteUploader;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.RequestShield;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Users and notes made through the app's own calls, and a user's hands and patience, for the screens' tests. */
class ScreenJobs {

	static final String PASSWORD = "secret";

	static final AppHandler app = AppHandler.getInstance();

	/** A new account, logged in; its e-mail, which is also its nick. */
	static String register() {
		String email = UUID.randomUUID() + "@example.com";
		assertEquals(0, LoginRegisterHandler.getInstance().emialRegister(email, PASSWORD, "email").getCode());
		return email;
	}

	static void login(String email) {
		assertEquals(0, LoginRegisterHandler.getInstance().emialLogin(email, PASSWORD).getCode());
	}

	static int me() {
		return app.getUserInfo().getUrlId();
	}

	/** Publishes a note as the logged-in user, one block a day for each photo count given; its id. */
	static int publish(String title, int... photosPerBlock) throws Exception {
		NoteUploader uploader = new NoteUploader();
		uploader.init();
		long now = System.currentTimeMillis() / 1000;
		for (int b = 0; b < photosPerBlock.length; b++) {
			BaseBlock block = new BaseBlock();
			block.setImages(new ArrayList<BaseImage>());
			block.setDate(now - (photosPerBlock.length - 1 - b) * 86400L);
			block.setLocation(title + " place " + b);
			block.setDetails(title + " block " + b);
			for (int i = 0; i < photosPerBlock[b]; i++) {
				File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".jpg");
				try (FileOutputStream out = new FileOutputStream(photo)) {
					Bitmap.createBitmap(80, 60, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				BaseImage image = new BaseImage();
				image.setUrl(photo.getPath());
				image.setLoadWay(true);
				block.getImages().add(image);
				uploader.addPhoto(image);
			}
			uploader.addBlock(block);
		}
		NoteModel note = new NoteModel();
		note.setTitle(title);
		note.setNoteCreateTime(now);
		uploader.setUserId(me());
		uploader.setUploadNote(note);
		CountDownLatch done = new CountDownLatch(1);
		app.setUpdateListener((source, id) -> done.countDown());
		uploader.start();
		assertTrue(done.await(30, TimeUnit.SECONDS));
		app.setUpdateListener(null);
		for (NoteSummary summary : app.getLastedSummary().getList()) {
			if (summary.getUser().getUrlId() == me())
				return summary.getId();
		}
		throw new AssertionError("the note is not in the latest list");
	}

	static void block(int userId) throws Exception {
		RequestShield block = new RequestShield();
		block.setId(userId);
		block.setShield(true);
		assertTrue(app.setShield(block));
	}

	/** The note as the server lists it now, with its counts. */
	static BaseNote note(int id) throws Exception {
		RequestSummaryDetails request = new RequestSummaryDetails();
		request.setNoteList(List.of(id));
		return app.getSummaryDetails(request).get(0);
	}

	/** The app as its launcher starts it; the home screen's reload flag starts unset, as in a new process. */
	static MainActivity start() {
		app.setMainRefresh(false);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The activity the screen started last, checked to be the one given. */
	static Intent next(Activity screen, Class<?> started) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger moved over the view from one point to another in 100 ms. */
	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Runs the main looper, while background threads work, until the condition holds (15 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
