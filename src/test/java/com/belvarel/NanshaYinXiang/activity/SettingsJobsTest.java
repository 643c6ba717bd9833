/*
 * Tests SettingActivityNew, reached through the right header button of a NotesActivity, together
 * with the screens it opens: the nick editor, the avatar pick and crop, the block list and the
 * about page. A last test covers the older SettingActivity. settings() keeps the notes controller
 * in a field so that the logout test can pause and resume the screen behind the settings. Results
 * of child screens are handed back through receiveResult, and anything the app saves is checked
 * again through AppHandler against the server.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.RequestProfile;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.view.swipelistview.SwipeListView;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** SettingActivityNew from the own notes, and the screens it opens; the older SettingActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	/**
	 * Set on every call to settings(), and read by the logout test.
	 */
	private ActivityController<NotesActivity> notes;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	private static boolean shows(View view, String text) {
		// True when any TextView in the tree shows exactly this text.
		return find(view, TextView.class, text) != null;
	}

	/** A fresh account logs in; its notes open as MainActivity opens them, then their settings button. */
	private SettingActivityNew openSettings() throws Exception {
		register();
		return settings();
	}

	private SettingActivityNew settings() throws Exception {
		// NotesActivity is launched straight from an intent, and the settings intent it starts is
		// then built into a resumed activity.
		notes = launch(new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class));
		notes.get().findViewById(R.id.common_header_btn_rightimg).performClick();
		return start(next(notes.get(), SettingActivityNew.class));
	}

	@Test
	public void anAvatarPickedAndCroppedIsShownAndUploaded() throws Exception {
		SettingActivityNew settings = openSettings();
		Thread.sleep(1000); // the user looks a moment: the load of the (missing) old avatar ends
		// Runs the work posted during the wait, so the old avatar's load has ended before the new
		// one is picked.
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.setting_user_header).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(settings).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must be asked for the very photo that was picked.
		assertEquals(photo, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitForToast(settings.getString(R.string.profile_update_success_tip));
		ImageView header = (ImageView) settings.findViewById(R.id.setting_user_header_img);
		// The header shows the same Bitmap object the crop returned, not a copy decoded again.
		assertSame(cropped, ((BitmapDrawable) header.getDrawable()).getBitmap());
		// The avatar is downloaded from the URL now in the user info; a width of 150 shows that
		// the cropped image was uploaded.
		Bitmap served = BitmapFactory.decodeStream(new URL(app.getUserInfo().getUrl()).openStream());
		assertEquals(150, served.getWidth());
	}

	@Test
	public void theNickIsChangedOnItsOwnScreen() throws Exception {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_user_nick).performClick();
		Intent open = next(settings, ChangeNickActivity.class);
		ChangeNickActivity change = start(open);
		EditText edit = (EditText) change.findViewById(R.id.change_nick_et);
		assertEquals(app.getUserInfo().getNick(), edit.getText().toString());
		edit.setText("南沙游客");
		change.findViewById(R.id.common_header_btn_ensure).performClick();
		assertTrue(change.isFinishing());
		// The change screen's result code and intent are handed to settings, which then saves the
		// nick and shows the success toast.
		shadowOf(settings).receiveResult(open, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

		waitForToast(settings.getString(R.string.profile_update_success_tip));
		assertEquals("南沙游客", text(settings, R.id.setting_nick_tv));
		assertEquals("南沙游客", app.getSelfProfile().getNick());
	}

	@Test
	public void aBlankOrOneLetterNickIsRefused() throws Exception {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_user_nick).performClick();
		ChangeNickActivity change = start(next(settings, ChangeNickActivity.class));
		EditText edit = (EditText) change.findViewById(R.id.change_nick_et);
		// Spaces alone count as blank, and a single character is too short; after both attempts
		// the change screen is still open.
		edit.setText("  ");
		change.findViewById(R.id.common_header_btn_ensure).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("南");
		change.findViewById(R.id.common_header_btn_ensure).performClick();
		assertEquals("昵称至少需要两个字符哦", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
	}

	@Test
	public void theGenderIsSavedAndAMissingNickStaysMissing() throws Exception {
		register();
		UserModel user = app.getUserInfo();
		// The nick is emptied on the server before settings opens, to check that saving the gender
		// leaves it empty.
		user.setNick("");
		RequestProfile noNick = new RequestProfile();
		noNick.setUser(user);
		assertTrue(app.updateProfile(noNick));
		SettingActivityNew settings = settings();
		CheckBox male = (CheckBox) settings.findViewById(R.id.setting_cb_male);
		CheckBox female = (CheckBox) settings.findViewById(R.id.setting_cb_female);
		// In the state set up here, female is the box that starts checked.
		assertTrue(female.isChecked());
		male.performClick();
		waitForToast(settings.getString(R.string.profile_update_success_tip));
		assertTrue(male.isChecked());
		assertFalse(female.isChecked());
		// Clicking male unchecks female and saves true as the gender.
		assertTrue(app.getSelfProfile().getGender());
		assertEquals("", app.getSelfProfile().getNick());
	}

	@Test
	public void theReminderIsTurnedOffAndOn() throws Exception {
		CheckBox remind = (CheckBox) openSettings().findViewById(R.id.setting_cb_msg_remind);
		// The reminder starts on for a new account; each click flips AppHandler's stored setting
		// at once.
		assertTrue(remind.isChecked());
		remind.performClick();
		assertFalse(app.getOpenMessageRemind());
		remind.performClick();
		assertTrue(app.getOpenMessageRemind());
	}

	@Test
	public void logoutOpensLoginAndBackWithoutLoginLeavesTheOwnNotes() throws Exception {
		SettingActivityNew settings = openSettings();
		// The notes screen is paused first, as it would be while settings cover it.
		notes.pause();
		settings.findViewById(R.id.setting_btn_logout).performClick();
		assertFalse(app.isLogin());
		assertTrue(settings.isFinishing());
		Intent login = next(settings, LoginActivity.class);
		// The login intent carries loginTo 3.
		assertEquals(3, login.getIntExtra("loginTo", 0));
		LoginActivity screen = start(login);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// Back on the login screen without logging in makes the resumed notes screen finish
		// itself.
		notes.resume();
		assertTrue(notes.get().isFinishing());
	}

	@Test
	public void aBlockedUserSwipedAndDeletedIsUnblocked() throws Exception {
		register();
		UserModel first = app.getUserInfo();
		// Two accounts exist to be blocked; openSettings then registers a third, which blocks
		// both.
		register();
		UserModel second = app.getUserInfo();
		SettingActivityNew settings = openSettings();
		for (UserModel user : new UserModel[] { first, second })
			block(user.getUrlId(), true);
		settings.findViewById(R.id.setting_rlyt_shield).performClick();
		ShieldActivity shield = start(next(settings, ShieldActivity.class));
		assertEquals(shield.getString(R.string.shield_title_str), text(shield, R.id.common_header_tv_name));
		SwipeListView list = (SwipeListView) shield.findViewById(R.id.shiled_listview);
		// The block list loads asynchronously; it shows two rows once both blocks arrive.
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertTrue(shows(row, first.getNick()));

		// The swipe starts 10 pixels inside the row's right edge, halfway down, and moves 240
		// pixels left.
		float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		drag(list, x, y, x - 240, y);
		// One second of main-looper time lets the swipe animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View delete = row.findViewById(R.id.delete_button);
		// The front view slides left by the delete button's width, within one pixel.
		assertEquals(-delete.getWidth(), row.findViewById(R.id.front).getTranslationX(), 1);
		delete.performClick();

		// Waits until the device's block list holds one entry; the rows and the server list are
		// checked only after that.
		waitFor(() -> app.getNativeShields(false).size() == 1);
		assertEquals(1, list.getChildCount());
		assertTrue(shows(list.getChildAt(0), second.getNick()));
		List<UserModel> stillBlocked = app.getShieldList();
		assertEquals(1, stillBlocked.size());
		assertEquals(second.getUrlId(), stillBlocked.get(0).getUrlId());
	}

	@Test
	public void anEmptyBlockListSaysSo() throws Exception {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_rlyt_shield).performClick();
		ShieldActivity shield = start(next(settings, ShieldActivity.class));
		// An account that blocked nobody gets the empty toast and no rows.
		waitForToast(shield.getString(R.string.shield_load_empty));
		assertEquals(0, ((SwipeListView) shield.findViewById(R.id.shiled_listview)).getChildCount());
	}

	@Test
	public void theAboutPageOpensFromTheSettings() throws Exception {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_rlyt_about).performClick();
		AboutActivity about = start(next(settings, AboutActivity.class));
		// The header and a text of the about page must be shown.
		assertEquals(about.getString(R.string.about_title_str), text(about, R.id.common_header_tv_name));
		assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.about_contentone_str)));
	}

	@Test
	public void theOlderSettingsToggleTheReminderOpenAboutAndTheBlockListAndLogOut() throws Exception {
		register();
		// SettingActivity is started directly from an intent, with a fresh account logged in.
		SettingActivity settings = start(SettingActivity.class, new Intent());
		CheckBox remind = (CheckBox) settings.findViewById(R.id.setting_cb_remind);
		assertTrue(remind.isChecked());
		remind.performClick();
		assertFalse(app.getOpenMessageRemind());
		settings.findViewById(R.id.setting_rlyt_about).performClick();
		// next() takes each started intent, so the next check sees only the activity that follows
		// it.
		next(settings, AboutActivity.class);
		settings.findViewById(R.id.setting_rlyt_shield).performClick();
		next(settings, ShieldActivity.class);
		settings.findViewById(R.id.setting_btn_logout).performClick();
		assertFalse(app.isLogin());
		assertTrue(settings.isFinishing());
		// The older screen logs out the same way: it finishes and opens login with loginTo 3.
		assertEquals(3, next(settings, LoginActivity.class).getIntExtra("loginTo", 0));
	}
}
