/*
 * Holds the helpers every test class shares, all static and built on the singleton AppHandler
 * `app`, which keeps the login state between calls. register() and login() set up an account
 * through LoginRegisterHandler and save it as the login screen would. publish(), like(), comment()
 * and block() all act as whoever is logged in, so they must come after one of those two. Screens
 * are started from intents through Robolectric controllers and are then driven by clicks and touch
 * events. Because the app works on its own threads, waitFor polls a condition while advancing the
 * main looper, and next() and waitForToast build on that poll.
 */
package com.belvarel.NanshaYinXiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.LoginRegisterHandler;
import com.belvarel.NanshaYinXiang.handler.NoteUploader;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.RequestCommentUpdate;
import com.belvarel.NanshaYinXiang.model.RequestLike;
import com.belvarel.NanshaYinXiang.model.RequestShield;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: users and notes made through the app's own calls, and a user's hands and patience on the screens. */
public class Screens {

	/**
	 * Every account gets this one password, so login() needs only the e-mail.
	 */
	public static final String PASSWORD = "pass+/=word";

	public static final AppHandler app = AppHandler.getInstance();

	/** A new e-mail account, registered and logged in as the login screen leaves it; its e-mail, which is also its nick. */
	public static String register() {
		// A random UUID makes each call a new account, so tests never collide over an address.
		String email = UUID.randomUUID() + "@example.com";
		// Code 0 counts as success; any other code fails the test before the login is saved.
		assertEquals(0, LoginRegisterHandler.getInstance().emialRegister(email, PASSWORD, "email").getCode());
		app.saveLoginConfig(email, PASSWORD, "Emial");
		return email;
	}

	/** A new mobile number: 139 and eight random digits. */
	public static String mobile() {
		// %08d zero-pads the random part: 4521 gives 13900004521. nextInt(100000000) stays below
		// 10^8, so the number always has 11 digits.
		return String.format("139%08d", new Random().nextInt(100000000));
	}

	public static void login(String email) {
		assertEquals(0, LoginRegisterHandler.getInstance().emialLogin(email, PASSWORD).getCode());
		app.saveLoginConfig(email, PASSWORD, "Emial");
	}

	public static int me() {
		// Valid only while logged in; it is the id that summaries and blocks compare against.
		return app.getUserInfo().getUrlId();
	}

	/** The stand-in forgets the session and the login is over ten minutes old; the session it forgot. */
	public static String forgetSession() throws Exception {
		String forgotten = app.getSessionValue();
		// The logout must succeed before the saved login time is cleared.
		assertTrue(app.requestLogout());
		// Sets logintime to 0 in the "Config" preferences; commit writes it synchronously, so the
		// next read by the app already sees 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
				.putLong("logintime", 0).commit();
		return forgotten;
	}

