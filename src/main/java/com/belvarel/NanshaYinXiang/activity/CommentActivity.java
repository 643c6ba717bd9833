/*
 * Shows the comments of one note, whose BaseNote arrives as the intent extra "noteInfo", and lets
 * the user post new comments and delete allowed ones. init sets the layout and calls initView,
 * which wires the input footer and the list and requests the first page. Each of the three request
 * methods runs AppHandler on a new thread and posts a Message with a WHAT_ code to mHandler, which
 * runs on the UI thread that built the activity. The handler then fills the adapter or shows a
 * toast. A successful add or delete triggers a fresh fetch from startIndex, so the list is always
 * replaced rather than patched.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseComment;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.CommentContent;
import com.belvarel.NanshaYinXiang.model.RequestComment;
import com.belvarel.NanshaYinXiang.model.RequestCommentUpdate;
import com.belvarel.NanshaYinXiang.provider.BlackListFilter;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.provider.MyClickableSpan;
import com.belvarel.NanshaYinXiang.view.CircleImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论界面
 * */
public class CommentActivity extends ActivityBase {

	// 普通评论列表
	private ListView commentListView;
	private CommentListAdapter commentsAdapter;

	/**
	 * Input footer views; the commit button reads replyEditText and hands valid text to
	 * requestAddComment.
	 */
	private View inputFooter;
	private EditText replyEditText;
	private Button commitButton;

	/**
	 * Set once in initView from the intent; while it is null every request method returns without
	 * sending anything.
	 */
	private BaseNote noteInfo;

	// 发请求获取List的做数据载体
	private CommentContent mComments;

	/*
	 * handler消息引用变量
	 */
	// 获取到评论列表
	private final int WHAT_COMMENT_LIST = 1;
	/**
	 * A list fetch ends as FAILED when the server result is null or an AppException is thrown, and
	 * as ERROR for any other exception, so the user sees different toasts.
	 */
	private final int WHAT_GET_DATA_FAILED = 2;
	private final int WHAT_GET_DATA_ERROR = 3;
	// 发表评论
	private final int WHAT_ADD_COMMENT = 4;
	/**
	 * Add and delete each map every failure kind to a single error code.
	 */
	private final int WHAT_ADD_COMMENT_ERROR = 5;
	// 删除评论
	private final int WHAT_DELETE_COMMENT = 6;
	private final int WHAT_DELETE_COMMENT_ERROR = 7;

	/**
	 * 获取数据 起始位置
	 */
	private int startIndex = 0;

	/**
	 * 获取数据时获取评论的条数
	 */
	private int commentCount = 30;

	@Override
	protected void init() {
		// The layout must be set before initView runs its findViewById calls, or they would find
		// nothing.
		setContentView(R.layout.activity_comment_layout);
		super.init();
		setHeader();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断网络状态
		checkNetwork();
	}

