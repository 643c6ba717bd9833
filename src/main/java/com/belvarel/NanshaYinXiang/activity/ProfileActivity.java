/*
 * Shows and edits the signed-in user's profile, which is read from AppHandler, and saves changes
 * in two stages. Tapping the avatar opens the gallery and then the system crop screen, and the
 * cropped bitmap is kept in headerBitmap. Tapping the header action button uploads that bitmap
 * through FileUploader only if a new one was picked, and then sends the profile update. The upload
 * callback and the update thread both post Messages to mHandler, which shows toasts and refreshes
 * the screen on the UI thread. The fields on screen are copied into the shared user object just
 * before the update request is sent.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.finals.UrlFinals;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseResponse;
import com.belvarel.NanshaYinXiang.model.RequestProfile;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.provider.FileUploader;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.provider.JsonProvider;
import com.belvarel.NanshaYinXiang.view.CircleImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileActivity extends ActivityBase {
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult: the gallery pick
	 * comes first and then the crop.
	 */
	private static final int SELECT_PHOTO = 1;// 本地相册图片
	private static final int CROP_PHOTO = 2;// 裁减图片
	
	private CircleImageView mHeaderView;
	private TextView mUserName, mUserRank;
	private ImageView mUserGender;
	private TextView mProfileName, mProfileRank, mProfileAccount, mProfilePhone, mProfileEmail;
	private CheckBox mProfileMale, mProfileFemale;
	private TextView curTextView;
	private Button mInputCommit;
	private Bitmap headerBitmap;
	private EditText mInputContent;
	/**
	 * Message.what codes that only mHandler reads; they are separate from the request codes even
	 * though the values overlap.
	 */
	private final int WHAT_UPDATE = 1;// handler标识1：加载完成
	private final int WHAT_FAILED = 2;// handler标识2：服务出错
	private final int WHAT_ERROR = 3;// handler标识3：网络出错
	private final int WHAT_PHOTO_UPLOAD = 4;
	private final int WHAT_PHOTO_ERROR = 5;
	/**
	 * Set only when a crop succeeds and cleared only after a successful profile update, so
	 * uploadHeader skips the avatar upload unless a new image is waiting.
	 */
	private Boolean isChangeHeader = false;
	
	private FileUploader uploader;
	private UserModel user;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				// The picked image's Uri goes straight into the crop step, so a pick alone never
				// changes the avatar.
				cropPhoto(data.getData());
			}
			break;
		case CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// The crop intent asks for return-data, so the cropped image comes back in the
				// "data" extra rather than as a file.
				headerBitmap = (Bitmap) extras.get("data");
				mHeaderView.setImageBitmap(headerBitmap);
				isChangeHeader = true;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_profile_layout);
        super.init();
        setHeader(); 
        
        mHeaderView = (CircleImageView)findViewById(R.id.user_header_photo);
		mUserName = (TextView)findViewById(R.id.user_tv_name);
		mUserGender = (ImageView)findViewById(R.id.user_iv_gender);
		mUserRank = (TextView)findViewById(R.id.user_tv_rank);
		mProfileName = (TextView)findViewById(R.id.profile_tv_name);
		mProfileMale = (CheckBox)findViewById(R.id.profile_cb_male);
		mProfileFemale = (CheckBox)findViewById(R.id.profile_cb_female);
		mProfileRank = (TextView)findViewById(R.id.profile_tv_rank);
		mProfileAccount = (TextView)findViewById(R.id.profile_tv_account);
		mProfilePhone = (TextView)findViewById(R.id.profile_tv_phone);
		mProfileEmail = (TextView)findViewById(R.id.profile_tv_email);
        mInputCommit = (Button)findViewById(R.id.input_btn_commit);        
        mInputContent = (EditText)findViewById(R.id.input_edt_content);
                
        mProfileName.setOnClickListener(mTextClickListener);
        mProfilePhone.setOnClickListener(mTextClickListener);
        mHeaderDo.setOnClickListener(mBtnClickListener);
        mInputCommit.setOnClickListener(mBtnClickListener);
        mProfileMale.setOnCheckedChangeListener(mMaleCheckedChangeListener);
        mProfileFemale.setOnCheckedChangeListener(mFemaleCheckedChangeListener);
        mHeaderView.setOnClickListener(mBtnClickListener);
       
		// The emoji filter runs before the 16-character length limit.
		mInputContent.setFilters(new InputFilter[] { emojiFilter,
				new InputFilter.LengthFilter(16) });
		
		uploader = FileUploader.getInstance();
		uploader.setOnUploadProcessListener(mOnUploadProcessListener);
		// Passes a 240 by 240 requested size to the shared uploader before any upload starts.
		uploader.setReqWidth(240);
		uploader.setReqHeight(240);

		setFetcher();
		// true loads the avatar from the user's URL, which is done only on the first fill.
		setView(true);
		checkNetwork();
	}

	private void setHeader() {
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.profile_title_str);
		mHeaderBack.setVisibility(View.VISIBLE);
		mHeaderDo.setVisibility(View.VISIBLE);
	}

	private void setFetcher() {

	}

	private void setView(Boolean isFirst) {
		user = AppHandler.getInstance().getUserInfo();
		// An empty or missing nickname is shown as the placeholder string.
		if (user.getNick() == null || user.getNick().equals("")) {
			String nickStr = getResources().getString(
					R.string.profile_user_nick_str);
			mUserName.setText(nickStr);
			// 提示文字不是昵称，不随资料保存
			mProfileName.setHint(nickStr);
		} else {
			mUserName.setText(user.getNick());
			mProfileName.setText(user.getNick());
		}
		// The gender flag is true for male; both the icon and the checkboxes follow it.
		mUserGender.setImageResource(user.getGender() ? R.drawable.male_iv_flag
				: R.drawable.female_iv_flag);
		// The level is formatted into the summary line, so level 3 gives "LV：3".
		mUserRank.setText(String.format("LV：%1$s", user.getLevel()));
		if (user.getGender()) {
			mProfileMale.setChecked(true);
			mProfileFemale.setChecked(false);
		}else {
			mProfileMale.setChecked(false);
			mProfileFemale.setChecked(true);
		}
		mProfileRank.setText(String.valueOf(user.getLevel()));
		mProfileAccount.setText(user.getName());
		mProfilePhone.setText(user.getPhone());
		mProfileEmail.setText(user.getEmail());
		// Later refreshes after a save pass false, so a freshly cropped bitmap already on screen
		// is not replaced by the stored URL's image.
		if(isFirst){
			ImageProvider.Loader.displayImage(user.getUrl(), mHeaderView, ImageProvider.HeaderOptions);
		}
	}

	View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_header_btn_do:
				uploadHeader();
				break;
			case R.id.input_btn_commit:
				// Copies the typed text into whichever field (name or phone) was tapped last; with
				// no field tapped, nothing happens.
				if (curTextView != null)
					curTextView.setText(mInputContent.getText().toString());
				break;
			case R.id.user_header_photo:
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, SELECT_PHOTO);
			default:
				break;
			}
		}
	};
	
	View.OnClickListener mTextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Remembers the target field for the commit button and shows its current text as the
			// input hint.
			curTextView = (TextView) v;
			mInputContent.setHint(curTextView.getText());
		}
	};
	
	CompoundButton.OnCheckedChangeListener mMaleCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps the two boxes exclusive: checking male unchecks female, whose listener then
			// sets male to true again. Because male is already true, no further change event
			// fires, so the chain stops.
			mProfileFemale.setChecked(!isChecked);
		}
	};
	CompoundButton.OnCheckedChangeListener mFemaleCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mProfileMale.setChecked(!isChecked);
		}
	};
	
	public void cropPhoto(Uri uri) {
		// The crop is square (1:1) at 150 by 150 pixels, and the result comes back as CROP_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PHOTO);
	}

	private void updateProfiles() {
		if (checkNetwork()) {
			// The shared user object is changed before the request is sent, so these values stay
			// in it even if the update then fails.
			user.setGender(mProfileMale.isChecked());
			user.setNick(mProfileName.getText().toString());
			user.setPhone(mProfilePhone.getText().toString());
			user.setEmail(mProfileEmail.getText().toString());
			new Thread() {
				public void run() {
					// The network call runs off the UI thread, and only the resulting Message
					// reaches the handler.
					mHandler.sendMessage(commitProfiles());
				}
			}.start();
		}
	}

	private void uploadHeader() {
		// The save stops with a toast if the nickname field is empty or only whitespace.
		if(isBlank(mProfileName.getText().toString()))
			showToast("昵称不能为空", Toast.LENGTH_SHORT);
		else if(checkNetwork()){
			if(isChangeHeader && headerBitmap != null){
				// Uploads the avatar first; the profile update happens later, from
				// updateHeaderResult, only after the server accepts the image.
				uploader.uploadFile(headerBitmap, "avatar", UrlFinals.UPLOAD_HEADER_PHOTO_URL, 
						null, AppHandler.getInstance().getSessionValue());	
			}else{
				updateProfiles();
			}	
		}
	}	
	
	// 上传进度监听
	FileUploader.OnUploadProcessListener mOnUploadProcessListener = new FileUploader.OnUploadProcessListener() {
		@Override
		public void onUploadDone(int responseCode, String message, Object obj) {
			Message msg = new Message();
			if(responseCode == FileUploader.UPLOAD_SUCCESS_CODE){
				try {
					BaseResponse resPhoto = JsonProvider.parseJson(message, BaseResponse.class);
					msg.what = WHAT_PHOTO_UPLOAD;
					msg.obj = resPhoto;
				} catch (Exception e) {
					msg.what = WHAT_PHOTO_ERROR;
				}
			}else{
				msg.what = WHAT_PHOTO_ERROR;
			}
			mHandler.sendMessage(msg);
		}
		@Override
		public void initUpload(int fileSize) {

		}
		@Override
		public void onUploadProcess(int uploadSize) {

		}
	};
	
	/**
	 * Runs on the worker thread and returns the Message instead of sending it. AppException maps
	 * to WHAT_FAILED and any other exception maps to WHAT_ERROR, each with the exception as obj.
	 */
	private Message commitProfiles() {
		Message msg = new Message();
		try {
			RequestProfile reqSet = new RequestProfile();
			reqSet.setUser(user);
			Boolean done = AppHandler.getInstance().updateProfile(reqSet);
			msg.what = WHAT_UPDATE;
			msg.obj = done;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = WHAT_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	/**
	 * Runs on the thread that created the activity, so the views can be touched here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_UPDATE:
				updateResult((Boolean) msg.obj);
				break;
			case WHAT_FAILED:
				showToast(getResources().getString(R.string.profile_update_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_ERROR:
				showToast(getResources().getString(R.string.profile_update_error_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_PHOTO_UPLOAD:
				updateHeaderResult((BaseResponse)msg.obj);
				break;
			case WHAT_PHOTO_ERROR:
				showToast(getResources().getString(R.string.profile_update_header_error_tip), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	private void updateResult(Boolean isDone) {
		// On success the screen is refilled from the updated user and the pending-avatar flag is
		// cleared; a false result shows the error tip.
		if (isDone) {
			showToast(getResources().getString(R.string.profile_update_success_tip), Toast.LENGTH_SHORT);
			setView(false);
			isChangeHeader = false;
		} else {
			showToast(getResources().getString(R.string.profile_update_error_tip), Toast.LENGTH_SHORT);
		}
	}
	
	private void updateHeaderResult(BaseResponse resPhoto){
		// Only an accepted avatar upload goes on to the profile update.
		if (resPhoto.isDone()) {
			updateProfiles();
		} else {
			showToast(getResources().getString(R.string.profile_update_header_error_tip), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Treats null, "" and whitespace-only text as blank, so "  " is blank and " a" is not.
	 */
	private Boolean isBlank(String str) {
		Boolean isBlank = false;
		if (str != null && str.length() > 0) {
			int len = str.trim().length();
			isBlank = (len == 0);
		} else {
			isBlank = true;
		}
		return isBlank;
	}
}
