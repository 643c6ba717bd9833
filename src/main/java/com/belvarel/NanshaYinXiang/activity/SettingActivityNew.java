/*
 * Settings screen that shows the signed-in user's nick, email, gender, avatar and message-remind
 * switch, all read from AppHandler's stored user. Row taps open other screens, or start the avatar
 * chain: gallery pick, then crop, then upload, then a profile commit. Nick and gender edits are
 * copied into `user` and sent by commitProfiles on a worker thread. Every server outcome returns
 * as a Message to mHandler, which shows a toast and reloads the views through setUserInfo. `user`
 * is shared between the main thread and those worker threads.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * @Description 系统设置页--新版
 */
public class SettingActivityNew extends ActivityBase {

    // 頭像圖片
    private ImageView  mUserHeaderImage;
    private TextView   mUserNickTV, mUserEmailTV;
    private CheckBox   mUserSexMale, mUserSexFemale, mMesgRemind;
    private RelativeLayout mUserHeader, mUserNick, mShieldSetting, mAboutUs, mComment, mCheckUpdate;
    private Button     mLogout;
    private UserModel  user;

    /**
     * Message.what codes routed by mHandler; they reuse values like SELECT_PHOTO but live in a
     * separate channel from the activity request codes.
     */
    private final int WHAT_LOGOUT         = 1;
    private final int WHAT_LOGOUT_ERROR   = 2;
    private final int WHAT_UPDATE         = 3;
    private final int WHAT_UPDATE_FAILED  = 4;
    private final int WHAT_UPDATE_ERROR   = 5;
    private final int WHAT_PHOTO_UPLOAD   = 6;
    private final int WHAT_PHOTO_ERROR    = 7;
    /**
     * Taken from FileUploader.getInstance(); init installs this activity's listener and a 240 by
     * 240 size on it before any upload can start.
     */
    private FileUploader uploader;

    @Override
    protected void init() {
        // The layout is set before super.init() and setHeader() runs after it, because setHeader
        // uses the header fields inherited from ActivityBase.
        setContentView(R.layout.activity_setting_layout_new);
        super.init();
        setHeader();

        mUserHeader = (RelativeLayout)findViewById(R.id.setting_user_header);
        mUserHeaderImage = (ImageView)findViewById(R.id.setting_user_header_img);
        mUserNick = (RelativeLayout)findViewById(R.id.setting_user_nick);
        mUserNickTV = (TextView)findViewById(R.id.setting_nick_tv);
        mUserEmailTV = (TextView)findViewById(R.id.setting_email_tv);
        mUserSexMale = (CheckBox)findViewById(R.id.setting_cb_male);
        mUserSexFemale = (CheckBox)findViewById(R.id.setting_cb_female);
        mMesgRemind = (CheckBox)findViewById(R.id.setting_cb_msg_remind);
        mShieldSetting = (RelativeLayout) findViewById(R.id.setting_rlyt_shield);
        mAboutUs = (RelativeLayout) findViewById(R.id.setting_rlyt_about);
        mComment = (RelativeLayout) findViewById(R.id.setting_rlyt_comment);
        mCheckUpdate = (RelativeLayout) findViewById(R.id.setting_rlyt_check_update);
        mLogout = (Button) findViewById(R.id.setting_btn_logout);

        // Runs before any listener is attached, so the initial setChecked calls here fire no
        // callback and send no profile update.
        setUserInfo(true);

        mUserHeader.setOnClickListener(mClickListener);
        mUserHeaderImage.setOnClickListener(mClickListener);
        mUserNick.setOnClickListener(mClickListener);
        mShieldSetting.setOnClickListener(mClickListener);
        mAboutUs.setOnClickListener(mClickListener);
        mComment.setOnClickListener(mClickListener);
        mCheckUpdate.setOnClickListener(mClickListener);
        mLogout.setOnClickListener(mClickListener);

        mUserSexMale.setOnCheckedChangeListener(mCheckListener);
        mUserSexFemale.setOnCheckedChangeListener(mCheckListener);
        mMesgRemind.setOnCheckedChangeListener(mCheckListener);
        uploader = FileUploader.getInstance();
        uploader.setOnUploadProcessListener(mOnUploadProcessListener);
        uploader.setReqWidth(240);
        uploader.setReqHeight(240);
    }

