/*
 * Polls for new messages from construction until stopMessageTask is called. A Timer fires after
 * 100 ms and then every 60 seconds. Each tick launches an AsyncTask that fetches messages through
 * AppHandler off the main thread and hands any non-null result to the listener.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.os.AsyncTask;
import android.util.Log;

import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.MessageContent;
import com.belvarel.NanshaYinXiang.model.RequestMessage;

import java.util.Timer;
import java.util.TimerTask;

/**获取消息的计时器
 *
 */
public class RequestMessageTask {
	
	private Timer mTimer;
	public RequestMessageListener mRequestListener;
	
    /**
     * Interface definition for a callback to be invoked when a request has been done.
     */
	public interface RequestMessageListener{
		void onNewMessages(MessageContent mc);
	}
	
	public RequestMessageTask(RequestMessageListener requestListener){
		mRequestListener = requestListener;
	
		mTimer = new Timer();
		// Polling starts as soon as the object is built; there is no separate start call.
		mTimer.schedule(new MyTimerTask(), 100, 60*1000);
	}
	
	public void stopMessageTask(){
		// Stops future ticks only; fetches already started still finish and can reach the
		// listener.
		mTimer.cancel();
	}
	
	
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			RequestMessage request = new RequestMessage();
			request.setSaveUpdateTime(false);
			new RequestMessagesTask().execute(request);
		}
	}

	public class RequestMessagesTask extends AsyncTask<RequestMessage, String, MessageContent> {
		@Override
		protected MessageContent doInBackground(RequestMessage... params) {
			MessageContent mc = null;
			try {
				mc = AppHandler.getInstance().getMessages(params[0]);
			} catch (AppException e) {
				// On failure mc stays null, so onPostExecute skips the listener for that tick.
				e.printStackTrace();
			}
			return mc;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onPostExecute(MessageContent result) {
			// The listener field is public and checked on every result, so clearing it to null
			// silences delivery without stopping the timer.
			if (result!=null && mRequestListener!=null) {
				mRequestListener.onNewMessages(result);
				Log.d( "XXX","RequestMessagesTask  onPostExecute");
			}
		}
	}
}
