/*
 * Settings screen with a message-reminder toggle that is saved through AppHandler, links to the
 * about and shield screens, and a logout button. Logout clears the stored login data locally,
 * opens LoginActivity with loginTo set to 3, and closes this screen. A separate path runs a logout
 * request on a worker thread and reports its result through mHandler as a toast.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;

public class SettingActivity extends ActivityBase {
	private CheckBox mRemind;
	private RelativeLayout mAbout, mComment, mShield;
	private Button mLogout;
	private final int WHAT_LOGOUT = 1;
	private final int WHAT_ERROR = 2;

	@Override
	protected void init() {
		setContentView(R.layout.activity_setting_layout);
		super.init();
		setHeader();

		mRemind = (CheckBox) findViewById(R.id.setting_cb_remind);
		mAbout = (RelativeLayout) findViewById(R.id.setting_rlyt_about);
		mComment = (RelativeLayout) findViewById(R.id.setting_rlyt_comment);
		mShield = (RelativeLayout) findViewById(R.id.setting_rlyt_shield);
		mLogout = (Button) findViewById(R.id.setting_btn_logout);
		mAbout.setOnClickListener(mOnClickListener);
		mComment.setOnClickListener(mOnClickListener);
		mShield.setOnClickListener(mOnClickListener);
		mLogout.setOnClickListener(mOnClickListener);
		// The saved value is applied before the listener is attached, so setting it here does not
		// write it back.
		mRemind.setChecked(AppHandler.getInstance().getOpenMessageRemind());
		
		mRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppHandler.getInstance().setOpenMessageRemind(isChecked);				
			}
		});
	}

	private void setHeader() {
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.setting_title_str);
		mHeaderBack.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the action button's space in the header while hiding it.
		mHeaderDo.setVisibility(View.INVISIBLE);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_rlyt_about:
				Intent intentAbout = new Intent();
				intentAbout.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intentAbout);
				break;
			case R.id.setting_rlyt_shield:
				Intent intentShield = new Intent();
				intentShield.setClass(SettingActivity.this, ShieldActivity.class);
				startActivity(intentShield);
				break;
			case R.id.setting_btn_logout:
				 // Clears the stored login before LoginActivity starts, and finish() removes this
				 // screen from the back stack.
				 AppHandler.getInstance().clearLogInfo();
				 Intent intent = new Intent();
				 intent.putExtra("loginTo", 3);
				 intent.setClass(SettingActivity.this, LoginActivity.class);
				 startActivity(intent);
				 finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the server logout off the UI thread and passes the resulting Message to mHandler.
	 */
	private void logoutRequest() {
		new Thread() {
			public void run() {
				mHandler.sendMessage(sendLogout());
			}
		}.start();
	}

	/**
	 * A true or false reply becomes WHAT_LOGOUT, while an AppException becomes WHAT_ERROR with the
	 * exception attached.
	 */
	private Message sendLogout() {
		Message msg = new Message();
		try {
			Boolean done = AppHandler.getInstance().requestLogout();
			msg.what = WHAT_LOGOUT;
			msg.obj = done;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOGOUT:
				Boolean isDone = (Boolean) msg.obj;
				// A true reply shows the success toast and false shows the failure toast.
				showToast(isDone ? "操作成功" : "操作失败", Toast.LENGTH_SHORT);
				break;
			case WHAT_ERROR:
				showToast("网络操作出错", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
}
