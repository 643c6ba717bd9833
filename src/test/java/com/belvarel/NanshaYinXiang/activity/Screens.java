package com.belvarel.NanshaYinXiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.LoginRegisterHandler;
import com.belvarel.NanshaYinXiang.handler.NoteUploader;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.RequestCommentUpdate;
import com.belvarel.NanshaYinXiang.model.RequestLike;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: starting screens as the system does, waiting, reading lists, and set-up through the app's client. */
class Screens {

	static final String PASSWORD = "secret1";

	/** Creates and resumes the activity an intent names, as the system would. */
	static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static <T extends Activity> T start(Intent intent) throws Exception {
		return Screens.<T>launch(intent).get();
	}

	/** Runs the main looper until the condition holds, while the app's threads work (about 30 s at most). */
	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 600);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next activity the screen started, checked against the expected class. */
	static Intent next(Activity from, Class<?> expected) throws Exception {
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

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a list as a tall screen shows them (header and footer rows left out). */
	static List<View> rows(Activity activity, int listId) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		ListView list = (ListView) activity.findViewById(listId);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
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
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		return texts;
	}

	/** The own notes screen, reached as a logged-in user reaches it: the feed's "me" button. */
	static ActivityController<NotesActivity> ownNotes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.common_footer_llyt_user).performClick();
		return launch(next(main, NotesActivity.class));
	}

	/** A fresh e-mail account, registered and logged in through the app's client, as the login screen leaves it. */
	static String account() {
		String email = UUID.randomUUID() + "@example.com";
		assertEquals(0, LoginRegisterHandler.getInstance().emialRegister(email, PASSWORD, "email").getCode());
		AppHandler.getInstance().saveLoginConfig(email, PASSWORD, "Emial");
		return email;
	}

	static void login(String email) {
		assertEquals(0, LoginRegisterHandler.getInstance().emialLogin(email, PASSWORD).getCode());
		AppHandler.getInstance().saveLoginConfig(email, PASSWORD, "Emial");
	}

	static int me() {
		return AppHandler.getInstance().getUserInfo().getUrlId();
	}

	static void comment(int noteId, String text) throws Exception {
		RequestCommentUpdate comment = new RequestCommentUpdate();
		comment.setNoteId(noteId);
		comment.setComment(text);
		assertTrue(AppHandler.getInstance().publishComment(comment));
	}

	static void like(int noteId) throws Exception {
		RequestLike like = new RequestLike();
		like.setNoteId(noteId);
		like.setLike(true);
		assertTrue(AppHandler.getInstance().likeNote(like));
	}

	/** A note with one photo, as the editor hands it to NoteUploader; a draft is kept on the device. */
	static NoteModel note(String title, boolean publish) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		BaseImage image = new BaseImage();
		image.setUrl(photo.getPath());
		image.setLoadWay(true);
		BaseBlock block = new BaseBlock();
		block.setImages(new ArrayList<>(List.of(image)));
		NoteModel note = new NoteModel();
		note.getNote().setCover(image);
		note.setTitle(title);
		note.setNoteCreateTime(System.currentTimeMillis() / 1000);
		note.setNoteState(0);
		if (!publish) {
			AppHandler.getInstance().saveNoteModel(note);
			return note;
		}
		NoteUploader uploader = new NoteUploader();
		uploader.init();
		uploader.addPhoto(image);
		uploader.addBlock(block);
		uploader.setUserId(me());
		uploader.setUploadNote(note);
		CountDownLatch done = new CountDownLatch(1);
		AppHandler.getInstance().setUpdateListener((source, id) -> done.countDown());
		uploader.start();
		assertTrue(done.await(30, TimeUnit.SECONDS));
		note.setId(AppHandler.getInstance().getSelfSummary().getList().get(0).getId());
		return note;
	}
}