    /**
     * Reassigns `user` from AppHandler and redraws every field from it; isFirst true also reloads
     * the avatar from its URL, while false keeps whatever bitmap is on screen, such as a freshly
     * cropped one. Once the listeners are attached, a call that flips the female box fires
     * mCheckListener again.
     */
    private void setUserInfo(Boolean isFirst) {
        user = AppHandler.getInstance().getUserInfo();
        // A null or empty nick leaves the text empty and shows only the hint.
        if (user.getNick() != null && !user.getNick().equals("")) {
            mUserNickTV.setText(user.getNick());
        } else {
            String nickStr = getResources().getString(R.string.profile_user_nick_str);
            // 提示文字不是昵称，不随资料保存
            mUserNickTV.setHint(nickStr);
        }

        // A null email is shown as an empty string rather than passed to setText.
        String Email = user.getEmail();
        if (Email == null) {
            Email = "";
        }
        mUserEmailTV.setText(Email);

        // getGender() true means male; the two boxes are always set to opposite states.
        if (user.getGender()) {
            mUserSexMale.setChecked(true);
            mUserSexFemale.setChecked(false);
        } else {
            mUserSexMale.setChecked(false);
            mUserSexFemale.setChecked(true);
        }

        // 只在初始化时显示图片
        if (isFirst) {
            ImageProvider.Loader.displayImage(user.getUrl(), mUserHeaderImage, ImageProvider.HeaderOptions);
        }
        // If this changes the box, mCheckListener writes the same value back to AppHandler.
        mMesgRemind.setChecked(AppHandler.getInstance().getOpenMessageRemind());
    }

