/*
 * Checks MainActivity's feed against the server set up by TestServer: cards compared with the
 * summaries the app keeps, paging, pull to refresh, tab switching, the footer buttons, leaving on
 * a second back press, blocked authors, the offline cache and the toasts for failed, empty and
 * broken answers. feed() publishes eleven notes once and logs out on every call; other tests
 * register their own accounts, and the last routes HTTP through a local proxy to script the
 * answers.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.ResponseSummary;
import com.belvarel.NanshaYinXiang.provider.CacheHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobsTest {

	/**
	 * 0 until feed() has published its notes; afterwards the author's id, used to block and leave
	 * out that author.
	 */
	private static int authorId;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	/** Eleven published notes of one author, more than a page, made once for the class; logged out. */
	private static void feed() throws Exception {
		if (authorId == 0) {
			register();
			for (int i = 0; i < 11; i++)
				publish("feed " + i, 80, 1);
			authorId = me();
		}
		app.clearLogInfo();
	}

	/** The ids of the cards the list holds, top down. */
	private static List<Integer> cards(ListView list) {
		List<Integer> ids = new ArrayList<>();
		// getCount includes the header and footer views, so only positions between them are cards.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			ids.add(((BaseNote) list.getItemAtPosition(i)).getId());
		return ids;
	}

	/** The first ids of the server's list, at most max, leaving out the notes of the user given. */
	private static List<Integer> ids(ResponseSummary summary, int max, int leftOut) {
		List<Integer> ids = new ArrayList<>();
		for (NoteSummary note : summary.getList()) {
			// The whole list is scanned but at most max ids kept; the tests pass 0 when no author
			// is to be left out.
			if (ids.size() < max && note.getUser().getUrlId() != leftOut)
				ids.add(note.getId());
		}
		return ids;
	}

	@Test
	public void theTabsShowTheNotesAsCardsAndRefreshAndLoadMoreFollowTheServer() throws Exception {
		feed();
		MainActivity main = start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
		ListView chosen = (ListView) main.findViewById(R.id.main_chosen_waterfall);
		ListView lasted = (ListView) main.findViewById(R.id.main_lasted_waterfall);
		// Ten cards from eleven notes: one page, matching the server's first ten.
		waitFor(() -> cards(chosen).size() == 10);
		assertEquals(ids(app.getChoosenSummary(), 10, 0), cards(chosen));
		View card = chosen.getChildAt(chosen.getHeaderViewsCount());
		ImageView cover = (ImageView) card.findViewById(R.id.waterfall_item_main_view);
		// Waits until the first cover has loaded at width 80, the value passed to publish for
		// these notes.
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 80);
		BaseNote first = note(cards(chosen).get(0));
		assertEquals(first.getTitle(), text(card, R.id.waterfall_item_main_title));
		assertEquals(first.getUserNick(), text(card, R.id.waterfall_item_main_author_nick));
		assertEquals(String.valueOf(first.getBrowseCount()), text(card, R.id.waterfall_item_main_browse_count));

		main.findViewById(R.id.tab_header_llyt_lasted).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> cards(lasted).size() == 10);
		List<Integer> latest = ids(app.getLastedSummary(), 20, 0);
		assertEquals(latest.subList(0, 10), cards(lasted));
		// Clicking the footer loads the next page, so the tab then matches up to twenty ids of the
		// server's list.
		lasted.findViewById(R.id.waterfall_footer_content).performClick();
		waitFor(() -> cards(lasted).size() > 10);
		assertEquals(latest, cards(lasted));

		// Dragging down from the top refreshes: the header shows its loading hint, the list drops
		// back to one page, and the hint returns to its idle text.
		drag(lasted, 100, 20, 100, 400);
		assertEquals("正在加载...", text(lasted, R.id.waterfall_header_hint_textview));
		waitFor(() -> cards(lasted).size() == 10);
		assertEquals("下拉刷新", text(lasted, R.id.waterfall_header_hint_textview));
		// A drag to the right returns the pager to the first tab; no toast appeared in the whole
		// run.
		drag(pager, 20, 100, 300, 100);
		assertEquals(0, pager.getCurrentItem());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFooterOpensANewNoteOrTheUsersNotesAndBackTwiceLeaves() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.common_footer_iv_add).performClick();
		// Add opens ChooseActivity with type 1; the user button opens LoginActivity while logged
		// out and NotesActivity once registered.
		assertEquals(1, next(main, ChooseActivity.class).getIntExtra("type", 0));
		main.findViewById(R.id.common_footer_llyt_user).performClick();
		assertEquals(0, next(main, LoginActivity.class).getIntExtra("loginTo", -1));
		register();
		main.findViewById(R.id.common_footer_llyt_user).performClick();
		next(main, NotesActivity.class);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The first back press only shows a toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// This SecurityManager turns System.exit into an exception carrying its status and permits
		// everything else, so the second press can be observed without the JVM ending; finally
		// removes it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail("the second press did not end the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Before exiting, the activity started the home screen.
		assertEquals(Intent.CATEGORY_HOME, shadowOf(main).getNextStartedActivity().getCategories().iterator().next());
	}

	@Test
	public void aBlockedAuthorsNotesAreLeftOutOnlyWhileLoggedIn() throws Exception {
		feed();
		register();
		publish("not blocked", 80, 1);
		// A new user who blocked the author sees the first page without that author's notes.
		block(authorId, true);
		ListView chosen = (ListView) start().findViewById(R.id.main_chosen_waterfall);
		List<Integer> shown = ids(app.getChoosenSummary(), 10, authorId);
		waitFor(() -> cards(chosen).equals(shown));

		app.clearLogInfo();
		// After logging out, a refresh brings the author's notes back.
		drag(chosen, 100, 20, 100, 400);
		List<Integer> all = ids(app.getChoosenSummary(), 10, 0);
		waitFor(() -> cards(chosen).equals(all));
	}

	@Test
	public void offlineTheCachedNotesShowAndNothingIsTipped() throws Exception {
		feed();
		MainActivity online = start();
		ListView chosen = (ListView) online.findViewById(R.id.main_chosen_waterfall);
		waitFor(() -> cards(chosen).size() == 10);

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the connectivity broadcast makes the running activity show its
		// network bar; a new activity then starts with the bar shown and the cached cards.
		shadowOf(network).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> online.findViewById(R.id.common_header_rlyt_network).getVisibility() == View.VISIBLE);
		MainActivity offline = start();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.common_header_rlyt_network).getVisibility());
		ListView shown = (ListView) offline.findViewById(R.id.main_chosen_waterfall);
		waitFor(() -> cards(shown).equals(cards(chosen)));
		offline.findViewById(R.id.tab_header_llyt_lasted).performClick();
		// The latest tab was never loaded online, so even after time to try it stays empty and
		// shows no toast.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), cards((ListView) offline.findViewById(R.id.main_lasted_waterfall)));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Through a proxy the server answers 502, an empty list, then a note without its author. */
	@Test
	public void theFailedEmptyAndErrorTipsFollowWhatTheServerAnswers() throws Exception {
		register();
		String[] hot = new String[1];
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// guang_hot.json answers with hot[0], the block list with an empty list, and anything
			// else, like a null hot[0], with 502; hot is an array so the handler sees each new
			// answer.
			String body = path.endsWith("guang_hot.json") ? hot[0]
					: path.endsWith("/black/list") ? "{\"code\":0,\"data\":{\"count\":0,\"list\":[]}}" : null;
			byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body == null ? 502 : 200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		proxy.start();
		ProxySelector direct = ProxySelector.getDefault();
		// Every connection that consults the default ProxySelector now goes through the proxy;
		// finally restores the old selector and stops the server.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// Answers and expected toasts pair up in order: 502, an empty list, and a list whose
			// note has only an id.
			String[] answers = { null, "{\"count\":0,\"list\":[]}", "{\"count\":1,\"list\":[{\"id\":1}]}" };
			String[] tips = { "笔记加载失败，请稍后再试", "暂时没有更多笔记了", "网络操作出错，笔记加载失败" };
			for (int i = 0; i < tips.length; i++) {
				ShadowToast.reset();
				// The cache is cleared each round so the feed is fetched instead of shown from
				// cache.
				CacheHelper.getInstance().clearAppCache();
				hot[0] = answers[i];
				start();
				waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
			}
		} finally {
			ProxySelector.setDefault(direct);
			proxy.stop(0);
		}
	}
}
