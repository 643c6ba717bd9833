/*
 * Base Activity that wires up a shared header and footer, watches network connectivity and gates
 * toasts on whether the screen is in the foreground. onCreate looks up the common header and
 * footer views by id, attaches the back and network-banner click handlers, and registers a
 * broadcast receiver for connectivity changes, which onDestroy unregisters. onResume and onPause
 * switch the isActive flag and report page statistics. changeView shows or hides the network
 * banner, and tapping that banner opens the system network settings.
 */
package com.belvarel.NanshaYinXiang.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.handler.ConnectionChangeReceiver;
import com.belvarel.NanshaYinXiang.provider.NetworkHelper;
import com.umeng.analytics.MobclickAgent;

public class ActivityBase extends Activity {
	/**
	 * 头部
	 */
	protected TextView mHeaderTitle;
	protected ImageView mHeaderImg;
	protected EditText mHeaderEdtTitle;
	protected LinearLayout mHeaderImgTitle;
	protected Button mHeaderBack;
	protected Button mHeaderDo;
	protected Button mHeaderEnsure;
	protected Button mHeaderLeftImg;
	protected Button mHeaderRightImg;
	protected Button mHeaderRightTxt;
	// 网络监听
	protected RelativeLayout mHeaderNetwork;
	/**
	 * 尾部
	 */
	protected LinearLayout mFooterStroll;
	protected LinearLayout mFooterUser;
	protected ImageView mFooterAdd;
	/**
	 * 网络连通性广播接收者
	 */
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver(
			this);
	/**
	 * True between onCreate/onResume and onPause; showToast does nothing while it is false.
	 */
	private Boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		// init runs findViewById right after super.onCreate, so a subclass must already have set a
		// content view containing the header views by then, or the back and network lookups return
		// null and setting their listeners throws.
		init();
		registListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Umeng analytics page timing, paired with the onPause call below.
		MobclickAgent.onResume(this); // 页面统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		MobclickAgent.onPause(this); // 页面统计
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate; the receiver stays registered for the
		// whole lifetime of the activity, including while paused.
		unRegist();
	}

	protected void init() {
		initHeader();
		initFooter();
	}

	protected void initHeader() {
		mHeaderTitle = (TextView) findViewById(R.id.common_header_tv_name);
		mHeaderImg = (ImageView) findViewById(R.id.common_header_img_title);
		mHeaderEdtTitle = (EditText) findViewById(R.id.common_header_edt_title);
		mHeaderImgTitle = (LinearLayout) findViewById(R.id.common_header_llyt_name);

		mHeaderBack = (Button) findViewById(R.id.common_header_btn_back);
		mHeaderDo = (Button) findViewById(R.id.common_header_btn_do);
		mHeaderEnsure = (Button) findViewById(R.id.common_header_btn_ensure);
		mHeaderLeftImg = (Button) findViewById(R.id.common_header_btn_leftimg);
		mHeaderRightImg = (Button) findViewById(R.id.common_header_btn_rightimg);
		mHeaderRightTxt = (Button) findViewById(R.id.common_header_btn_righttext);
		mHeaderNetwork = (RelativeLayout) findViewById(R.id.common_header_rlyt_network);

		// Only these two header views get listeners here, so both ids must exist in every layout
		// that uses this base class.
		mHeaderBack.setOnClickListener(mBackClickListener);
		mHeaderNetwork.setOnClickListener(mNetworkListener);
	}

	protected void initFooter() {
		mFooterStroll = (LinearLayout) findViewById(R.id.common_footer_llyt_stroll);
		mFooterUser = (LinearLayout) findViewById(R.id.common_footer_llyt_user);
		mFooterAdd = (ImageView) findViewById(R.id.common_footer_iv_add);
	}

	/**
	 * 注册广播接收者
	 */
	private void registListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// CONNECTIVITY_ACTION broadcasts are delivered to the receiver, which was constructed with
		// this activity.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 注销广播接收者
	 */
	private void unRegist() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * 检查网络
	 */
	protected Boolean checkNetwork() {
		// Uses the application context rather than the activity.
		return NetworkHelper.checkConnection(getApplicationContext());
	}

	/**
	 * 处理网络监听控件是否显示
	 */
	public void changeView(Boolean isCon) {
		// Visibility is changed only when it differs from the requested state, and a null banner
		// (layout without it) is ignored.
		if (isCon) {
			if (mHeaderNetwork != null
					&& mHeaderNetwork.getVisibility() == View.VISIBLE) {
				// 重新连接
				mHeaderNetwork.setVisibility(View.GONE);
			}
		} else {
			if (mHeaderNetwork != null
					&& mHeaderNetwork.getVisibility() == View.GONE) {
				mHeaderNetwork.setVisibility(View.VISIBLE);
			}
		}
	}

	View.OnClickListener mBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityBase.this.onBackPressed();
		}
	};

	View.OnClickListener mNetworkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent intent;
				// Above API 10 the Wi-Fi settings screen is opened by its action; older versions
				// target the settings app's wireless screen by explicit component.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
				}
				startActivity(intent);
			} catch (Exception e) {
				// Any failure to start the settings screen, such as no matching activity, falls
				// back to a short toast asking the user to check network settings.
				Toast.makeText(ActivityBase.this, "请检查网络设置", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	public void showToast(String msg, int duration) {
		// Suppresses toasts while the activity is paused, so a late callback does not show a
		// message over another screen.
		if (isActive) {
			Toast.makeText(ActivityBase.this, msg, duration).show();
		}
	}

	public void showToast(String msg) {
		if (isActive) {
			Toast.makeText(ActivityBase.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
