package com.belvarel.NanshaYinXiang.activity;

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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.LoginRegisterHandler;
import com.belvarel.NanshaYinXiang.model.RequestShield;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.view.swipelistview.SwipeListView;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** SettingActivityNew from the own notes, and the screens it opens; the older SettingActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	private final AppHandler app = AppHandler.getInstance();
	private ActivityController<NotesActivity> notes;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 200);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The first view of the type in the tree, showing the text if one is given. */
	static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	static boolean shows(View view, String text) {
		return find(view, TextView.class, text) != null;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private UserModel register() {
		String email = UUID.randomUUID() + "@example.com";
		assertEquals(0, LoginRegisterHandler.getInstance().emialRegister(email, "secret", "email").getCode());
		return app.getUserInfo();
	}

	/** A fresh account logs in; its notes open as MainActivity opens them, then their settings button. */
	private SettingActivityNew openSettings() {
		register();
		notes = Robolectric.buildActivity(NotesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)).setup();
		notes.get().findViewById(R.id.common_header_btn_rightimg).performClick();
		return start(SettingActivityNew.class, next(notes.get()));
	}

	/** A finger drags the row from its right end to the left. */
	private static void swipeLeft(View list, View row) {
		float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 3; step++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x - step * 80, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x - 240, y, 0));
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void anAvatarPickedAndCroppedIsShownAndUploaded() throws Exception {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_user_header).performClick();
		Intent pick = next(settings);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = next(settings);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitFor(() -> toast(settings.getString(R.string.profile_update_success_tip)));
		ImageView header = (ImageView) settings.findViewById(R.id.setting_user_header_img);
		assertSame(cropped, ((BitmapDrawable) header.getDrawable()).getBitmap());
		Bitmap served = BitmapFactory.decodeStream(new URL(app.getUserInfo().getUrl()).openStream());
		assertEquals(150, served.getWidth());
	}

	@Test
	public void theNickIsChangedOnItsOwnScreen() throws Exception {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_user_nick).performClick();
		Intent open = next(settings);
		ChangeNickActivity change = start(ChangeNickActivity.class, open);
		EditText edit = (EditText) change.findViewById(R.id.change_nick_et);
		assertEquals(app.getUserInfo().getNick(), edit.getText().toString());
		edit.setText("南沙游客");
		change.findViewById(R.id.common_header_btn_ensure).performClick();
		assertTrue(change.isFinishing());
		shadowOf(settings).receiveResult(open, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

		waitFor(() -> toast(settings.getString(R.string.profile_update_success_tip)));
		assertEquals("南沙游客", text(settings, R.id.setting_nick_tv));
		assertEquals("南沙游客", app.getSelfProfile().getNick());
	}

	@Test
	public void aBlankOrOneLetterNickIsRefused() {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_user_nick).performClick();
		ChangeNickActivity change = start(ChangeNickActivity.class, next(settings));
		EditText edit = (EditText) change.findViewById(R.id.change_nick_et);
		edit.setText("  ");
		change.findViewById(R.id.common_header_btn_ensure).performClick();
		assertTrue(toast("昵称不能为空"));
		edit.setText("南");
		change.findViewById(R.id.common_header_btn_ensure).performClick();
		assertTrue(toast("昵称至少需要两个字符哦"));
		assertFalse(change.isFinishing());
	}

	@Test
	public void theGenderIsSaved() throws Exception {
		SettingActivityNew settings = openSettings();
		CheckBox male = (CheckBox) settings.findViewById(R.id.setting_cb_male);
		CheckBox female = (CheckBox) settings.findViewById(R.id.setting_cb_female);
		assertTrue(female.isChecked());
		male.performClick();
		waitFor(() -> toast(settings.getString(R.string.profile_update_success_tip)));
		assertTrue(male.isChecked());
		assertFalse(female.isChecked());
		assertTrue(app.getSelfProfile().getGender());
	}

	@Test
	public void theReminderIsTurnedOffAndOn() {
		CheckBox remind = (CheckBox) openSettings().findViewById(R.id.setting_cb_msg_remind);
		assertTrue(remind.isChecked());
		remind.performClick();
		assertFalse(app.getOpenMessageRemind());
		remind.performClick();
		assertTrue(app.getOpenMessageRemind());
	}

	@Test
	public void logoutOpensLoginAndBackWithoutLoginLeavesTheOwnNotes() {
		SettingActivityNew settings = openSettings();
		notes.pause();
		settings.findViewById(R.id.setting_btn_logout).performClick();
		assertFalse(app.isLogin());
		assertTrue(settings.isFinishing());
		Intent login = next(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("loginTo", 0));
		LoginActivity screen = start(LoginActivity.class, login);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		notes.resume();
		assertTrue(notes.get().isFinishing());
	}

	@Test
	public void aBlockedUserSwipedAndDeletedIsUnblocked() throws Exception {
		UserModel first = register(), second = register();
		SettingActivityNew settings = openSettings();
		for (UserModel user : new UserModel[] { first, second }) {
			RequestShield block = new RequestShield();
			block.setId(user.getUrlId());
			block.setShield(true);
			assertTrue(app.setShield(block));
		}
		settings.findViewById(R.id.setting_rlyt_shield).performClick();
		ShieldActivity shield = start(ShieldActivity.class, next(settings));
		assertEquals(shield.getString(R.string.shield_title_str), text(shield, R.id.common_header_tv_name));
		SwipeListView list = (SwipeListView) shield.findViewById(R.id.shiled_listview);
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertTrue(shows(row, first.getNick()));

		swipeLeft(list, row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View delete = row.findViewById(R.id.delete_button);
		assertEquals(-delete.getWidth(), row.findViewById(R.id.front).getTranslationX(), 1);
		delete.performClick();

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
		ShieldActivity shield = start(ShieldActivity.class, next(settings));
		waitFor(() -> toast(shield.getString(R.string.shield_load_empty)));
		assertEquals(0, ((SwipeListView) shield.findViewById(R.id.shiled_listview)).getChildCount());
	}

	@Test
	public void theAboutPageOpensFromTheSettings() {
		SettingActivityNew settings = openSettings();
		settings.findViewById(R.id.setting_rlyt_about).performClick();
		AboutActivity about = start(AboutActivity.class, next(settings));
		assertEquals(about.getString(R.string.about_title_str), text(about, R.id.common_header_tv_name));
		assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.about_contentone_str)));
	}

	@Test
	public void theOlderSettingsToggleTheReminderOpenAboutAndTheBlockListAndLogOut() {
		register();
		SettingActivity settings = start(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		CheckBox remind = (CheckBox) settings.findViewById(R.id.setting_cb_remind);
		assertTrue(remind.isChecked());
		remind.performClick();
		assertFalse(app.getOpenMessageRemind());
		settings.findViewById(R.id.setting_rlyt_about).performClick();
		assertEquals(AboutActivity.class.getName(), next(settings).getComponent().getClassName());
		settings.findViewById(R.id.setting_rlyt_shield).performClick();
		assertEquals(ShieldActivity.class.getName(), next(settings).getComponent().getClassName());
		settings.findViewById(R.id.setting_btn_logout).performClick();
		assertFalse(app.isLogin());
		assertTrue(settings.isFinishing());
		assertEquals(3, next(settings).getIntExtra("loginTo", 0));
	}
}
