/*
 * Receives connectivity broadcasts and passes the current connection state to the activity given
 * at construction, which updates its offline notice. That activity stays referenced for as long as
 * the receiver is registered.
 */
package com.belvarel.NanshaYinXiang.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.provider.NetworkHelper;

/**
 * 网络连通性广播接收者：网络变化时更新界面的断网提示
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private final ActivityBase mActivity;

	public ConnectionChangeReceiver(ActivityBase activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's contents are ignored. The state is read fresh through NetworkHelper each
		// time.
		mActivity.changeView(NetworkHelper.checkConnection(context));
	}
}