	private void setHeader() {
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.comment_title_str);
		mHeaderBack.setVisibility(View.VISIBLE);
		mHeaderDo.setVisibility(View.INVISIBLE);
	}

	private void setFetcher() {
	}

	private void initView() {
		inputFooter = findViewById(R.id.comment_input_footer);
		replyEditText = (EditText) inputFooter
				.findViewById(R.id.input_edt_content);
		// setFilters replaces the whole filter array, so any filters set in the layout XML no
		// longer apply to this field.
		replyEditText.setFilters(new InputFilter[] { emojiFilter });

		commitButton = (Button) inputFooter.findViewById(R.id.input_btn_commit);
		commentListView = (ListView) findViewById(R.id.comment_listview);

		commentsAdapter = new CommentListAdapter(this, null);
		commentListView.setAdapter(commentsAdapter);

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputString = replyEditText.getText().toString();
				if (inputString == null) {
					showToast("请输入有效字符。。");
				}
				// Text must be non-empty and not only whitespace, and at most 100 characters; for
				// example "   " hits the empty branch and 101 characters hit "too long".
				if (inputString.length() != 0 && !isBlank(inputString)) {
					if (inputString.length() > 100) {
						showToast("评论过长。。");
					} else {
						requestAddComment(inputString);
					}
				} else {
					showToast("请不要输入空字符。。");
				}
				// The field is cleared and the keyboard hidden in every branch, including when the
				// text was rejected.
				replyEditText.setText("");
				InputMethodManager imm = (InputMethodManager) CommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		noteInfo = (BaseNote) getIntent().getSerializableExtra("noteInfo");
		// A count of -1 skips setCount, so the request keeps RequestComment's own default count.
		requestCommentList(startIndex, -1);
	}

	// 获取评论列表
	private void requestCommentList(final int start, final int count) {
		// A false network check ends the call silently; the check itself is also repeated in
		// onResume.
		if (!checkNetwork()) {
			return;
		}
		if (noteInfo == null) {
			return;
		}
		final RequestComment request = new RequestComment();
		request.setNoteId(this.noteInfo.getId());
		request.setIndex(start);
		if (count > 0) {
			request.setCount(count);
		}

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// send request then receive and parse
					CommentContent comments = AppHandler.getInstance()
							.getComments(request);
					// A null result is treated like a non-zero server code and reported as a load
					// failure.
					if (comments != null) {
						msg.what = WHAT_COMMENT_LIST;
						msg.obj = comments;
					} else {
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = new Exception("服务器返回code非0");
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = WHAT_GET_DATA_FAILED;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_GET_DATA_ERROR;
					msg.obj = e;
				}
				// msg.obj carries either the CommentContent or the exception; only the list case
				// is read by the handler.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// 添加评论
	public void requestAddComment(final String commentContent) {
		if (!checkNetwork()) {
			return;
		}
		if (noteInfo == null) {
			return;
		}

		final RequestCommentUpdate request = new RequestCommentUpdate();
		request.setNoteId(this.noteInfo.getId());
		request.setComment(commentContent);

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// send request then receive and parse
					Boolean success = AppHandler.getInstance().publishComment(request);
					// A null Boolean throws a NullPointerException on unboxing, which the generic
					// catch turns into WHAT_ADD_COMMENT_ERROR as well.
					if (success) {
						msg.what = WHAT_ADD_COMMENT;
						// The handler ignores this payload and simply refetches the list.
						msg.obj = request.getComment();
					} else {
						msg.what = WHAT_ADD_COMMENT_ERROR;
						msg.obj = new Exception("服务器返回code非0");
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = WHAT_ADD_COMMENT_ERROR;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_ADD_COMMENT_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// 删除自己的评论
	public void requestDeleteComment(final int commId) {
		if (!checkNetwork()) {
			return;
		}
		if (noteInfo == null) {
			return;
		}

		final RequestCommentUpdate request = new RequestCommentUpdate();
		// Only the comment id is sent; the noteInfo check above still gates the call.
		request.setCommentId(commId);

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// send request then receive and parse
					Boolean success = AppHandler.getInstance().deleteComment(request);
					if (success) {
						msg.what = WHAT_DELETE_COMMENT;
						msg.obj = request.getComment();
					} else {
						msg.what = WHAT_DELETE_COMMENT_ERROR;
						msg.obj = new Exception("服务器返回code非0");
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = WHAT_DELETE_COMMENT_ERROR;
					msg.obj = e;
				} catch (Exception e) {
					msg.what = WHAT_DELETE_COMMENT_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * handle的回调函数。
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the UI thread, so adapter updates and toasts are done here rather than in
			// the worker threads.
			switch (msg.what) {
			case WHAT_COMMENT_LIST:
				CommentContent comments = (CommentContent) msg.obj;
				if (comments != null) {
					// The fetched content goes through BlackListFilter.CommentFilter, and the list
					// it returns becomes the adapter's whole data set.
					setData(BlackListFilter.CommentFilter(comments));
				}
				break;
			case WHAT_GET_DATA_FAILED:
				showToast(getResources().getString(R.string.comment_load_failed));
				break;
			case WHAT_GET_DATA_ERROR:
				showToast(getResources().getString(R.string.comment_load_error));
				break;
			case WHAT_ADD_COMMENT:
				// After a post, the list reloads from startIndex with the default count, so the
				// new comment appears through a full reload.
				requestCommentList(startIndex, -1);
				break;
			case WHAT_ADD_COMMENT_ERROR:
				showToast(getResources().getString(R.string.comment_add_comment_error));
				break;
			case WHAT_DELETE_COMMENT:
				requestCommentList(startIndex, -1);
				break;
			case WHAT_DELETE_COMMENT_ERROR:
				showToast(getResources().getString(R.string.comment_delete_comment_error));
				break;
			}
		}
	};

	/**
	 * 插入数据
	 * 
	 * @param comments
	 *            要插入的数据列表
	 */
	private void setData(List<BaseComment> comments) {
		// An empty list is still handed to the adapter so that old rows disappear, with a toast
		// added.
		if (comments.size() == 0) {
			showToast(getResources().getString(R.string.comment_load_empty));
		}
		commentsAdapter.setData(comments);
		commentsAdapter.notifyDataSetChanged();
	}

	// helper function
	// comment can be deleted if the comment is user's or user is host of this
	// note
	// user must be login
	private Boolean canBeDeleted(BaseComment comment) {
		// Deletable when logged in and the user owns the note or wrote the comment. Example: note
		// owner 5, logged-in user 5 gives true for every row; logged-in user 7 gives true only for
		// comments whose user id is 7.
		Boolean deletable;
		if (!AppHandler.getInstance().isLogin()) {
			deletable = false;
		} else {
			int userId = AppHandler.getInstance().getUserInfo().getUrlId();
			deletable = ((this.noteInfo.getUserId() == userId) ? true : comment
					.getUserId() == userId) ? true : false;
		}
		return deletable;
	}

	// filters out emoji input
	InputFilter emojiFilter = new InputFilter() {
		// Matches code points whose UTF-16 high surrogate is D83C or D83D with any low surrogate,
		// plus the BMP range U+2600 to U+27FF.
		Pattern emoji = Pattern
				.compile(
						"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// If any match is found, the whole inserted chunk is dropped by returning "", not just
			// the matching characters. Pasting "hi" plus one such symbol inserts nothing, while
			// returning null keeps the input unchanged.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	/**
	 * Null, empty and whitespace-only strings all count as blank; trim removes characters up to
	 * U+0020.
	 */
	private Boolean isBlank(String str) {
		if (str != null && str.length() > 0) {
			if (str.trim().length() == 0) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 评论列表适配器
	 */
	private class CommentListAdapter extends BaseAdapter {

		/**
		 * comments stays null until the first setData, and getCount reports 0 for that case.
		 */
		private Context context;
		private LayoutInflater inflater = null;
		private List<BaseComment> comments;

		public CommentListAdapter(Context context, List<BaseComment> lcomments) {
			super();
			this.context = context;
			comments = lcomments;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 为插入数据重写
		 * 
		 * @param newData
		 *            数据列表文件
		 * @return void
		 */
		public void setData(List<BaseComment> newData) {
			comments = newData;
		}

		@Override
		public int getCount() {
			if (comments == null) {
				return 0;
			} else
				return comments.size();
		}

		@Override
		public Object getItem(int index) {
			return comments.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The row position doubles as the item id, so ids are not stable across reloads.
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final int currentItem = index;
			// A new row inflates the layout and caches its child views in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.comment_item_layout, null);
				viewHolder.portraitsImage = (CircleImageView) convertView
						.findViewById(R.id.comment_portraits_img);
				viewHolder.commentText = (TextView) convertView
						.findViewById(R.id.comment_info_tv);
				viewHolder.commentTimeText = (TextView) convertView
						.findViewById(R.id.comment_time_tv);
				viewHolder.deleteButton = (Button) convertView
						.findViewById(R.id.comment_delete_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final BaseComment commentItem = comments.get(currentItem);
			// Every bind reassigns all content and listeners, because a recycled row would
			// otherwise keep the previous comment's data.
			ImageProvider.Loader.displayImage(commentItem.getUrlWithUpdateTime(),
					viewHolder.portraitsImage, ImageProvider.HeaderOptions);

			viewHolder.portraitsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentOther = new Intent();
					// 进入个人界面
					if (AppHandler.getInstance().isLogin()) {
						int userId = commentItem.getUserId();
						if (userId == AppHandler.getInstance().getUserInfo()
								.getUrlId()) {
							intentOther.setClass(CommentActivity.this,
									NotesActivity.class);
						} else {
							intentOther.setClass(CommentActivity.this,
									OtherNotesActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("userID", userId);
							intentOther.putExtras(bundle);
						}
					} else {
						intentOther.putExtra("loginTo", 3);
						intentOther.setClass(CommentActivity.this,
								LoginActivity.class);
					}

					startActivity(intentOther);
					// The main-refresh flag is set whichever screen was opened.
					AppHandler.getInstance().setMainRefresh(true);

				}
			});

			viewHolder.commentText.setText(appendString(commentItem.getName(),
					commentItem.getText()));
			String timeString = FormatProvider.getFullTime(commentItem.getDate());
			viewHolder.commentTimeText.setText(timeString);

			// Visibility is set in both branches because a recycled row may have shown the button
			// before.
			if (canBeDeleted(commentItem)) {
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteButton.setVisibility(View.GONE);
			}
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commentItem is captured per bind, so the button deletes the comment
					// currently shown in this row.
					requestDeleteComment(commentItem.getId());
				}
			});

			return convertView;
		}

		private SpannableStringBuilder appendString(String namePrefix,
				String text) {
			// For name "Li" and text "ok" the result is "Li: ok": the first four characters are
			// 18dp and clickable in maincolour, and the rest is 17dp black.
			SpannableString name = new SpannableString(namePrefix + ": ");
			name.setSpan(
					new AbsoluteSizeSpan(18, true), 0, name.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			int color = this.context.getResources().getColor(
					R.color.maincolour);
			// Both spans cover the name and the ": " separator, and they end before the appended
			// content.
			name.setSpan(new MyClickableSpan(CommentActivity.this, color, null), 0, name.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			SpannableString content = new SpannableString(text);
			content.setSpan(
					new AbsoluteSizeSpan(17, true), 0, content.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			content.setSpan(new ForegroundColorSpan(Color.BLACK),
					0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(name).append(content);
			return ssb;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById lookups on recycled
	 * rows.
	 */
	private class ViewHolder {
		CircleImageView portraitsImage;
		TextView commentText;
		TextView commentTimeText;
		Button deleteButton;
	}
}
