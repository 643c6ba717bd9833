package com.belvarel.NanshaYinXiang.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseComment;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.MessageContent;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.RequestComment;
import com.belvarel.NanshaYinXiang.model.RequestCommentUpdate;
import com.belvarel.NanshaYinXiang.model.RequestLike;
import com.belvarel.NanshaYinXiang.model.RequestMessage;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteJobsTest {

	private static final String PASSWORD = "secret";

	private final AppHandler app = AppHandler.getInstance();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	private String register() {
		String email = UUID.randomUUID() + "@example.com";
		assertEquals(0, LoginRegisterHandler.getInstance().emialRegister(email, PASSWORD, "email").getCode());
		return email;
	}

	private void login(String email) {
		assertEquals(0, LoginRegisterHandler.getInstance().emialLogin(email, PASSWORD).getCode());
	}

	private int me() {
		return app.getUserInfo().getUrlId();
	}

	/** Publishes a note with one 800x600 photo as the logged-in user; its id, found in the latest list. */
	private int publish(String title) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		BaseImage image = new BaseImage();
		image.setUrl(photo.getPath());
		image.setLoadWay(true);
		BaseBlock block = new BaseBlock();
		block.setImages(new ArrayList<>(List.of(image)));
		block.setDetails("at the " + title);
		NoteModel note = new NoteModel();
		note.setTitle(title);
		note.setNoteCreateTime(System.currentTimeMillis() / 1000);

		NoteUploader uploader = new NoteUploader();
		uploader.init();
		uploader.addPhoto(image);
		uploader.addBlock(block);
		uploader.setUserId(me());
		uploader.setUploadNote(note);
		CountDownLatch done = new CountDownLatch(1);
		app.setUpdateListener((source, id) -> done.countDown());
		uploader.start();
		assertTrue(done.await(30, TimeUnit.SECONDS));

		for (NoteSummary summary : app.getLastedSummary().getList()) {
			if (summary.getUser().getUrlId() == me())
				return summary.getId();
		}
		throw new AssertionError("the note is not in the latest list");
	}

	private RequestCommentUpdate comment(int noteId, String text) throws Exception {
		RequestCommentUpdate comment = new RequestCommentUpdate();
		comment.setNoteId(noteId);
		comment.setComment(text);
		assertTrue(app.publishComment(comment));
		return comment;
	}

	private boolean deleteComment(int commentId) throws Exception {
		RequestCommentUpdate delete = new RequestCommentUpdate();
		delete.setCommentId(commentId);
		return app.deleteComment(delete);
	}

	private List<BaseComment> comments(int noteId, int start, int count) throws Exception {
		return app.getComments(new RequestComment(noteId, start, count)).getComments();
	}

	@Test
	public void aPublishedNoteIsListedWithItsContentAndPhoto() throws Exception {
		register();
		int id = publish("harbour");

		RequestSummaryDetails request = new RequestSummaryDetails();
		request.setNoteList(List.of(id, 0));
		List<BaseNote> details = app.getSummaryDetails(request);
		assertEquals(1, details.size());
		BaseNote note = details.get(0);
		assertEquals("harbour", note.getTitle());
		assertTrue(note.getState());
		assertEquals(me(), note.getUserId());

		BaseImage photo = app.getNoteContent(id).getNoteImges().get(0);
		assertEquals(note.getCover().getId(), photo.getId());
		assertFalse(photo.getLoadWay());
		assertEquals(800, photo.getWidth());
		try (InputStream in = new URL(photo.getUrl() + "?r=1?r=2").openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(800, served.getWidth());
			assertEquals(600, served.getHeight());
		}
	}

	@Test
	public void anotherUsersLikeAndCommentReachTheOwnerWhoDeletesTheComment() throws Exception {
		String owner = register();
		int id = publish("market");
		register();
		int reader = me();
		RequestLike like = new RequestLike();
		like.setNoteId(id);
		like.setLike(true);
		assertTrue(app.likeNote(like));
		comment(id, "好看");

		login(owner);
		RequestMessage request = new RequestMessage();
		request.setSaveUpdateTime(true);
		MessageContent messages = app.getMessages(request);
		assertEquals(2, messages.getMessageCount());
		assertEquals(reader, messages.getLikes().get(0).getUserId());
		BaseComment sent = messages.getComments().get(0);
		assertEquals("好看", sent.getText());
		assertEquals(id, sent.getNoteId());

		assertEquals(sent.getId(), comments(id, 0, 0).get(0).getId());
		assertTrue(deleteComment(sent.getId()));
		assertTrue(comments(id, 0, 0).isEmpty());
	}

	@Test
	public void onlyTheAuthorOrTheNotesOwnerDeletesAComment() throws Exception {
		register();
		int id = publish("bridge");
		String author = register();
		comment(id, "mine");
		int commentId = comments(id, 0, 0).get(0).getId();

		register();
		assertFalse(deleteComment(commentId));
		assertEquals(1, comments(id, 0, 0).size());
		login(author);
		assertTrue(deleteComment(commentId));
	}

	@Test
	public void aCountOfZeroOrLessListsAllCommentsFromStart() throws Exception {
		register();
		int id = publish("river");
		for (String text : new String[] { "first", "second", "third" })
			comment(id, text);

		assertEquals(3, comments(id, 0, 0).size());
		assertEquals(2, comments(id, 1, -1).size());
		List<BaseComment> page = comments(id, 1, 1);
		assertEquals(1, page.size());
		assertEquals("second", page.get(0).getText());
	}
}
