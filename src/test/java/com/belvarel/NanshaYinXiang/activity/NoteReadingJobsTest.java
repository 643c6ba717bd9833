/*
 * Reads a published note through the browse, comments and zoom screens, checking both what the
 * screens show and what the server records. aNote() registers an author, publishes a two-block
 * note and logs out, leaving the author, the author's id and the note id in fields. Tests then
 * register readers, post comments through helpers, and reach BrowseActivity as a user would, from
 * the latest tab. comments() asks the server directly, so deletes and blocks can be compared
 * against stored data. The native graphics mode lets dots() read real pixels from the page
 * indicator.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.BaseComment;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.RequestComment;
import com.belvarel.NanshaYinXiang.view.DanmuLayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteReadingJobsTest {

	/**
	 * Set by aNote(); browse() and comments() read them, so aNote() must run first in every test.
	 */
	private String author;
	private int authorId;
	private int noteId;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	/** A new author's note: a block of two photos and, a day later, one of one photo; logged out. */
	private void aNote() throws Exception {
		// register() returns the name the screens show for the new user; it is later matched
		// against the footer author and the comment rows.
		author = register();
		authorId = me();
		// Publishes a note titled "reading" (the browse header shows it); 80 is the photo width
		// the first test waits for.
		noteId = publish("reading", 80, 2, 1);
		// Logged out so each test chooses its own reader; tests that act as a reader call
		// register() afterwards.
		app.clearLogInfo();
	}

	private List<String> comments() throws Exception {
		List<String> texts = new ArrayList<>();
		// Comes back newest first: after "好美" and then "再来一条", the list is ["再来一条", "好美"].
		for (BaseComment comment : app.getComments(new RequestComment(noteId, 0, 0)).getComments())
			texts.add(comment.getText());
		return texts;
	}

	/** The note opened as a user opens it: the app's start, the latest tab, a tap on its cover. */
	private ActivityController<BrowseActivity> browse() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.tab_header_llyt_lasted).performClick();
		ListView lasted = (ListView) main.findViewById(R.id.main_lasted_waterfall);
		// Waits until position 1 of the latest list holds this note, because the next line clicks
		// child 1; getChildAt matches positions only while the list is unscrolled.
		waitFor(() -> lasted.getCount() > 2 && ((BaseNote) lasted.getItemAtPosition(1)).getId() == noteId);
		lasted.getChildAt(1).findViewById(R.id.waterfall_item_main_view).performClick();
		ActivityController<BrowseActivity> browse = launch(next(main, BrowseActivity.class));
		ExpandableListView photos = (ExpandableListView) browse.get().findViewById(R.id.photol_list);
		// Callers read the photo rows at once, so the adapter must be in place first.
		waitFor(() -> photos.getExpandableListAdapter() != null);
		return browse;
	}

	private static CommentActivity comments(Intent intent) throws Exception {
		CommentActivity screen = start(CommentActivity.class, intent);
		// Waits for at least one drawn row, so row() returns real rows.
		waitFor(() -> ((ListView) screen.findViewById(R.id.comment_listview)).getChildCount() > 0);
		return screen;
	}

	private static View row(CommentActivity screen, int index) {
		// Returns null past the last drawn row; tests use that to count rows, e.g. row(screen, 2)
		// == null means two rows.
		return ((ListView) screen.findViewById(R.id.comment_listview)).getChildAt(index);
	}

	private static boolean shows(ImageView view, int drawable) {
		// Two drawables loaded from the same resource share a constant state, so comparing the
		// states tells which resource the view shows.
		return view.getDrawable().getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
	}

	/** A tap on the second photo of the first block; the zoom screen it starts. */
	private static Intent tapSecondPhoto(BrowseActivity browse) throws Exception {
		ExpandableListView photos = (ExpandableListView) browse.findViewById(R.id.photol_list);
		// Flat positions in the first block are 0 for its header, then 1 and 2 for its photos, so
		// position 2 is the second photo; the zoom intent carries imgPosition 1.
		photos.performItemClick(photos.getChildAt(2), 2, 0);
		return next(browse, ZoomImageActivity.class);
	}

	@Test
	public void aNoteShowsItsTimelineAndPhotosCountsTheReadAndTakesLikesAndDanmu() throws Exception {
		aNote();
		register();
		comment(noteId, "好美");
		// The read count before opening; the browse screen must raise it by exactly one.
		int reads = note(noteId).getBrowseCount();
		ActivityController<BrowseActivity> controller = browse();
		BrowseActivity browse = controller.get();
		assertEquals("reading", text(browse, R.id.common_header_tv_name));
		ExpandableListView timeline = (ExpandableListView) browse.findViewById(R.id.timeline);
		assertEquals(2, timeline.getExpandableListAdapter().getGroupCount());
		ExpandableListView photos = (ExpandableListView) browse.findViewById(R.id.photol_list);
		assertEquals("reading place 0", text(photos.getChildAt(0), R.id.adress_tv));
		assertEquals("reading block 0", text(photos.getChildAt(0), R.id.note_content_tv));
		// The photo loads asynchronously; its intrinsic width reaching 80 shows the published
		// image has been drawn.
		waitFor(() -> ((ImageView) photos.getChildAt(1).findViewById(R.id.photo_img)).getDrawable().getIntrinsicWidth() == 80);
		waitFor(() -> note(noteId).getBrowseCount() == reads + 1);

		ImageView like = (ImageView) browse.findViewById(R.id.browse_zan_button);
		// The like button toggles: the first click shows the liked drawable and the server count
		// becomes 1, the second restores both.
		like.performClick();
		waitFor(() -> shows(like, R.drawable.browse_footer_haveliked_state));
		assertEquals(1, note(noteId).getLikeCount());
		like.performClick();
		waitFor(() -> shows(like, R.drawable.browse_footer_like_normal));
		assertEquals(0, note(noteId).getLikeCount());

		browse.findViewById(R.id.tm_button).performClick();
		DanmuLayerView danmu = (DanmuLayerView) browse.findViewById(R.id.danmu_layer);
		waitFor(() -> danmu.getVisibility() == View.VISIBLE);
		// With one comment, the newest comment sits at adapter position 4; after a second comment
		// the count becomes 10 and the newer one takes position 4.
		assertEquals("好美", text(danmu.getAdapter().getView(4, null, danmu), R.id.danmu_comment_tv));
		type(browse, R.id.browse_input_edt_content, "再来一条");
		browse.findViewById(R.id.browse_input_btn_commit).performClick();
		waitFor(() -> danmu.getAdapter().getCount() == 10);
		assertEquals("再来一条", text(danmu.getAdapter().getView(4, null, danmu), R.id.danmu_comment_tv));
		assertEquals(List.of("再来一条", "好美"), comments());

		browse.findViewById(R.id.pl_button).performClick();
		assertEquals(noteId, ((BaseNote) next(browse, CommentActivity.class).getSerializableExtra("noteInfo")).getId());
		assertEquals(1, tapSecondPhoto(browse).getIntExtra("imgPosition", -1));
		// Tapping this timeline row scrolls the photo list to the second block; idling the main
		// looper lets the scroll finish before its first row is read.
		timeline.performItemClick(timeline.getChildAt(3), 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reading place 1", text(photos.getChildAt(0), R.id.adress_tv));
		// The author footer is the last row, so the list is scrolled to the end to draw it.
		photos.setSelection(photos.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(author, text(browse, R.id.footer_author_tv));
		browse.findViewById(R.id.footer_author_img).performClick();
		assertEquals(authorId, next(browse, OtherNotesActivity.class).getIntExtra("userID", 0));
		// Each browse test pauses the screen at its end.
		controller.pause();
	}

	@Test
	public void theDanmuCommentsRiseAndComeRoundAgainPassAfterPass() throws Exception {
		aNote();
		register();
		for (String text : new String[] { "一", "二", "三", "四" })
			comment(noteId, text);
		ActivityController<BrowseActivity> controller = browse();
		controller.get().findViewById(R.id.tm_button).performClick();
		DanmuLayerView danmu = (DanmuLayerView) controller.get().findViewById(R.id.danmu_layer);
		waitFor(() -> danmu.getVisibility() == View.VISIBLE);
		// The danmu scrolls up past position 4 and then returns to 0; two full passes and a third
		// rise show that it keeps looping.
		for (int pass = 0; pass < 2; pass++) {
			waitFor(() -> danmu.getFirstVisiblePosition() >= 4);
			waitFor(() -> danmu.getFirstVisiblePosition() == 0);
		}
		waitFor(() -> danmu.getFirstVisiblePosition() >= 4);
		controller.pause();
	}

	@Test
	public void aDanmuCommentSentBeforeAnyListCameIsShownAlone() throws Exception {
		aNote();
		register();
		ActivityController<BrowseActivity> controller = browse();
		BrowseActivity browse = controller.get();
		ConnectivityManager network = (ConnectivityManager) browse.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network while the danmu is turned on, no comment list arrives; the
		// network returns before the new comment is sent.
		shadowOf(network).setActiveNetworkInfo(null);
		browse.findViewById(R.id.tm_button).performClick();
		shadowOf(network).setActiveNetworkInfo(online);
		type(browse, R.id.browse_input_edt_content, "先到");
		browse.findViewById(R.id.browse_input_btn_commit).performClick();
		DanmuLayerView danmu = (DanmuLayerView) browse.findViewById(R.id.danmu_layer);
		waitFor(() -> danmu.getVisibility() == View.VISIBLE);
		// The one comment sent is the only comment shown: 9 items, with it at position 4, as with
		// one comment in the first test.
		assertEquals(9, danmu.getAdapter().getCount());
		assertEquals("先到", text(danmu.getAdapter().getView(4, null, danmu), R.id.danmu_comment_tv));
		controller.pause();
	}

	@Test
	public void theCommentsScreenListsAddsDeletesAndOpensTheCommenters() throws Exception {
		aNote();
		register();
		// Id of the first commenter, whom the reader blocks below; the blocked comment is hidden
		// on screen but stays on the server, as the later comments() check shows.
		int blocked = me();
		comment(noteId, "blocked words");
		String other = register();
		int otherId = me();
		comment(noteId, "other words");
		String reader = register();
		comment(noteId, "my words");
		block(blocked, true);
		ActivityController<BrowseActivity> browse = browse();
		browse.get().findViewById(R.id.pl_button).performClick();
		CommentActivity screen = comments(next(browse.get(), CommentActivity.class));
		browse.pause();
		assertEquals(reader + ": my words", text(row(screen, 0), R.id.comment_info_tv));
		assertEquals(other + ": other words", text(row(screen, 1), R.id.comment_info_tv));
		// Only the reader's own comment gets a delete button.
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.comment_delete_button).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.comment_delete_button).getVisibility());

		type(screen, R.id.input_edt_content, "new words");
		screen.findViewById(R.id.input_btn_commit).performClick();
		// A third row appears once the new comment is listed; it goes on top, so the reader's
		// earlier comment moves to row 1, which the next lines delete.
		waitFor(() -> row(screen, 2) != null);
		assertEquals(reader + ": new words", text(row(screen, 0), R.id.comment_info_tv));
		row(screen, 1).findViewById(R.id.comment_delete_button).performClick();
		waitFor(() -> row(screen, 2) == null);
		assertEquals(List.of("new words", "other words", "blocked words"), comments());

		// A portrait opens OtherNotesActivity with that user's id, or NotesActivity for the
		// reader's own comment.
		row(screen, 1).findViewById(R.id.comment_portraits_img).performClick();
		assertEquals(otherId, next(screen, OtherNotesActivity.class).getIntExtra("userID", 0));
		row(screen, 0).findViewById(R.id.comment_portraits_img).performClick();
		next(screen, NotesActivity.class);
	}

	@Test
	public void aTappedPhotoOpensTheZoomAtItPagingWithDotsAndASingleTapCloses() throws Exception {
		aNote();
		ZoomImageActivity zoom = start(tapSecondPhoto(browse().get()));
		ViewPager pager = (ViewPager) zoom.findViewById(R.id.viewpager);
		View dots = zoom.findViewById(R.id.pagerview_indicator);
		// All three photos of both blocks are pages; opening at the second makes the middle dot
		// white.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(List.of(Color.GRAY, Color.WHITE, Color.GRAY), dots(dots, 3));
		// A leftward drag goes to the third page, moving the white dot to the end.
		drag(pager, 300, 200, 20, 200);
		assertEquals(List.of(Color.GRAY, Color.GRAY, Color.WHITE), dots(dots, 3));
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Picks the page view for index 2 by its left edge; a drag that does not move acts as
			// a single tap, and after a second the zoom screen finishes.
			if (pager.getChildAt(i).getLeft() == 2 * pager.getWidth())
				drag(pager.getChildAt(i), 100, 100, 100, 100);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(zoom.isFinishing());
	}

	/** The colours the indicator draws its dots in: one a page, 12 dp apart, centred. */
	private static List<Integer> dots(View indicator, int count) {
		Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(drawn));
		// Dot centres are 12 dp apart and centred horizontally. For example, a 300 px wide
		// indicator at density 2 gives a gap of 24 and samples x = 126, 150 and 174 on the middle
		// row.
		float gap = 12 * indicator.getResources().getDisplayMetrics().density;
		List<Integer> colours = new ArrayList<>();
		for (int i = 0; i < count; i++)
			colours.add(drawn.getPixel((int) ((indicator.getWidth() - gap * (count - 1)) / 2 + i * gap),
					indicator.getHeight() / 2));
		return colours;
	}

	@Test
	public void loginOwnershipAndTheTextDecideWhatACommentButtonDoes() throws Exception {
		aNote();
		register();
		comment(noteId, "a reader's");
		app.clearLogInfo();
		ActivityController<BrowseActivity> controller = browse();
		BrowseActivity browse = controller.get();
		browse.findViewById(R.id.tm_button).performClick();
		// While logged out, the comments, like and send buttons each open the login screen with
		// loginTo 2 and this note.
		for (int button : new int[] { R.id.pl_button, R.id.browse_zan_button, R.id.browse_input_btn_commit }) {
			browse.findViewById(button).performClick();
			Intent login = next(browse, LoginActivity.class);
			assertEquals(2, login.getIntExtra("loginTo", -1));
			assertEquals(noteId, ((BaseNote) login.getSerializableExtra("noteInfo")).getId());
		}
		// Opens the comments screen directly with the note, so no browse screen is involved.
		Intent intent = new Intent().putExtra("noteInfo", (BaseNote) note(noteId));
		CommentActivity screen = comments(intent);
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.comment_delete_button).getVisibility());
		row(screen, 0).findViewById(R.id.comment_portraits_img).performClick();
		// While logged out, tapping a portrait opens the login screen with loginTo 3.
		assertEquals(3, next(screen, LoginActivity.class).getIntExtra("loginTo", -1));

		// As the note's author, the other reader's comment now has a delete button that works.
		login(author);
		CommentActivity owners = comments(intent);
		EditText input = (EditText) owners.findViewById(R.id.input_edt_content);
		// Input that is only spaces is refused, and so is one of 101 characters; each refusal is
		// read from the latest toast.
		input.setText("   ");
		owners.findViewById(R.id.input_btn_commit).performClick();
		assertEquals("请不要输入空字符。。", ShadowToast.getTextOfLatestToast());
		input.setText("长".repeat(101));
		owners.findViewById(R.id.input_btn_commit).performClick();
		assertEquals("评论过长。。", ShadowToast.getTextOfLatestToast());
		row(owners, 0).findViewById(R.id.comment_delete_button).performClick();
		waitFor(() -> row(owners, 0) == null);
		assertEquals("还没有评论，快来抢沙发吧", ShadowToast.getTextOfLatestToast());

		// Turning the danmu off and on again, now that its only comment is deleted, gives the
		// no-danmu toast.
		browse.findViewById(R.id.tm_button).performClick();
		browse.findViewById(R.id.tm_button).performClick();
		waitForToast("还没有弹幕，快来抢沙发吧");
		type(browse, R.id.browse_input_edt_content, "  ");
		browse.findViewById(R.id.browse_input_btn_commit).performClick();
		assertEquals("评论不能为空。。", ShadowToast.getTextOfLatestToast());
		controller.pause();
		// None of the refused inputs reached the server, and the deleted comment is gone.
		assertEquals(List.of(), comments());
	}
}
