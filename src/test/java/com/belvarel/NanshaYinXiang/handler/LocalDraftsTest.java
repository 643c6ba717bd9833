/*
 * Checks that drafts are kept on the device per logged-in user. They are saved and looked up by
 * their create time, which acts as their key, listed newest first, and hidden once another user
 * logs in.
 */
package com.belvarel.NanshaYinXiang.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvarel.NanshaYinXiang.CrashApplication;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.UserModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDraftsTest {

	private static NoteModel draft(String title, long createTime) {
		NoteModel note = new NoteModel();
		note.setTitle(title);
		note.setNoteCreateTime(createTime);
		return note;
	}

	@Test
	public void draftsOfTheLoggedInUserAreSavedEditedAndDeletedNewestFirst() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
		AppHandler app = AppHandler.getInstance();
		UserModel user = new UserModel();
		// setUrl sets the user's id, under which the drafts below are kept.
		user.setUrl(7);
		app.saveUserInfo(user);

		app.saveNoteModel(draft("older", 1000));
		NoteModel newer = draft("newer", 2000);
		app.saveNoteModel(newer);
		newer.setTitle("edited");
		// The edited object is written back under the same create time, 2000. It replaces that
		// draft instead of adding a third, as the size of 2 below shows.
		app.updateNativeNote(newer);
		assertEquals("edited", app.getNativeNote(2000).getTitle());

		List<BaseNote> sorted = app.getSortedNativeNotes();
		assertEquals(2, sorted.size());
		assertEquals("edited", sorted.get(0).getTitle());
		assertEquals("older", sorted.get(1).getTitle());

		app.deleteNativeNote(1000);
		assertNull(app.getNativeNote(1000));
		assertEquals(1, app.getSortedNativeNotes().size());

		UserModel other = new UserModel();
		other.setUrl(8);
		app.saveUserInfo(other);
		// A user without drafts gets null, not an empty list.
		assertNull(app.getSortedNativeNotes());
	}
}
