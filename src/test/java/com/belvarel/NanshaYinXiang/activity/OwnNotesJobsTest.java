/*
 * Drives the own-notes screen (NotesActivity) under Robolectric against TestServer, with the
 * account and notes built beforehand through the Screens helpers and the shared AppHandler `app`.
 * Each test registers a fresh account, which also logs it in, and then adds notes in one of two
 * ways: local drafts through app.saveNoteModel, or server notes through publish(). The screen is
 * opened as MainActivity's user button opens it. Rows, delete buttons, header buttons and the
 * avatar are then clicked, and the started intents, toasts and AppHandler's later answers are
 * checked. The notes load on other threads, so every check of the list waits through waitFor.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.RequestNoteUpdate;
import com.belvarel.NanshaYinXiang.model.UserModel;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnNotesJobsTest {

	/**
	 * LIST is the notes list and TITLE is the title view inside each of its rows; both are passed
	 * to rows() and texts().
	 */
	private static final int LIST = R.id.notes_waterfall, TITLE = R.id.waterfall_item_other_title;

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test, so the register, publish and like calls in Screens have
		// TestServer behind them.
		TestServer.url();
	}

	/** A note with one photo kept on the device, as the editor leaves a draft. */
	private static void draft(String title) throws Exception {
		NoteModel note = new NoteModel();
		// image(80) writes a new 80 by 60 JPEG to the cache directory, so the draft's cover is a
		// real file on the device.
		note.getNote().setCover(image(80));
		note.setTitle(title);
		// The time is in seconds, like publish()'s time. A draft saved after publish() therefore
		// counts as the newer note, and the tests expect it in row 0.
		note.setNoteCreateTime(System.currentTimeMillis() / 1000);
		note.setNoteState(0);
		app.saveNoteModel(note);
	}

	private static NotesActivity notesShowing(int count) throws Exception {
		NotesActivity notes = ownNotes().get();
		// The list fills asynchronously, so the rendered titles are polled until their number
		// matches. A count of 0 is met at once, before any loading happens.
		waitFor(() -> texts(notes, LIST, TITLE).size() == count);
		return notes;
	}

	@Test
	public void listsDraftsAndPublishedNotesNewestFirstAndOpensEach() throws Exception {
		String email = register();
		// publish() returns the server id of the first of this user's notes in the latest list; it
		// is compared with the id BrowseActivity receives.
		int published = publish("harbour", 80, 1);
		draft("draft");
		NotesActivity notes = notesShowing(2);
		// Expected order for a draft saved after the published note: the newer draft comes first.
		assertEquals(List.of("draft", "harbour"), texts(notes, LIST, TITLE));
		// The header name shows the e-mail, because register() uses the e-mail as the nick.
		assertEquals(email, text(notes, R.id.user_tv_name));

		// Row 1 is the published note; clicking it starts BrowseActivity with the BaseNote
		// serialized under "note".
		rows(notes, LIST).get(1).findViewById(R.id.waterfall_item_other_view).performClick();
		BaseNote shown = (BaseNote) next(notes, BrowseActivity.class).getSerializableExtra("note");
		assertEquals(published, shown.getId());
		// Row 0 is the draft; clicking it starts the editor with the NoteModel under "editNote"
		// and "isEdit" set, not BrowseActivity.
		rows(notes, LIST).get(0).findViewById(R.id.waterfall_item_other_view).performClick();
		Intent edit = next(notes, EditNoteActivity.class);
		assertEquals("draft", ((NoteModel) edit.getSerializableExtra("editNote")).getTitle());
		assertTrue(edit.getBooleanExtra("isEdit", false));
	}

	@Test
	public void deletesADraftAndAPublishedNoteAfterConfirming() throws Exception {
		register();
		publish("harbour", 80, 1);
		draft("draft");
		NotesActivity notes = notesShowing(2);
		// The top row is deleted twice. After the first round "harbour" is left; after the second
		// the list is empty, which null stands for in the wait below.
		for (String left : new String[] { "harbour", null }) {
			// Delete only shows a confirmation popup; the note goes only once the popup's sure
			// button is clicked, taken here from the latest popup window.
			rows(notes, LIST).get(0).findViewById(R.id.waterfall_item_other_delete).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.delete_note_dialog_btn_sure).performClick();
			waitFor(() -> texts(notes, LIST, TITLE).equals(left == null ? List.of() : List.of(left)));
		}
		waitForToast(notes.getString(R.string.notes_delete_success_tip));
		// Once no note is left, the flipper switches to child 1, the empty-state view, instead of
		// the list.
		waitFor(() -> ((ViewFlipper) notes.findViewById(R.id.notes_vf_flipper)).getDisplayedChild() == 1);
		// Both stores must be empty: the server's summary of own notes and the drafts kept on the
		// device.
		assertTrue(app.getSelfSummary().getList().isEmpty());
		assertTrue(app.getSortedNativeNotes().isEmpty());
	}

	@Test
	public void aRefreshAfterTheLastNoteWasDeletedElsewhereShowsTheEmptyState() throws Exception {
		register();
		// The request carries only the published note's id. It is deleted through app.deleteNote
		// while the screen still lists the note, as another device would delete it.
		RequestNoteUpdate elsewhere = new RequestNoteUpdate();
		elsewhere.setNoteId(publish("harbour", 80, 1));
		NotesActivity notes = notesShowing(1);
		assertTrue(app.deleteNote(elsewhere).isDone());
		// onRefresh is called directly; without the refresh, the screen would keep showing the
		// note it already loaded.
		notes.onRefresh();
		waitFor(() -> ((ViewFlipper) notes.findViewById(R.id.notes_vf_flipper)).getDisplayedChild() == 1);
		assertEquals(List.of(), texts(notes, LIST, TITLE));
	}

	@Test
	public void theBadgeCountsNewMessagesAndTheButtonsOpenTheirScreens() throws Exception {
		String owner = register();
		int noteId = publish("harbour", 80, 1);
		// A second account registers and is logged in, so the like and the comment below come from
		// someone other than the owner.
		register();
		like(noteId);
		comment(noteId, "好看");
		// Logs back in as the owner before the screen opens, so the badge counts the owner's new
		// messages.
		login(owner);

		NotesActivity notes = ownNotes().get();
		View messages = notes.findViewById(R.id.common_header_btn_leftimg);
		// The badge is the second child of the messages button's parent; it is found by position
		// because it has no id used here.
		TextView badge = (TextView) ((ViewGroup) messages.getParent()).getChildAt(1);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// One like plus one comment gives "2".
		assertEquals("2", badge.getText().toString());
		messages.performClick();
		// The badge hides as soon as the button is clicked, before NewsActivity is even checked.
		assertEquals(View.GONE, badge.getVisibility());
		next(notes, NewsActivity.class);
		notes.findViewById(R.id.common_header_btn_rightimg).performClick();
		next(notes, SettingActivityNew.class);
		notes.findViewById(R.id.common_footer_iv_add).performClick();
		// The footer "+" opens ChooseActivity with type 1; getIntExtra's default of 0 would show
		// if the extra were missing.
		assertEquals(1, next(notes, ChooseActivity.class).getIntExtra("type", 0));
	}

	/**
	 * Clicking a profile field opens an input box inside the same activity; its text goes in
	 * through input_edt_content, and commit closes it.
	 */
	private static void edit(ProfileActivity profile, int field, String value) {
		profile.findViewById(field).performClick();
		type(profile, R.id.input_edt_content, value);
		profile.findViewById(R.id.input_btn_commit).performClick();
	}

	@Test
	public void theAvatarOpensTheProfileWhoseChangesAreSaved() throws Exception {
		register();
		NotesActivity notes = ownNotes().get();
		notes.findViewById(R.id.user_header_photo).performClick();
		ProfileActivity profile = start(next(notes, ProfileActivity.class));
		// A nick of one space counts as blank: saving shows the blank-nick toast and the profile
		// screen stays.
		edit(profile, R.id.profile_tv_name, " ");
		profile.findViewById(R.id.common_header_btn_do).performClick();
		waitForToast("昵称不能为空");

		String phone = mobile();
		edit(profile, R.id.profile_tv_name, "小南");
		// mobile() gives a new number each run, so the saved phone can be told apart from other
		// accounts' phones.
		edit(profile, R.id.profile_tv_phone, phone);
		profile.findViewById(R.id.profile_cb_male).performClick();
		profile.findViewById(R.id.user_header_photo).performClick();
		// The avatar click starts a pick intent; its result, a content URI, is fed back by hand,
		// which makes the screen start a crop intent.
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the cropped image as a 150 by 150 Bitmap under "data".
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		profile.findViewById(R.id.common_header_btn_do).performClick();
		waitForToast(profile.getString(R.string.profile_update_success_tip));
		assertEquals("小南", text(profile, R.id.user_tv_name));

		// Read back from the server after saving: the male box gives gender true, and the uploaded
		// crop gives avatar true.
		UserModel saved = app.getSelfProfile();
		assertEquals("小南", saved.getNick());
		assertEquals(phone, saved.getPhone());
		assertTrue(saved.getGender());
		assertTrue(saved.getAvatar());
	}
}
