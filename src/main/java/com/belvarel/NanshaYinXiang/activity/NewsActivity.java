/*
 * Shows a list of comment and like notifications fetched from the server. Each onResume calls
 * requestNews, which fetches on a worker thread and posts the result or exception to mHandler.
 * mHandler runs on the main thread and either passes the data to setData or shows a toast. setData
 * filters the messages and installs a fresh NewsListAdapter. That adapter binds each row through a
 * ViewHolder and builds the tappable "nick, action, note title" sentence in appendString.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.MessageContent;
import com.belvarel.NanshaYinXiang.model.RequestMessage;
import com.belvarel.NanshaYinXiang.model.UniformMessage;
import com.belvarel.NanshaYinXiang.provider.BlackListFilter;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.provider.MyClickableSpan;
import com.belvarel.NanshaYinXiang.view.CircleImageViewN;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends ActivityBase {
    /**
     * Codes shared by the worker thread and mHandler. LIST carries a MessageContent. FAILED covers
     * a null result or an AppException. ERROR covers any other exception.
     */
    private final int WHAT_MESSAGE_LIST = 1;
    private final int WHAT_MESSAGE_LIST_FAILED = 2;
    private final int WHAT_MESSAGE_LIST_ERROR = 3;
	
    private ListView commentListView;
    private EditText replyEditText;
    private Button commitButton;
    
    private View inputFooter;
    
	/**
	 * setContentView comes first so the layout exists before super.init and the view lookups.
	 * setHeader runs after super.init because it uses the header fields.
	 */
	protected void init() {
		setContentView(R.layout.activity_news_layout);
		super.init();
		setHeader();
		commentListView = (ListView) findViewById(R.id.news_listview);
	}
	

	private void setHeader() {
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.news_title_str);
		
		mHeaderBack.setVisibility(View.VISIBLE);
		mHeaderDo.setVisibility(View.INVISIBLE);
	}


	private void setFetcher() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
		// Runs on every resume, so coming back from a profile or login screen reloads the whole
		// list.
		requestNews();
	}
	
	private void requestNews() {
		if(checkNetwork()){
			final RequestMessage request = new RequestMessage();
			request.setSaveUpdateTime(true);
			// The network call stays off the main thread. The thread only builds a Message, and
			// all UI work waits until mHandler receives it.
			new Thread() {
				public void run() {
					Message msg = new Message();
					MessageContent messages = null;
					try {
						messages = AppHandler.getInstance().getMessages(request);
						// A null result is treated as a failure, so the user sees the same toast
						// as for an AppException.
						if(messages != null) {
							msg.what = WHAT_MESSAGE_LIST;
							msg.obj = messages;
						} else {
							msg.what = WHAT_MESSAGE_LIST_FAILED;
							msg.obj = new Exception("服务器返回code非0");
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_MESSAGE_LIST_FAILED;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_MESSAGE_LIST_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to
	 * that thread's looper and handleMessage runs there. A what value outside the three codes is
	 * ignored.
	 */
	Handler mHandler  = new Handler(){
		@Override  
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);   
			switch(msg.what){
			case WHAT_MESSAGE_LIST:
				setData((MessageContent)msg.obj);
				break;
			case WHAT_MESSAGE_LIST_FAILED:
				showToast(getResources().getString(R.string.news_load_failed));
				break;
			case WHAT_MESSAGE_LIST_ERROR:
				showToast(getResources().getString(R.string.news_load_error));
				break;
			}
		}
	 };
	
	public void setData(MessageContent messages) {
		if(messages != null){
			// The filter's result is cast to ArrayList below, so the filter must return an
			// ArrayList or a ClassCastException follows. An empty list still gets an adapter,
			// which clears the old rows. A null argument leaves the current list untouched.
			List<UniformMessage> msgs = BlackListFilter.MessageFilter(messages, true, true);
			if(msgs.size() == 0){
				showToast(getResources().getString(R.string.news_load_empty));
			}
			NewsListAdapter newsAdapter = new NewsListAdapter(this, (ArrayList<UniformMessage>) msgs);
			commentListView.setAdapter(newsAdapter);
		}
	}
	
	private class NewsListAdapter extends BaseAdapter {
		private ArrayList<UniformMessage> messages;
		
		private LayoutInflater inflater = null;
		private Context context;
		public NewsListAdapter(Context context, ArrayList<UniformMessage> msgs) {
			this.context = context;
			messages = msgs;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// The count is null-safe, but getItem and getView index the list directly.
			return messages == null ? 0 :messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are only positions, so they change whenever a reload reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their subviews looked up once. Recycled rows get their
			// holder back from the tag, and every field below is reset for each bind because a
			// recycled row keeps the previous row's state.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.news_item_layout, null);
				viewHolder.portraitsImage = (CircleImageViewN) convertView.findViewById(R.id.portraits_img);
				viewHolder.commentInfoText = (TextView) convertView.findViewById(R.id.comment_info_tv);
				viewHolder.commentContentText = (TextView) convertView.findViewById(R.id.comment_content_tv);
				viewHolder.commentTimeText = (TextView) convertView.findViewById(R.id.comment_time_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final UniformMessage msg = messages.get(position);
			ImageProvider.Loader.displayImage(msg.user.getUrl(), viewHolder.portraitsImage, ImageProvider.HeaderOptions);
			// A new listener is set on each bind so the click uses this row's msg and not a
			// recycled row's.
			viewHolder.portraitsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentOther = new Intent();
					
					if(AppHandler.getInstance().isLogin()) {// 已登录
						int userId = msg.getUserId();
						// A logged-in user tapping their own avatar opens NotesActivity. Any other
						// avatar opens OtherNotesActivity with a "userID" extra. A logged-out user
						// goes to LoginActivity with a "loginTo" extra.
						if(userId == AppHandler.getInstance().getUserInfo().getUrlId()) {// 跳转自己
							intentOther.setClass(NewsActivity.this, NotesActivity.class);
						} else {// 跳转他人
							intentOther.setClass(NewsActivity.this, OtherNotesActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("userID", userId);
							intentOther.putExtras(bundle);
						}
					} else {
						intentOther.putExtra("loginTo", 3);
						intentOther.setClass(NewsActivity.this, LoginActivity.class);
					}
					startActivity(intentOther);
					AppHandler.getInstance().setMainRefresh(true);
				}
			});
			// Visibility is set in both branches so a recycled comment row does not leave stale
			// text visible on a like row.
			if(msg.type == UniformMessage.MESSAGE_TYPE_COMMENT) {
				viewHolder.commentContentText.setVisibility(View.VISIBLE);
				viewHolder.commentContentText.setText(msg.content);
			} else {
				viewHolder.commentContentText.setVisibility(View.GONE);
			}
			String tittle = msg.article.getTitle();
			// Substitutes fallback text when the title is null, empty, or the literal text "null".
			// The nick gets the same treatment just below.
			if(tittle == null || tittle.equals("") || tittle.equals("null")) tittle = "逛街笔记";
			String nick = msg.user.getNick();
			if(nick == null || nick.equals("") || nick.equals("null")) nick = "Hi,亲";
			viewHolder.commentInfoText.setText(appendString(msg.type, nick, tittle, msg.article));
			// Without LinkMovementMethod, the clickable spans from appendString would not receive
			// taps.
			viewHolder.commentInfoText.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.commentTimeText.setText(FormatProvider.getFullTime(msg.create_time));
			return convertView;
		}
		/**
		 * Joins three spans: the nick, the action phrase and the note title. For nick "Amy", the
		 * nick takes 0..3 at 16dip in the main colour with a click span carrying a null note. The
		 * phrase follows at 17dip in black. The title comes last at 16dip with a click span
		 * carrying the note.
		 */
		private SpannableStringBuilder appendString(int type, String name, String noteTittle, BaseNote note) {
			SpannableString string1 = new SpannableString(name);
			string1.setSpan(new AbsoluteSizeSpan(16, true), 0, string1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			int foregroundColor = context.getResources().getColor(R.color.maincolour);
			string1.setSpan(new MyClickableSpan(NewsActivity.this,
					foregroundColor, null), 0, string1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			
			SpannableString string2;
			// Any type other than comment gets the like wording.
			if(type == UniformMessage.MESSAGE_TYPE_COMMENT) {
				string2 = new SpannableString(" 评论了你的 ");
			} else {
				string2 = new SpannableString(" 赞了你的 ");
			}
			string2.setSpan(new AbsoluteSizeSpan(17, true), 0, string2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			string2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, string2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			SpannableString string3 = new SpannableString(noteTittle);
			string3.setSpan(new AbsoluteSizeSpan(16, true), 0, string3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			string3.setSpan(new MyClickableSpan(NewsActivity.this,
					foregroundColor, note), 0, string3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			
			SpannableStringBuilder ssb =new SpannableStringBuilder();
			ssb.append(string1).append(string2).append(string3);
			return ssb;
		}
	}

	/**
	 * Caches the four row subviews so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		CircleImageViewN portraitsImage;
		TextView commentInfoText;
		TextView commentContentText;
		TextView commentTimeText;
	}
}
