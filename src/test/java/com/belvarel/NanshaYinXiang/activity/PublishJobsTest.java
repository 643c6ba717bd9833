/*
 * Tests the path from the own-notes screen through the photo chooser into EditNoteActivity and
 * back. The tests cover publishing, leaving a draft, the editor refusing an incomplete note, and
 * an upload whose photo has vanished. Before each test, Host.install() runs and a fresh account
 * registers. Host's photo() then writes dated photos for the chooser, and compose() ticks them so
 * the editor opens with blocks already built. Rows of the notes list come from its adapter through
 * note(), and the test reads a row's state flag through flag() and state().
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Host.*;
import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteContent;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.NoteSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class PublishJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	@Before
	public void host() throws Exception {
		// Host.install() comes before register(), so the account is made with Host in place; every
		// test starts logged in, except where it logs out itself.
		Host.install();
		register();
	}

	/** From the user's notes: "+" opens the chooser, the photos are ticked and done opens the editor. */
	private static EditNoteActivity compose(NotesActivity notes, String... photos) throws Exception {
		notes.findViewById(R.id.common_footer_iv_add).performClick();
		// The chooser that pick() leaves behind has started the editor; that intent is taken from
		// it and built into a resumed EditNoteActivity.
		return start(EditNoteActivity.class, shadowOf(pick(notes, photos)).getNextStartedActivity());
	}

	/** The i-th note the screen lists, drawn by its adapter. */
	private static View note(NotesActivity notes, int i) {
		ListView list = (ListView) notes.findViewById(R.id.notes_waterfall);
		// Adapter positions include the header rows, so i is shifted past them. A null convertView
		// makes the adapter build a fresh row, without waiting for layout.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static int flag(View note) {
		// The flag is identified by the drawable resource it was created from, so it compares
		// directly with R.drawable ids.
		return shadowOf(((ImageView) note.findViewById(R.id.waterfall_item_other_flag)).getDrawable()).getCreatedFromResId();
	}

	private static int state(NotesActivity notes) {
		ListView list = (ListView) notes.findViewById(R.id.notes_waterfall);
		// With exactly three positions, the item at position 1 is read as the note; any other
		// count gives -1, so waitFor keeps polling.
		return list.getCount() == 3 ? ((BaseNote) list.getItemAtPosition(1)).getNoteState() : -1;
	}

	@Test
	public void aPublishedNoteShowsAsUploadingThenInTheNotesAndTheLatestFeed() throws Exception {
		String harbour = photo("DCIM/Camera", "harbour", "2024:05:03 08:00:00");
		String ferry = photo("DCIM/Camera", "ferry", "2024:05:03 08:04:00");
		NotesActivity notes = start(NotesActivity.class, new Intent());
		EditNoteActivity editor = compose(notes, harbour, ferry);
		type(editor, R.id.common_header_edt_title, "港口");
		// Photos four minutes apart end up in one block, as the single block checked below shows;
		// row 0 is that block.
		View row = blocks(editor).getChildAt(0);
		((EditText) row.findViewById(R.id.note_item_address)).setText("南沙客运港");
		((EditText) row.findViewById(R.id.note_item__message)).setText("渡轮靠岸");
		editor.findViewById(R.id.common_header_btn_do).performClick();

		// Publishing finishes the editor at once; the uploading flag on the old notes screen shows
		// that the upload is still running.
		assertTrue(editor.isFinishing());
		assertEquals("港口", text(note(notes, 0), R.id.waterfall_item_other_title));
		assertEquals(R.drawable.note_state_uploading, flag(note(notes, 0)));
		// The editor also starts a new notes screen; the test waits on that one until its note's
		// state becomes 1.
		NotesActivity after = start(NotesActivity.class, shadowOf(editor).getNextStartedActivity());
		waitFor(() -> state(after) == 1);
		View mine = note(after, 0);
		assertEquals("港口", text(mine, R.id.waterfall_item_other_title));

		// The newest summary in the latest feed must be this user's note.
		NoteSummary latest = app.getLastedSummary().getList().get(0);
		assertEquals(me(), latest.getUser().getUrlId());
		NoteModel published = new NoteModel();
		// Only the content is fetched by id; it is put into a NoteModel so that getBlocks can read
		// it.
		published.setContent(app.getNoteContent(latest.getId()));
		assertEquals(1, published.getBlocks().size());
		BaseBlock block = published.getBlocks().get(0);
		// Location, details and photo count joined in one string: one block holding both photos
		// gives a count of 2.
		assertEquals("南沙客运港 渡轮靠岸 2", block.getLocation() + " " + block.getDetails() + " "
				+ block.getImages().size());
		BaseImage cover = Screens.note(latest.getId()).getCover();
		assertEquals(block.getImages().get(0).getId(), cover.getId());
		// The row's image view is tagged with the cover URL, and the cover is the note's first
		// photo.
		assertEquals(cover.getUrl(), mine.findViewById(R.id.waterfall_item_other_view).getTag());
	}

	@Test
	public void leavingTheEditorKeepsADraftThatReopensWithItsBlocks() throws Exception {
		String sunset = photo("DCIM/Camera", "sunset", "2024:05:04 18:00:00");
		String night = photo("DCIM/Camera", "night", "2024:05:04 21:00:00");
		NotesActivity notes = start(NotesActivity.class, new Intent());
		EditNoteActivity editor = compose(notes, sunset, night);
		// The title is whatever the editor filled in by itself; the test never types one.
		String title = text(editor, R.id.common_header_edt_title);
		((EditText) blocks(editor).getChildAt(1).findViewById(R.id.note_item__message)).setText("夜景");
		// Back with a photo-filled note saves it as a local draft instead of discarding it.
		editor.findViewById(R.id.common_header_btn_back).performClick();

		assertTrue(editor.isFinishing());
		View draft = note(notes, 0);
		assertEquals(title, text(draft, R.id.waterfall_item_other_title));
		assertEquals(R.drawable.note_state_edit, flag(draft));
		draft.findViewById(R.id.waterfall_item_other_view).performClick();
		EditNoteActivity reopened = start(EditNoteActivity.class, shadowOf(notes).getNextStartedActivity());
		assertEquals(title, text(reopened, R.id.common_header_edt_title));
		ListView blocks = blocks(reopened);
		assertEquals(2, blocks.getCount());
		// Photos hours apart make two blocks: the first block's time and the second block's
		// message are joined.
		assertEquals("18:00夜景", text(blocks.getChildAt(0), R.id.note_item_time)
				+ text(blocks.getChildAt(1), R.id.note_item__message));
		// One photo plus the add cell gives 2 grid cells, the add cell being the null item the
		// last test checks.
		assertEquals(2, ((GridView) blocks.getChildAt(1).findViewById(R.id.note_item_photoview)).getCount());
	}

	@Test
	public void leavingTheEditorLoggedOutOffersLogin() throws Exception {
		// Logged out, back does not save and close; it asks through a popup instead.
		app.clearLogInfo();
		EditNoteActivity editor = editor(photo("DCIM/Camera", "park", null));
		editor.findViewById(R.id.common_header_btn_back).performClick();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(editor.getString(R.string.edit_note_dialog_tip_str), text(popup.getContentView(), R.id.edit_note_dialog_text));
		popup.getContentView().findViewById(R.id.edit_note_dialog_btn_sure).performClick();
		Intent login = next(editor, LoginActivity.class);
		// The login intent carries loginTo 1, and the editor stays open behind it.
		assertEquals(1, login.getIntExtra("loginTo", -1));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void theEditorRefusesANoteWithoutTitleContentOrPhotosAndStaysOpen() throws Exception {
		EditNoteActivity editor = editor(photo("DCIM/Camera", "morning", "2024:05:05 08:00:00"),
				photo("DCIM/Camera", "noon", "2024:05:05 12:00:00"));
		View publish = editor.findViewById(R.id.common_header_btn_do);
		// A title of one space counts as empty.
		type(editor, R.id.common_header_edt_title, " ");
		publish.performClick();
		assertEquals("笔记标题不能为空", ShadowToast.getTextOfLatestToast());

		type(editor, R.id.common_header_edt_title, "午饭");
		ListView blocks = blocks(editor);
		((GridView) blocks.getChildAt(1).findViewById(R.id.note_item_photoview)).getChildAt(0)
				.findViewById(R.id.note_item_gv_delete).performClick();
		publish.performClick();
		assertEquals("部分笔记项没有添加对应的图片", ShadowToast.getTextOfLatestToast());

		blocks.getChildAt(1).findViewById(R.id.note_item_delete).performClick();
		// After block 1 goes, the list is fetched again before row 0 is deleted, leaving no block
		// at all.
		blocks(editor).getChildAt(0).findViewById(R.id.note_item_delete).performClick();
		publish.performClick();
		assertEquals("请添加笔记内容", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// None of the refusals started an activity or saved anything: the local store is still
		// null, not even an empty list.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertNull(app.getSortedNativeNotes());
	}

	@Test
	public void aPhotoGoneBeforeItsUploadLeavesTheNoteAsAnErrorDraft() throws Exception {
		String lost = photo("DCIM/Camera", "lost", "2024:05:06 09:00:00");
		NotesActivity notes = start(NotesActivity.class, new Intent());
		EditNoteActivity editor = compose(notes, lost);
		// Reading the blocks first builds the editor's rows while the photo still exists; only
		// then is the file deleted.
		blocks(editor);
		assertTrue(new File(lost).delete());
		editor.findViewById(R.id.common_header_btn_do).performClick();

		// The missing file makes the upload fail: the note stays on the device in state 3 with the
		// error flag, and the server has no note from this user.
		waitFor(() -> state(notes) == 3);
		assertEquals(R.drawable.note_state_error, flag(note(notes, 0)));
		assertTrue(app.getSelfSummary().getList().isEmpty());
	}

	@Test
	public void aDraftBlockWithoutPhotosReopensWithOnlyItsAddCell() throws Exception {
		// A block with an empty image list, opened through the same "isEdit" and "editNote" extras
		// the notes screen uses.
		BaseBlock block = new BaseBlock();
		block.setImages(new ArrayList<BaseImage>());
		NoteContent content = new NoteContent();
		content.setBlocks(new ArrayList<BaseBlock>(List.of(block)));
		NoteModel draft = new NoteModel();
		draft.setContent(content);
		EditNoteActivity editor = start(EditNoteActivity.class, new Intent().putExtra("isEdit", true).putExtra("editNote", draft));
		GridView photos = (GridView) blocks(editor).getChildAt(0).findViewById(R.id.note_item_photoview);
		assertEquals(1, photos.getCount());
		// The only grid cell is the add cell, whose item is null.
		assertNull(photos.getItemAtPosition(0));
	}
}