	/** A JPEG photo, width by 3/4 width, taken at exifTime ("yyyy:MM:dd HH:mm:ss") if one is given. */
	static void jpeg(File file, int width, String exifTime) throws IOException {
		// The height is width*3/4 in integer division: a width of 80 gives 80 by 60.
		Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		// The stream is closed before ExifInterface opens the file, so the EXIF rewrite works on a
		// complete JPEG.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (exifTime != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
			exif.saveAttributes();
		}
	}

	/** A photo in the app's cache, as the editor hands it on. */
	static BaseImage image(int width) throws IOException {
		// A random file name in the cache directory, so images never overwrite each other.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".jpg");
		jpeg(photo, width, null);
		BaseImage image = new BaseImage();
		image.setUrl(photo.getPath());
		image.setLoadWay(true);
		return image;
	}

	/** Publishes a note through NoteUploader as the logged-in user, one block a day for each photo count given; its id. */
	public static int publish(String title, int photoWidth, int... photosPerBlock) throws Exception {
		NoteUploader uploader = new NoteUploader();
		// init() runs before any photo or block is added.
		uploader.init();
		long now = System.currentTimeMillis() / 1000;
		for (int b = 0; b < photosPerBlock.length; b++) {
			BaseBlock block = new BaseBlock();
			block.setImages(new ArrayList<BaseImage>());
			// The last block gets now and each earlier one is a day older: with three counts,
			// block 0 is now minus 172800 seconds.
			block.setDate(now - (photosPerBlock.length - 1 - b) * 86400L);
			block.setLocation(title + " place " + b);
			block.setDetails(title + " block " + b);
			for (int i = 0; i < photosPerBlock[b]; i++) {
				BaseImage image = image(photoWidth);
				block.getImages().add(image);
				// Each photo goes both into its block and to the uploader.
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
		// The latch is released by the first update AppHandler reports, which the wait below takes
		// as the upload being done.
		app.setUpdateListener((source, id) -> done.countDown());
		uploader.start();
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// The listener is cleared so later updates do not reach this latch.
		app.setUpdateListener(null);
		// The first of this user's summaries in the latest list is returned; if the user already
		// has notes, that may be a note other than the one just published.
		for (NoteSummary summary : app.getLastedSummary().getList()) {
			if (summary.getUser().getUrlId() == me())
				return summary.getId();
		}
		throw new AssertionError("the note is not in the latest list");
	}

	/** The note as the server lists it now, with its counts. */
	static BaseNote note(int id) throws Exception {
		RequestSummaryDetails request = new RequestSummaryDetails();
		request.setNoteList(List.of(id));
		// Asks for one id and returns the first detail, which holds the counts as the server has
		// them now.
		return app.getSummaryDetails(request).get(0);
	}

	public static void comment(int noteId, String text) throws Exception {
		RequestCommentUpdate comment = new RequestCommentUpdate();
		comment.setNoteId(noteId);
		comment.setComment(text);
		assertTrue(app.publishComment(comment));
	}

	public static void like(int noteId) throws Exception {
		RequestLike like = new RequestLike();
		like.setNoteId(noteId);
		like.setLike(true);
		assertTrue(app.likeNote(like));
	}

	public static void block(int userId, boolean on) throws Exception {
		RequestShield block = new RequestShield();
		block.setId(userId);
		block.setShield(on);
		assertTrue(app.setShield(block));
	}

	/** Creates and resumes the activity an intent names, as the system would. */
	static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
		// The class comes from the intent's component name, so the intent must name one; intents
		// taken by next() do.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist and are
		// laid out.
		return Robolectric.buildActivity(type, intent).setup();
	}

	static <T extends Activity> T start(Intent intent) throws Exception {
		return Screens.<T>launch(intent).get();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		return start(intent.setClass(RuntimeEnvironment.getApplication(), screen));
	}

	/** The app as its launcher starts it; the home screen's reload flag starts unset, as in a new process. */
	static MainActivity start() throws Exception {
		// Resets the flag, which lives in the shared AppHandler and would otherwise carry over
		// from an earlier test.
		app.setMainRefresh(false);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The package's launcher intent must point at MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return start(launch);
	}

	/** The own notes screen, reached as a logged-in user reaches it: the feed's "me" button. */
	static ActivityController<NotesActivity> ownNotes() throws Exception {
		// A fresh MainActivity whose "me" button starts NotesActivity; the controller is returned
		// so tests can pause and resume it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.common_footer_llyt_user).performClick();
		return launch(next(main, NotesActivity.class));
	}

	/** Runs the main looper until the condition holds, while the app's threads work (30 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so one that already holds returns without idling. Each
		// round sleeps 50 ms of real time for the app's threads and advances the main looper by 50
		// ms for their posted work; the test fails after 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; !condition.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The next activity the screen started, checked against the expected class. */
	static Intent next(Activity from, Class<?> expected) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable. Taking the
		// intent also removes it from the queue of started activities.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static void waitForToast(String text) throws Exception {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The first view of the type in the tree, showing the text if one is given. */
	static <T extends View> T find(View view, Class<T> type, String text) {
		// Depth-first, the view itself before its children; when text is given, a match must be a
		// TextView with exactly that text.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		// No view of that type, or none showing the text, gives null.
		return null;
	}

	/** The rows of a list as a tall screen shows them (header and footer rows left out). */
	static List<View> rows(Activity activity, int listId) {
		View root = activity.getWindow().getDecorView();
		// Measures and lays out the whole window at 480 by 4000 pixels, so the list makes a child
		// for every row that fits. Otherwise rows would exist only after the next real layout
		// pass.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		ListView list = (ListView) activity.findViewById(listId);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i sits at the first visible position plus i; positions before the headers' end
			// or inside the footers are skipped.
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount())
				rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** The texts that view textId shows in each row of a list. */
	static List<String> texts(Activity activity, int listId, int textId) {
		List<String> texts = new ArrayList<>();
		for (View row : rows(activity, listId))
			texts.add(text(row, textId));
		return texts;
	}

	/** A finger moved over the view from one point to another in 100 ms. */
	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// One down event, ten moves 10 ms apart along a straight line, then up at 100 ms. From x
		// 470 to 230, move 5 is at 350.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}
