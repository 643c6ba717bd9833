/*
 * Builds a full-screen share panel in code that sends promo text, user-edited text or a photo to
 * Weibo, a WeChat chat or the WeChat timeline. A target button checks and registers the client
 * app, records Sharetype and scrolls a 200-unit-tall window down one page to a text/image choice.
 * Text either goes straight to Weibo or opens an editor for WeChat. Image leads on to camera or
 * gallery. onActivityResult then decodes a downscaled, EXIF-rotated preview and turns the bottom
 * button into a send button. ScrollDis, Sharetype, picPath, edittext and the static capturefile
 * are shared across these steps, and the last two survive recreation through the saved-instance
 * bundle.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.view.CustomScrollView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse, called from onCreate and
 * onNewIntent, can report share results back through onResponse.
 */
public class ShareActivity extends Activity implements OnClickListener,
		IWeiboHandler.Response {

	// Intent Code
	private static final int PHOTO_WITH_CAMERA = 1010;
	/**
	 * Request codes only need to differ so that onActivityResult can tell a camera result from a
	 * gallery result.
	 */
	private static final int PHOTO_WITH_DATA = 1020;

	/**
	 * Static, so it outlives a recreated activity in the same process. A fresh start deletes
	 * whatever file it still points to; a recreated activity takes the path back from its state.
	 */
	private static File capturefile = null;

	// Key
	protected IWXAPI mweichatApi;
	/**
	 * Both client handles are created in onCreate and used by every later registration and send
	 * call.
	 */
	protected IWeiboShareAPI mweiboApi;
	private static final String Weibokey = "YOUR_WEIBO_APP_KEY";
	private static final String Wechatkey = "YOUR_WECHAT_APP_ID";

	// Scale
	private float uiScale = 1.0f;

	// View
	private int ScrollDis;
	private LinearLayout mainLayout;
	private CustomScrollView scrollview;
	private LinearLayout sharebtnsuperLay;
	private ImageView timelineBtn;
	private ImageView wechatBtn;
	private ImageView weiboBtn;
	private ImageView cancellBtn;
	private EditText edittext;
	private ImageView addTextBtn;
	private ImageView addImageBtn;
	private ImageView addImgByCamera;
	private ImageView addImgByGallery;
	private TextView textbtnAddText;
	private TextView textbtnAddImage;
	private TextView textbtnCancell;
	private RelativeLayout imageviewlay;
	private ImageView imageview;
	private Bitmap thumb;
	private String picPath;

	// flag
	private int Sharetype;
	private final String appDownloadUrl = "http://203.0.113.10/android/bwky/download.php";
	/**
	 * Serves as the default editor text, the only text ever sent to Weibo, and the title and
	 * description of a WeChat image message.
	 */
	private final String showText = "年度巨献——逛街笔记APP隆重登场快快来下载：" + appDownloadUrl
			+ "\n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start discards a leftover capture file; a recreated activity keeps it
		// because a pending camera result may still refer to it.
		if (savedInstanceState == null && capturefile != null) {
			if (capturefile.exists()) {
				Log.e("sharelog", "create delete");
				capturefile.delete();
			}
		}

		// initView builds mainLayout, so it must run before setContentView; the click handlers
		// depend on the fields it fills.
		initView();
		setContentView(mainLayout);
		mweiboApi = WeiboShareSDK.createWeiboAPI(this, Weibokey);
		mweichatApi = WXAPIFactory.createWXAPI(this, Wechatkey);
		// A recreated activity may have been relaunched by the Weibo client, so its launching
		// intent is checked for a response; onNewIntent covers the case where the activity is
		// reused.
		if (savedInstanceState != null) {
			mweiboApi.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * Builds the tree top to bottom: a hidden preview area, then a scroll window 200*uiScale tall,
	 * then the bottom button. The scroll content is a vertical stack of three pages of the same
	 * 200*uiScale height: targets, text/image choice, and camera/gallery. Because page height
	 * equals window height, each smoothScrollBy of 200*uiScale moves exactly one page, and
	 * ScrollDis counts that position as 0, 1 or 2.
	 */
	public void initView() {
		this.setTitle("分享");

		final Display mDisplay = this.getWindowManager().getDefaultDisplay();
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();

		// Only displays taller than 1280 px get the 1.5 factor, so for example the scroll window
		// becomes 300 px instead of 200 px; every scaled size below uses it.
		if (height > 1280) {
			uiScale = 1.5f;
		}

		Log.i("Main", "Width = " + width);
		Log.i("Main", "Height = " + height);

		mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.parseColor("#CF505050"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		{
			// Image preview layout
			LinearLayout.LayoutParams imageviewlayparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (300 * uiScale));
			imageviewlay = new RelativeLayout(this);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					imageviewlayparam);

			lp.addRule(RelativeLayout.ALIGN_BOTTOM);

			imageviewlay.setLayoutParams(lp);

			mainLayout.addView(imageviewlay, lp);

			// 在imageviewlay中创建一张ImageView，让此image在imageviewlay中显示
			imageview = new ImageView(this);
			RelativeLayout.LayoutParams imageviewparam = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) (280 * uiScale));
			imageviewparam.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageviewlay.addView(imageview, imageviewparam);

			// The preview stays hidden until an image decodes. hideShareView and JumpToWechat
			// treat its visibility as the signal that an image is being shared.
			imageviewlay.setVisibility(View.GONE);
			// Share button layout
			scrollview = new CustomScrollView(this);
			LinearLayout.LayoutParams scrollviewparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * uiScale));
			
			scrollviewparam.setMargins(0, 0, 0, 0);
			scrollview.setVerticalScrollBarEnabled(false);// 上下滚动条去除
			// 多加一个线性布局，为的是让‘新浪微博 \ 微信好友 \ 微信朋友圈’向上或下滑动
			
			mainLayout.addView(scrollview, scrollviewparam);// 加进父布局
			LinearLayout linearInScroll = new LinearLayout(
					this);
			linearInScroll.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams linearInScrollparam = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			scrollview.addView(linearInScroll, linearInScrollparam);// 加进父布局
			
			sharebtnsuperLay = new LinearLayout(this);
			sharebtnsuperLay.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams sharebtnsuperLayparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * uiScale));
			linearInScroll.addView(sharebtnsuperLay, sharebtnsuperLayparam);
			// Share button layout
			LinearLayout sharebtnLay = new LinearLayout(this);
			sharebtnLay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams shareLayparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (140 * uiScale));
			sharebtnsuperLay.addView(sharebtnLay, shareLayparam);// 加进一个线性布局
			{
				// Weibo button
				LinearLayout.LayoutParams sharelistParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) (140 * uiScale));
				sharelistParam.weight = 1;
				weiboBtn = new ImageView(this);
				weiboBtn.setImageResource(R.drawable.weibo);
				weiboBtn.setPadding(0, 40, 0, 0);
				sharebtnLay.addView(weiboBtn, sharelistParam);
				weiboBtn.setOnClickListener(this);//设置触摸响应

				// Wechat friend button
				wechatBtn = new ImageView(this);
				wechatBtn.setImageResource(R.drawable.weichat);
				wechatBtn.setPadding(0, 40, 0, 0);
				sharebtnLay.addView(wechatBtn, sharelistParam);
				wechatBtn.setOnClickListener(this);

				// Wechat timeline button
				timelineBtn = new ImageView(this);
				timelineBtn.setImageResource(R.drawable.friends);
				timelineBtn.setPadding(0, 40, 0, 0);
				sharebtnLay.addView(timelineBtn, sharelistParam);// weiboBtn\wechatBtn\timelineBtn 位置三等分
				timelineBtn.setOnClickListener(this);
			}

			// Share button Text layout ====================================
			LinearLayout shareTextlay = new LinearLayout(this);
			shareTextlay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams shareTextlayParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * uiScale));
			sharebtnsuperLay.addView(shareTextlay, shareTextlayParam);
			{
				// The labels use weight 1 like the buttons above them, so each one sits under its
				// own button.
				LinearLayout.LayoutParams shareTextParam = new LinearLayout.LayoutParams(
						100, (int) (60 * uiScale));
				shareTextParam.weight = 1;

				TextView tv_weibo = new TextView(this);
				tv_weibo.setGravity(Gravity.CENTER);
				tv_weibo.setText("新浪微博");
				tv_weibo.setPadding(0, 0, 0, 20);
				tv_weibo.setTextColor(Color.WHITE);
				shareTextlay.addView(tv_weibo, shareTextParam);

				TextView tv_wechat = new TextView(this);
				tv_wechat.setGravity(Gravity.CENTER);
				tv_wechat.setText("微信好友");
				tv_wechat.setPadding(0, 0, 0, 20);
				tv_wechat.setTextColor(Color.WHITE);
				shareTextlay.addView(tv_wechat, shareTextParam);

				TextView tv_timeline = new TextView(this);
				tv_timeline.setGravity(Gravity.CENTER);
				tv_timeline.setText("微信朋友圈");
				tv_timeline.setPadding(0, 0, 0, 20);
				tv_timeline.setTextColor(Color.WHITE);
				
				shareTextlay.addView(tv_timeline, shareTextParam);
			}
			// Share edit layout 
			RelativeLayout viewForEdit = new RelativeLayout(this);
			LinearLayout.LayoutParams viewForEditParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, (int) (200 * uiScale));
			linearInScroll.addView(viewForEdit, viewForEditParam);

			// Share button edit layout
			RelativeLayout.LayoutParams shareeditbtnParamt = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (100 * uiScale));
			shareeditbtnParamt.addRule(RelativeLayout.CENTER_HORIZONTAL);
			shareeditbtnParamt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			// The ImageView has no drawable and acts as the click target; the label that follows
			// reuses the same params, so both fill the same top half of the page.
			addTextBtn = new ImageView(this);
			addTextBtn.setOnClickListener(this);
			viewForEdit.addView(addTextBtn, shareeditbtnParamt);
				
			textbtnAddText = new TextView(this);
			textbtnAddText.setText("发送纯文字");
			textbtnAddText.setTextSize(20f);
			textbtnAddText.setGravity(Gravity.CENTER);
			textbtnAddText.setTextColor(Color.WHITE);
			viewForEdit.addView(textbtnAddText, shareeditbtnParamt);
			
			RelativeLayout.LayoutParams shareeditbtnParamb = 
					new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (100 * uiScale));
			shareeditbtnParamb.addRule(RelativeLayout.CENTER_HORIZONTAL);
			shareeditbtnParamb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			addImageBtn = new ImageView(this);
			addImageBtn.setOnClickListener(this);
			viewForEdit.addView(addImageBtn, shareeditbtnParamb);
			
			textbtnAddImage = new TextView(this);
			textbtnAddImage.setText("分享图片");
			textbtnAddImage.setTextSize(20f);
			textbtnAddImage.setGravity(Gravity.CENTER);
			textbtnAddImage.setTextColor(Color.WHITE);
			viewForEdit.addView(textbtnAddImage, shareeditbtnParamb);

			// button layout
			RelativeLayout viewForAddImage = new RelativeLayout(this);
			LinearLayout.LayoutParams viewForAddImageParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * uiScale));
			linearInScroll.addView(viewForAddImage, viewForAddImageParam);
			{
				// camera button
				addImgByCamera = new ImageView(this);
				addImgByCamera.setOnClickListener(this);
				// The camera and gallery rows reuse the top and bottom params of the choice page,
				// so the two pages have the same layout.
				viewForAddImage.addView(addImgByCamera, shareeditbtnParamt);
				{
					TextView textbtnCamera = new TextView(this);
					textbtnCamera.setText("拍照");
					textbtnCamera.setTextSize(20f);
					textbtnCamera.setGravity(Gravity.CENTER);
					textbtnCamera.setTextColor(Color.WHITE);
					viewForAddImage.addView(textbtnCamera, shareeditbtnParamt);
				}
				// gallery button
				addImgByGallery = new ImageView(this);
				addImgByGallery.setOnClickListener(this);
				viewForAddImage.addView(addImgByGallery, shareeditbtnParamb);
				{
					TextView textbtnGallery = new TextView(this);
					textbtnGallery.setText("从相册选择");
					textbtnGallery.setTextSize(20f);
					textbtnGallery.setGravity(Gravity.CENTER);
					textbtnGallery.setTextColor(Color.WHITE);
					viewForAddImage.addView(textbtnGallery, shareeditbtnParamb);
				}
			}
		}
		// Cancell button
		RelativeLayout bottomLay = new RelativeLayout(this);
		bottomLay.setBackgroundColor(Color.parseColor("#FF0094DE"));
		LinearLayout.LayoutParams bottomLayparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayparam.setMargins(0, 0, 0, 0);
		mainLayout.addView(bottomLay, bottomLayparam);
		{
			// This is the click target behind textbtnCancell. Its label later changes to a send
			// label, and hideShareView then makes the same click send instead of close.
			cancellBtn = new ImageView(this);
			cancellBtn.setScaleType(ScaleType.FIT_XY);
			cancellBtn.setImageResource(R.drawable.empty);
			cancellBtn.setPadding(0, 0, 0, 0);
			RelativeLayout.LayoutParams cancellBtnparam = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (100 * uiScale));
			cancellBtnparam.addRule(RelativeLayout.CENTER_IN_PARENT);
			bottomLay.addView(cancellBtn, cancellBtnparam);
			cancellBtn.setOnClickListener(this);
			
			textbtnCancell = new TextView(this);
			textbtnCancell.setText("取消");//分享到微信朋友圈、发给微信好友、分享到微博
			textbtnCancell.setTextSize(20f);
			textbtnCancell.setGravity(Gravity.CENTER);
			textbtnCancell.setTextColor(Color.WHITE);
			bottomLay.addView(textbtnCancell, cancellBtnparam);
		}
	}

	@Override
	public void onClick(View v) {
		// Every registered click target is an ImageView, so other views fall through with no
		// action.
		if (v instanceof ImageView) {
			if (v == cancellBtn) {
				hideShareView(false);
			} else if (v == weiboBtn) {
				// Sharetype is set only after the client check passes, so a failed check keeps the
				// previous target. ShowEditView does not read Sharetype, so assigning it
				// afterwards is harmless.
				if (RegistWeibo()) {
					ShowEditView(0);
					Sharetype = 0;
				}
			} else if (v == wechatBtn) {
				if (RegistWechat()) {
					ShowEditView(1);
					Sharetype = 1;
				}
			} else if (v == timelineBtn) {
				if (RegistWechat()) {
					ShowEditView(2);
					Sharetype = 2;
				}
			} else if (v == addImageBtn) {
				AddImage();
			} else if (v == addTextBtn) {
				if (Sharetype == 0) {
					JumpToWeibo();
				} else {
					AddText();
				}
			} else if (v == addImgByCamera) {
				AddImageByCamera();
			} else if (v == addImgByGallery) {
				AddImageByGallery();
			}
		}
	}

	/**
	 * Returns true only if the Weibo app is installed, supports the API and passes
	 * checkEnvironment. The result of registerApp is not checked.
	 */
	public boolean RegistWeibo() {
		boolean result = true;
		if (mweiboApi.isWeiboAppInstalled()
				&& mweiboApi.isWeiboAppSupportAPI()) {
			result = true;
			if (mweiboApi.checkEnvironment(true)) {
				mweiboApi.registerApp();
			} else {
				result = false;
			}
		} else {
			Toast.makeText(this, "您未安装微博客户端，或者版本太旧", Toast.LENGTH_LONG)
					.show();
			result = false;
		}
		return result;
	}

	/**
	 * Returns registerApp's own result once the WeChat app is installed and supports the API;
	 * otherwise it shows a toast and returns false.
	 */
	public boolean RegistWechat() {
		boolean result = true;
		if (mweichatApi.isWXAppInstalled()
				&& mweichatApi.isWXAppSupportAPI()) {
			result = mweichatApi.registerApp(Wechatkey);
			//注册到微信
		} else {
			Toast.makeText(this, "您未安装微信客户端，或者版本太旧", Toast.LENGTH_LONG)
					.show();
			result = false;
		}
		return result;
	}

	/**
	 * Moves from the choice page (ScrollDis 1) to the camera/gallery page (ScrollDis 2).
	 */
	public void AddImage() {
		scrollview.smoothScrollBy(0, (int) (200 * uiScale));
		ScrollDis++;
	}

	/**
	 * The width is read before removeAllViews so the editor keeps the row's laid-out width. The
	 * target buttons on page 0 are swapped for an EditText preloaded with showText.
	 */
	public void AddText() {
		int w = sharebtnsuperLay.getWidth();
		sharebtnsuperLay.removeAllViews();
		edittext = new EditText(this);
		edittext.setGravity(Gravity.START);
		edittext.setText(showText);
		edittext.requestFocus();

		LinearLayout.LayoutParams edittextParam = 
				new LinearLayout.LayoutParams(w, (int) (200 * uiScale));
		
		sharebtnsuperLay.addView(edittext, edittextParam);
		
		// Scrolls from the choice page back to page 0, where the editor now sits, so ScrollDis
		// goes from 1 to 0. From then on a non-null edittext makes hideShareView send.
		scrollview.smoothScrollBy(0, -(int) (200 * uiScale));
		ScrollDis--;
		// There is no case 0 because Weibo text never opens the editor; any other value leaves the
		// label unchanged.
		switch (Sharetype) {
		case 1:
			textbtnCancell.setText("发给微信好友");
			break;
		case 2:
			textbtnCancell.setText("分享到微信朋友圈");
			break;
		}
	}

	/**
	 * Needs mounted external storage. It creates DCIM/BWKY and an empty, timestamp-named file and
	 * passes it as EXTRA_OUTPUT, so the camera writes the full image there. The path is kept in
	 * the static capturefile so that onActivityResult can find it even after the activity is
	 * recreated.
	 */
	public void AddImageByCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 激活相机
			Intent captureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/BWKY");
			// 保存的确定路径
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			capturefile = new File(PHOTO_DIR, getPhotoFileName());// 用当前时间给取得的图片命名
			if (!capturefile.exists()) {
				File vDirPath = capturefile.getParentFile();
				vDirPath.mkdirs();
			}
			try {
				capturefile.createNewFile();
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(capturefile));
			} catch (IOException e) {
				e.printStackTrace();
			}
			startActivityForResult(captureIntent, PHOTO_WITH_CAMERA);
		} else {
			Toast.makeText(ShareActivity.this, "没有SD卡", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void AddImageByGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");// 获取图片
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PHOTO_WITH_DATA);// 相册用预定义过的参数PHOTO_WITH_DATA
	}

	/**
	 * Maps Sharetype 0, 1 and 2 to Weibo, a WeChat chat and the WeChat timeline; any other value
	 * sends nothing.
	 */
	public void JumpToClient(int type) {
		switch (type) {
		case 0:
			JumpToWeibo();
			break;
		case 1:
			JumpToWechat(false);
			break;
		case 2:
			JumpToWechat(true);
			break;
		}
	}

	/**
	 * The text is always showText, never the editor's content. An image is attached by path only
	 * when picPath is longer than two characters. If the environment check or the send fails, it
	 * shows a toast and finishes; after a successful send the activity waits for onResponse to
	 * finish it.
	 */
	public void JumpToWeibo() {
		if (mweiboApi.checkEnvironment(true)) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
			TextObject textobject = new TextObject();
			textobject.text = showText;
			weiboMessage.textObject = textobject;
			if (picPath != null && picPath.length() > 2) {
				ImageObject imageobject = new ImageObject();
				imageobject.imagePath = picPath;
				weiboMessage.imageObject = imageobject;
			}// 用上面得到的路径获取图片
			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			boolean result = mweiboApi.sendRequest(request);
			if (!result) {
				Toast.makeText(this, "请更新官方微博客户端！", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		} else {
			Toast.makeText(this, "请更新官方微博客户端！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * hideShareView calls this only when an editor exists or the preview is visible, so edittext
	 * is set whenever the text branch runs. Image mode sends the file at picPath with showText as
	 * title and description. Text mode sends the editor's text. The flag chooses timeline over
	 * chat, and the activity finishes after sending whether or not the send succeeded.
	 */
	public void JumpToWechat(boolean isTimeline) {
		// 下面是我们要发送到微信的消息实例
		WXMediaMessage msg = new WXMediaMessage();// 初始化微信的分享消息

		if (imageviewlay.getVisibility() == View.VISIBLE) {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(picPath);
			msg.mediaObject = imgObj;
			msg.description = showText;
			msg.title = showText;
		} else {
			String sendtext = edittext.getText().toString();
			// Empty text returns before finish, so the user stays in the editor and can type.
			if (sendtext == null || sendtext.length() == 0) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			WXTextObject textObj = new WXTextObject();
			textObj.text = sendtext;
			msg.mediaObject = textObj;
			msg.description = sendtext;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		boolean result = mweichatApi.sendReq(req);
		// 发送失败时去掉缩略图再发送一次
		if (!result) {
			msg.thumbData = null;
			req.message = msg;
			mweichatApi.sendReq(req);
		}
		finish();
	}

	/**
	 * All three types set the same label. The scroll moves from the targets page to the choice
	 * page, taking ScrollDis from 0 to 1.
	 */
	public void ShowEditView(int type) {
		switch (type) {
		case 0:
			textbtnAddText.setText("只发送文字");
			break;
		case 1:
			textbtnAddText.setText("只发送文字");
			break;
		case 2:
			textbtnAddText.setText("只发送文字");
			break;
		}
		scrollview.smoothScrollBy(0, (int) (200 * uiScale));
		ScrollDis++;
	}

	/**
	 * Handles the bottom button. Before any editor or preview exists, only ScrollDis 2 steps back
	 * a page and every other position closes. For example: pick WeChat (1), tap image (2), tap
	 * cancel (back to 1), tap cancel again (finish). ifForce skips the step back. Once editing has
	 * started, the same click sends to Sharetype's client.
	 */
	public void hideShareView(boolean ifForce) {
		if (edittext == null && imageviewlay.getVisibility() != View.VISIBLE) {
			// 未进入编辑时：滚到第二页则退回一页，否则关闭
			if (ifForce || ScrollDis != 2) {
				finish();
			} else {
				scrollview.smoothScrollBy(0, -(int) (200 * uiScale));
				ScrollDis--;
			}
		} else {
			JumpToClient(Sharetype);
		}
	}

	/**
	 * The camera case reads the path from the static capturefile. The gallery case takes file:
	 * Uris directly and resolves content: Uris through the DATA column. Any other scheme leaves
	 * pic null, so the panel does not change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Bitmap pic = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_WITH_CAMERA:
				picPath = capturefile.getAbsolutePath();
				File file = new File(picPath);
				pic = decodeFile(file);
				imageview.setImageBitmap(pic);
				break;
			// 相册
			case PHOTO_WITH_DATA:
				// 从数据拿到相片地址
				Uri uri = data.getData();
				String scheme = uri.getScheme();
				if (scheme.equalsIgnoreCase("file")) {
					picPath = uri.getPath();
					System.out.println(picPath);
					file = new File(picPath);
					pic = decodeFile(file);
					imageview.setImageBitmap(pic);
				} else if (scheme.equalsIgnoreCase("content")) {
					// Uses the data column of the first row as the file path.
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					cursor.moveToFirst();
					picPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					file = new File(picPath);
					pic = decodeFile(file);
					imageview.setImageBitmap(pic);
				}
				break;
			}
			// pic is null when decoding failed, in which case rotaingImageView has already shown a
			// toast and the scroll panel stays as it was. On success the panel gives way to the
			// preview and the bottom label names the chosen target.
			if (pic != null) {
				scrollview.setVisibility(View.GONE);
				switch (Sharetype) {
				case 0:
					textbtnCancell.setText("分享到微博");
					break;
				case 1:
					textbtnCancell.setText("发给微信好友");
					break;
				case 2:
					textbtnCancell.setText("分享到微信朋友圈");
					break;
				}
				cancellBtn.requestFocus();
				imageviewlay.setVisibility(View.VISIBLE);
			}
		} else {
			// Any result other than OK deletes a leftover capture file, including a cancelled
			// gallery pick.
			if(capturefile!=null){
				if (capturefile.exists()) {
					capturefile.delete();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The name has one-second resolution, so two captures in the same second share a file name;
	 * createNewFile leaves an existing file in place.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'CantonTower'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Maps EXIF orientation to 0, 90, 180 or 270. Any other tag value, flips included, and any
	 * read error give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The rotation is read from picPath, not from imageFile, so each caller sets picPath to this
	 * file first. The first pass reads bounds only. scale is the power of two nearest, on a log
	 * scale, to the larger side divided by 200. For 4000x3000: log(200/4000)/log(0.5) is about
	 * 4.32, which rounds to 4, so scale is 16 and inSampleSize is (int)(1.5*16), or 24.
	 * BitmapFactory rounds that down to 16, which gives about 250x188.
	 */
	private Bitmap decodeFile(File imageFile) {
		int degree = readPictureDegree(picPath);
		// 文件存储的图片转换bitmap
		Bitmap resultBitmap = null;
		try {
			// 解码大文件的bitmap
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(imageFile);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			// 将图片缩小为分辨率约为200*200
			int scale = 1;
			// Images no larger than 200 on both sides keep scale 1, and (int)(1.5f*1) leaves them
			// at full size.
			if (o.outHeight > 200 || o.outWidth > 200) {
				// 计算压缩的比率
				scale = (int) Math
						.pow(2.0, (int) Math.round(Math.log(200
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}
			// 解码
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = (int) (1.5f * scale);//此处可获得不同缩放比
			FileInputStream stream2 = new FileInputStream(imageFile);
			resultBitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotaingImageView(degree, resultBitmap);
	}

	/**
	 * A null bitmap shows a toast and returns null, which tells onActivityResult to keep the
	 * panel. Otherwise the bitmap is copied through a rotation matrix with filtering, and the
	 * result is also kept in thumb.
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(this, "无效图片！", Toast.LENGTH_SHORT).show();
			return null;
		}
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		thumb = resizedBitmap;
		return resizedBitmap;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the Weibo client returns to the running activity, handleWeiboResponse passes the
		// result to onResponse.
		mweiboApi.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0 and 2 show a toast; every response, including any other code, finishes the
		// activity.
		switch (baseResp.errCode) {
		case 0: // success
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 2: // failure
			Toast.makeText(this, "分享失败，请检查网络和微博帐户", Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("sharelog", "destory");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("sharelog", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		String tmp= savedInstanceState.getString("capturefilepath");
		if(tmp!=null){
			// The camera may still write to this file, so it is taken back, not deleted.
			capturefile = new File(tmp);
		}
		// Only Sharetype and the capture path come back; views, ScrollDis, edittext and picPath
		// are rebuilt from scratch by onCreate.
		Sharetype = savedInstanceState.getInt("sharetype");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("sharelog", "onSaveInstanceState");
		// The path is saved only if the file exists. onRestoreInstanceState takes it back.
		if(capturefile!=null){
			if (capturefile.exists()) {
				outState.putString("capturefilepath", capturefile.getAbsolutePath());
			}
		}
		// Saving Sharetype lets a recreated activity label and send to the target chosen before
		// the camera opened.
		outState.putInt("sharetype", Sharetype);
		super.onSaveInstanceState(outState);
	}
	
	
}
