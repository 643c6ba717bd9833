/*
 * Checks notes, photos, likes and comments through the shared app handler against the server,
 * after the Screens helpers have registered users and published notes. deleteComment and comments
 * wrap the request objects the handler takes, so the tests read as plain calls. comments lists a
 * note's comments from a zero-based start for a given count.
 */
package com.belvarel.NanshaYinXiang.handler;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.BaseComment;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.MessageContent;
import com.belvarel.NanshaYinXiang.model.RequestComment;
import com.belvarel.NanshaYinXiang.model.RequestCommentUpdate;
import com.belvarel.NanshaYinXiang.model.RequestMessage;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	/**
	 * True only when the comment was deleted; a refused deletion gives false, as the ownership
	 * test checks.
	 */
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
		int id = publish("harbour", 800, 1);

		RequestSummaryDetails request = new RequestSummaryDetails();
		// Id 0 names no note and is left out, so one note of the two ids comes back.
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
		// The photo is still served when its URL carries a doubled query. Its pixels are the 800
		// wide image stored for the note, 600 high.
		try (InputStream in = new URL(photo.getUrl() + "?r=1?r=2").openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(800, served.getWidth());
			assertEquals(600, served.getHeight());
		}
	}

	@Test
	public void aNoteWhoseFirstBlockHasNoPhotosIsPublishedWithTheNextPhotoAsCover() throws Exception {
		register();
		// The first block has no photos, so the cover has to be the first photo of the content,
		// which lies in a later block.
		int id = publish("islands", 80, 0, 1);
		RequestSummaryDetails request = new RequestSummaryDetails();
		request.setNoteList(List.of(id));
		assertEquals(app.getNoteContent(id).getNoteImges().get(0).getId(), app.getSummaryDetails(request).get(0).getCover().getId());
	}

	@Test
	public void anotherUsersLikeAndCommentReachTheOwnerWhoDeletesTheComment() throws Exception {
		String owner = register();
		int id = publish("market", 800, 1);
		register();
		int reader = me();
		like(id);
		comment(id, "好看");

		login(owner);
		RequestMessage request = new RequestMessage();
		request.setSaveUpdateTime(true);
		MessageContent messages = app.getMessages(request);
		// The like and the comment make two messages for the owner.
		assertEquals(2, messages.getMessageCount());
		assertEquals(reader, messages.getLikes().get(0).getUserId());
		BaseComment sent = messages.getComments().get(0);
		assertEquals("好看", sent.getText());
		assertEquals(id, sent.getNoteId());

		// A count of 0 lists every comment, so the comment the owner saw in messages is found
		// there and is gone after deletion.
		assertEquals(sent.getId(), comments(id, 0, 0).get(0).getId());
		assertTrue(deleteComment(sent.getId()));
		assertTrue(comments(id, 0, 0).isEmpty());
	}

	@Test
	public void onlyTheAuthorOrTheNotesOwnerDeletesAComment() throws Exception {
		register();
		int id = publish("bridge", 800, 1);
		String author = register();
		comment(id, "mine");
		int commentId = comments(id, 0, 0).get(0).getId();

		register();
		// A third user, neither the author nor the owner, is refused and the comment stays.
		assertFalse(deleteComment(commentId));
		assertEquals(1, comments(id, 0, 0).size());
		login(author);
		assertTrue(deleteComment(commentId));
	}

	@Test
	public void aCountOfZeroOrLessListsAllCommentsFromStart() throws Exception {
		register();
		int id = publish("river", 800, 1);
		for (String text : new String[] { "first", "second", "third" })
			comment(id, text);

		// With three comments, start 0 and count 0 gives all 3. Start 1 and count -1 gives the 2
		// from the second on. Start 1 and count 1 gives just "second", so start is a zero-based
		// offset in posting order.
		assertEquals(3, comments(id, 0, 0).size());
		assertEquals(2, comments(id, 1, -1).size());
		List<BaseComment> page = comments(id, 1, 1);
		assertEquals(1, page.size());
		assertEquals("second", page.get(0).getText());
	}
}
