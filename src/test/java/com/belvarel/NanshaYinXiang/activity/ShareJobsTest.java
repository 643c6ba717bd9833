/*
 * Runs ShareActivity under Robolectric the way a user would. Each test taps a target icon, then a
 * text or photo mode, fills in the content and taps the send icon. It then checks the request that
 * LocalWXAPI or LocalWeiboShareAPI recorded last. Every tap goes through tap, which maps a visible
 * label to its icon, and open relaunches the activity and its controller before each test. Photos
 * are JPEGs the test writes where the activity asked the camera or gallery to put them, and
 * receiveResult hands them back.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.TestServer;
import com.sina.weibo.sdk.api.share.LocalWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.LocalWXAPI;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ShareActivity, started by its host, through the WeChat and Weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

	/**
	 * Kept beside the activity so tests can drive its lifecycle themselves: saving state and
	 * destroying it, or passing it a new intent.
	 */
	private ActivityController<ShareActivity> controller;
	private ShareActivity share;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	@Before
	public void open() throws Exception {
		controller = launch(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
		share = controller.get();
	}

	private View root() {
		return share.getWindow().getDecorView();
	}

	/** Taps the icon a label names: the one the label lies over, or on the first page the one above it. */
	private void tap(String label) {
		TextView text = find(root(), TextView.class, label);
		ViewGroup parent = (ViewGroup) text.getParent();
		int i = parent.indexOfChild(text);
		// Inside a RelativeLayout the icon is the child placed just before its label. Elsewhere
		// the labels form one row and the icons another, which is the first child of the
		// grandparent, so the label at index 2 selects the icon at index 2 there. Both cases rely
		// on labels and icons being laid out in matching order.
		View icon = parent instanceof RelativeLayout ? parent.getChildAt(i - 1)
				: ((ViewGroup) ((ViewGroup) parent.getParent()).getChildAt(0)).getChildAt(i);
		icon.performClick();
	}

	@Test
	public void anEditedTextGoesToWeChatFriends() {
		tap("微信好友");
		tap("只发送文字");
		// The editor opens filled with a default text. Replacing it next shows that the sent text
		// is what the user typed, not that default.
		assertTrue(find(root(), EditText.class, null).getText().toString().startsWith("年度巨献"));
		find(root(), EditText.class, null).setText("南沙的夜景");
		tap("发给微信好友");

		SendMessageToWX.Req req = (SendMessageToWX.Req) LocalWXAPI.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("南沙的夜景", ((WXTextObject) req.message.mediaObject).text);
		assertTrue(share.isFinishing());
	}

	@Test
	public void anEmptyTextIsNotSent() {
		tap("微信朋友圈");
		tap("只发送文字");
		find(root(), EditText.class, null).setText("");
		// LocalWXAPI keeps its last request across taps, so the request held before sending is
		// remembered. assertSame then proves the refused send put no new request there.
		BaseReq before = LocalWXAPI.getLastReq();
		tap("分享到微信朋友圈");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertSame(before, LocalWXAPI.getLastReq());
		assertFalse(share.isFinishing());
	}

	@Test
	public void aCameraPhotoGoesToWeChatMoments() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap("微信朋友圈");
		tap("分享图片");
		tap("拍照");
		Intent camera = shadowOf(share).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// This is the file the activity told the camera to write. The test writes a JPEG there
		// itself in place of a camera app.
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		jpeg(new File(path), 1200, null);
		// The result carries no data intent, so the activity has to find the photo at the output
		// path it chose, not in the reply.
		shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(find(root(), ImageView.class, null).getDrawable());
		tap("分享到微信朋友圈");

		SendMessageToWX.Req req = (SendMessageToWX.Req) LocalWXAPI.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(path, ((WXImageObject) req.message.mediaObject).imagePath);
	}

	/** The camera runs while the activity is recreated, in the same process or in a new one that lost the static path. */
	@Test
	public void aCameraPhotoOutlivesTheActivityRecreatedMeanwhile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The first round keeps the static capture path, as a recreation in the same process
		// would. The second round clears it, so only the saved Bundle can restore the path.
		for (boolean newProcess : new boolean[] { false, true }) {
			tap("微信好友");
			tap("分享图片");
			tap("拍照");
			Intent camera = shadowOf(share).getNextStartedActivity();
			String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
			jpeg(new File(path), 1200, null);
			Bundle state = new Bundle();
			// State is saved before destroy, as Android does, so whatever the activity puts into
			// the Bundle reaches the rebuilt one.
			controller.saveInstanceState(state).pause().stop().destroy();
			if (newProcess) {
				// capturefile is a static field, hence it is set on null. Nulling it stands for a
				// process that started over.
				Field capture = ShareActivity.class.getDeclaredField("capturefile");
				capture.setAccessible(true);
				capture.set(null, null);
			}
			share = Robolectric.buildActivity(ShareActivity.class, share.getIntent()).setup(state).get();
			shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
			tap("发给微信好友");
			assertEquals(path, ((WXImageObject) ((SendMessageToWX.Req) LocalWXAPI.getLastReq()).message.mediaObject).imagePath);
			// Launches a fresh activity and controller for the next round, since the controller
			// built by open was destroyed above.
			open();
		}
	}

	@Test
	public void aMediaStorePhotoGoesToWeChatFriends() throws Exception {
		Host.install();
		String path = Host.photo("Pictures/Tower", "tower", null);
		tap("微信好友");
		tap("分享图片");
		tap("从相册选择");
		Intent gallery = shadowOf(share).getNextStartedActivity();
		shadowOf(share).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		tap("发给微信好友");
		assertEquals(path, ((WXImageObject) ((SendMessageToWX.Req) LocalWXAPI.getLastReq()).message.mediaObject).imagePath);
	}

	@Test
	public void aGalleryPhotoGoesToWeiboAndItsAnswerIsShown() throws Exception {
		tap("新浪微博");
		tap("分享图片");
		tap("从相册选择");
		Intent gallery = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File file = new File(share.getCacheDir(), "tower.jpg");
		jpeg(file, 1200, null);
		shadowOf(share).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		tap("分享到微博");

		SendMultiMessageToWeiboRequest sent = LocalWeiboShareAPI.getLastRequest();
		assertEquals(file.getPath(), sent.multiMessage.imageObject.imagePath);
		assertTrue(sent.multiMessage.textObject.text.startsWith("年度巨献"));
		// The activity's last started intent is handed back to it through newIntent as the Weibo
		// reply. The activity answers with the success toast and finishes.
		controller.newIntent(shadowOf(share).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}
}
