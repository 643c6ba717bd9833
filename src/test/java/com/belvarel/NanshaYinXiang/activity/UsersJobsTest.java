/*
 * Runs the app's social screens against the server, with accounts, notes, comments, likes and
 * blocks set up beforehand through the Screens helpers. Each test registers users and logs back in
 * the one whose view it checks. It then walks the screens by clicking views and starting the
 * activity the last one launched, waiting on list rows that load in the background.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.BaseNote;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersJobsTest {

	private static final int NEWS = R.id.news_listview;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	/**
	 * Opens the messages list the way a user does, from the header of the own-notes screen. It
	 * waits until exactly rows rows show, so callers pass the count they expect once loading is
	 * done.
	 */
	private NewsActivity messages(int rows) throws Exception {
		NotesActivity notes = ownNotes().get();
		notes.findViewById(R.id.common_header_btn_leftimg).performClick();
		NewsActivity news = start(next(notes, NewsActivity.class));
		waitFor(() -> rows(news, NEWS).size() == rows);
		return news;
	}

	@Test
	public void messagesShowOthersCommentsAndLikesNewestFirstAndOpenTheNoteAndTheUser() throws Exception {
		String owner = register();
		int noteId = publish("harbour", 80, 1);
		String reader = register();
		comment(noteId, "好看");
		// Puts more than a second between the comment and the like. That keeps the like the later
		// of the two even if times are kept in whole seconds, which fixes the newest-first order.
		Thread.sleep(1100);
		like(noteId);
		int readerId = me();
		login(owner);

		NewsActivity news = messages(2);
		assertEquals(List.of(reader + " 赞了你的 harbour", reader + " 评论了你的 harbour"),
				texts(news, NEWS, R.id.comment_info_tv));
		View row = rows(news, NEWS).get(1);
		assertEquals("好看", text(row, R.id.comment_content_tv));
		TextView info = (TextView) row.findViewById(R.id.comment_info_tv);
		ClickableSpan[] spans = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
		// The last clickable span of the info line is the one that opens the note, as the "note"
		// extra of the started BrowseActivity shows.
		spans[spans.length - 1].onClick(info);
		assertEquals(noteId, ((BaseNote) next(news, BrowseActivity.class).getSerializableExtra("note")).getId());
		row.findViewById(R.id.portraits_img).performClick();
		assertEquals(readerId, next(news, OtherNotesActivity.class).getIntExtra("userID", 0));
	}

	@Test
	public void anotherUsersPageShowsTheirNotesAndBlockingThemTakesTheirNotesOffTheFeed() throws Exception {
		String me = register();
		publish("mine", 80, 1);
		String other = register();
		int otherId = me();
		publish("market", 80, 1);
		login(me);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity feed = main.get();
		feed.findViewById(R.id.tab_header_llyt_lasted).performClick();
		int list = R.id.main_lasted_waterfall, title = R.id.waterfall_item_main_title;
		// market was published last, so on the latest tab it comes first once the list has loaded.
		waitFor(() -> texts(feed, list, title).indexOf("market") == 0);
		rows(feed, list).get(0).findViewById(R.id.waterfall_item_main_author_header).performClick();
		// Paused as if the user had left the feed for the user page. The resume below brings the
		// feed back, and the test then waits for the blocked user's note to drop out.
		main.pause();
		OtherNotesActivity page = start(next(feed, OtherNotesActivity.class));
		int pageList = R.id.other_notes_waterfall;
		waitFor(() -> texts(page, pageList, R.id.waterfall_item_other_title).equals(List.of("market")));
		assertEquals(other, text(page, R.id.user_tv_name));

		page.findViewById(R.id.common_header_btn_rightimg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.edit_note_dialog_btn_sure).performClick();
		waitFor(page::isFinishing);
		assertEquals(otherId, app.getShieldList().get(0).getUrlId());
		main.resume();
		waitFor(() -> texts(feed, list, title).indexOf("mine") == 0);
		assertFalse(texts(feed, list, title).contains("market"));
	}

	@Test
	public void messagesOfBlockedUsersAreLeftOut() throws Exception {
		String owner = register();
		int noteId = publish("harbour", 80, 1);
		register();
		int blocked = me();
		comment(noteId, "走开");
		register();
		comment(noteId, "好看");
		login(owner);
		block(blocked, true);
		// The block list is passed to saveNativeShields before the messages screen opens. The one
		// message left must then be the other reader's.
		app.saveNativeShields(app.getShieldList());

		NewsActivity news = messages(1);
		assertEquals(List.of("好看"), texts(news, NEWS, R.id.comment_content_tv));
	}
}