    /**
     * Dispatches on the clicked view's id; only listed ids react.
     */
    View.OnClickListener  mClickListener    = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.setting_rlyt_shield:
                    Intent intentShield = new Intent();
                    intentShield.setClass(SettingActivityNew.this, ShieldActivity.class);
                    startActivity(intentShield);
                    break;
                case R.id.setting_rlyt_about:
                    Intent intentAbout = new Intent();
                    intentAbout.setClass(SettingActivityNew.this, AboutActivity.class);
                    startActivity(intentAbout);
                    break;
                case R.id.setting_btn_logout:
                    // 登出
                    AppHandler.getInstance().clearLogInfo();
                    Intent intentLogout = new Intent();
                    intentLogout.putExtra("loginTo", 3);
                    intentLogout.setClass(SettingActivityNew.this, LoginActivity.class);
                    startActivity(intentLogout);
                    finish();
                    break;
                case R.id.setting_user_header:
                     // The picked image URI arrives in onActivityResult under SELECT_PHOTO.
                     Intent intentPicture = new Intent(Intent.ACTION_PICK, null);
                     intentPicture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                     startActivityForResult(intentPicture, SELECT_PHOTO);
                    break;
                case R.id.setting_user_header_img:
                    Intent intent = new Intent(SettingActivityNew.this, ZoomImageActivity.class);
                    intent.putExtra("fromSettingActivity", true);
                    startActivity(intent);
                    break;
                case R.id.setting_user_nick:
                    Intent intentChangeNick = new Intent(SettingActivityNew.this, ChangeNickActivity.class);
                    // The current nick goes out under "userName", and the edited nick comes back
                    // under the same key.
                    intentChangeNick.putExtra("userName", user.getNick());
                    startActivityForResult(intentChangeNick, CHANGE_NICK);
                    break;
                default:
                    break;
            }
        }
    };
 // 选择照片
    private static final int SELECT_PHOTO = 1;
 // 截切照片
    private static final int CROP_PHOTO   = 2;

 // 修改昵称
    private static final int CHANGE_NICK   = 3;

    /**
     * Each request code is handled only when resultCode is RESULT_OK; canceled picks, crops or
     * nick edits change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode){
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The pick result feeds straight into the crop step, whose result comes back
                    // as CROP_PHOTO.
                    cropPhoto(uri);
                }
                break;
            case CHANGE_NICK:
                if (resultCode == RESULT_OK) {
                    // The text is set before updateProfiles because updateProfiles reads the nick
                    // from this TextView, not from the Intent.
                    mUserNickTV.setText(data.getCharSequenceExtra("userName"));
                    updateProfiles();
                }
                break;
            case CROP_PHOTO:

                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The cropped bitmap sits inline under "data" because cropPhoto asked for
                    // return-data.
                    headerBitmap = (Bitmap) bundle.get("data");
                    // 旧头像若仍在加载，不再覆盖新头像
                    ImageProvider.Loader.cancelDisplayTask(mUserHeaderImage);
                    mUserHeaderImage.setImageBitmap(headerBitmap);
                    isChangeHeader = true;
                    // The new bitmap is already on screen; if the upload fails, the handler calls
                    // setUserInfo(true), which reloads the server avatar over it.
                    uploadHeader();
                }
                break;
            default :
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the two gender boxes exclusive and commits only from the female branch. Example:
     * tapping male to checked sets female unchecked; the female callback then sets male to true,
     * which is unchanged and fires nothing, and calls updateProfiles once.
     */
    CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch(buttonView.getId()) {
            case R.id.setting_cb_female:
                mUserSexMale.setChecked(! isChecked);
                updateProfiles();
                break;
            case R.id.setting_cb_male:
                mUserSexFemale.setChecked(! isChecked);
                break;
            case R.id.setting_cb_msg_remind:
                // Stored only through AppHandler; no server request is made for this switch.
                AppHandler.getInstance().setOpenMessageRemind(isChecked);
                break;
            default:break;
            }
        }
    };

    private void setHeader() {
        // header部分
        mHeaderTitle.setVisibility(View.VISIBLE);
        mHeaderTitle.setText(R.string.setting_title_str);
        mHeaderBack.setVisibility(View.VISIBLE);
        mHeaderDo.setVisibility(View.INVISIBLE);
    }

    private Bitmap headerBitmap;
    private Boolean isChangeHeader = true;

    /**
     * Asks a crop activity for a 1:1 crop scaled to 150 by 150 pixels and returned inline in the
     * result Intent.
     */
    public void cropPhoto(Uri uri) {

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

    /**
     * Does nothing when checkNetwork() fails. Otherwise it copies gender from the male box and the
     * nick from the TextView into the shared `user`. An empty nick field with only the hint
     * becomes an empty nick.
     */
    private void updateProfiles() {

        if (checkNetwork()) {
            user.setGender(mUserSexMale.isChecked());
            user.setNick(mUserNickTV.getText().toString());

            // A new thread per call; calls in quick succession run concurrently with no ordering
            // between their results.
            new Thread(){
                public void run() {
                    mHandler.sendMessage(commitProfiles());
                };
            }.start();
        }
    }

    /**
     * Skipped without network or without a cropped bitmap. The file goes under field name "avatar"
     * with the session value, and its outcome reaches mOnUploadProcessListener.
     */
    private void uploadHeader() {

        if (checkNetwork() && headerBitmap != null) {
            uploader.uploadFile(headerBitmap, "avatar",
                    UrlFinals.UPLOAD_HEADER_PHOTO_URL,
                     null, AppHandler.getInstance().getSessionValue());
        }
    }

    /**
     * Runs on the worker thread and never throws. Success maps to WHAT_UPDATE with the server's
     * Boolean, AppException maps to WHAT_UPDATE_FAILED, and any other exception maps to
     * WHAT_UPDATE_ERROR; the last two carry the exception in obj.
     */
    private Message commitProfiles() {
        Message msg = new Message();
        try {
            RequestProfile reqSet = new RequestProfile();
            reqSet.setUser(user);
            Boolean done = AppHandler.getInstance().updateProfile(reqSet);
            msg.what = WHAT_UPDATE;
            msg.obj  = done;
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = WHAT_UPDATE_FAILED;
            msg.obj  = e;
        } catch (Exception e) {
            msg.what = WHAT_UPDATE_ERROR;
            msg.obj  = e;
        }
        return msg;
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views posted from any worker.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_UPDATE:
                updateResult((Boolean)msg.obj);
                break;
            case WHAT_UPDATE_FAILED:
                showToast(getResources().getString(R.string.profile_update_failed_tip), Toast.LENGTH_SHORT);
                setUserInfo(false);
                break;
            case WHAT_UPDATE_ERROR:
                showToast(getResources().getString(R.string.profile_update_error_tip), Toast.LENGTH_SHORT);
                setUserInfo(false);
                break;
            case WHAT_PHOTO_UPLOAD:
                updateHeaderResult((BaseResponse)msg.obj);
                break;
            case WHAT_PHOTO_ERROR:
                showToast(getResources().getString(R.string.profile_update_header_error_tip), Toast.LENGTH_SHORT);
                // true reloads the avatar URL, replacing the cropped bitmap shown after the failed
                // upload.
                setUserInfo(true);
                break;
            default: break;
            }
        }
    };

    /**
     * On success, only the text fields are refreshed; on failure, the avatar is reloaded as well.
     */
    private void updateResult(Boolean isDone) {
        if (isDone) {
            showToast(getResources().getString(R.string.profile_update_success_tip), Toast.LENGTH_SHORT);
            setUserInfo(false);
        } else {
            showToast(getResources().getString(R.string.profile_update_error_tip), Toast.LENGTH_SHORT);
            setUserInfo(true);
        }
    }

    /**
     * A successful upload is followed by a profile commit, whose toast then comes from
     * updateResult.
     */
    private void updateHeaderResult(BaseResponse resPhoto) {
        if (resPhoto.isDone()) {
            updateProfiles();
        } else {
            showToast(getResources().getString(R.string.profile_update_header_error_tip), Toast.LENGTH_SHORT);
            setUserInfo(true);
        }
    }

    /**
     * 头像上传回调
     */
    FileUploader.OnUploadProcessListener mOnUploadProcessListener = new FileUploader.OnUploadProcessListener() {

        @Override
        public void onUploadProcess(int uploadSize) {
        }

        // A non-success code or unparsable JSON both become WHAT_PHOTO_ERROR with no obj. Every
        // outcome is posted to mHandler so view work stays on the main thread.
        @Override
        public void onUploadDone(int responseCode, String message, Object obj) {
            Message msg = new Message();
            if (responseCode == FileUploader.UPLOAD_SUCCESS_CODE) {
                try {
                    BaseResponse resPhoto = JsonProvider.parseJson(message, BaseResponse.class);
                    msg.what = WHAT_PHOTO_UPLOAD;
                    msg.obj  = resPhoto;
                } catch (Exception e) {
                    msg.what = WHAT_PHOTO_ERROR;
                }
            } else {
                msg.what = WHAT_PHOTO_ERROR;
            }
            mHandler.sendMessage(msg);
        }

        @Override
        public void initUpload(int fileSize) {
        }
    };
}
