/*
 * Shows another user's profile header and a paged waterfall list of their notes, with a popup that
 * lets the viewer shield that user. init reads the "userID" extra, builds the views and fetches
 * the profile on a worker thread. Each worker thread posts a Message to mHandler, which updates
 * the UI. Only a successful profile result sets user and starts the first notes load, and refresh,
 * load-more and the menu all wait for user to be non-null. Notes loading slices one page out of
 * the user's summary list, fetches details for it, drops notes without a cover, and either
 * replaces or appends to noteList depending on the opt flag carried in arg1.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.WaterfallOtherAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.RequestProfile;
import com.belvarel.NanshaYinXiang.model.RequestShield;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;
import com.belvarel.NanshaYinXiang.model.ResponseSummary;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.view.CircleImageView;
import com.belvarel.NanshaYinXiang.view.PopupMenu;
import com.belvarel.NanshaYinXiang.view.WaterfallListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OtherNotesActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {

	/**
	 * Message codes for note loading; WHAT_LOAD and WHAT_LOAD_EMPTY are also reused as the opt
	 * flag in arg1, meaning refresh (replace the list) and load-more (append) respectively.
	 */
	private final int WHAT_LOAD = 1;
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;

	private final int WHAT_SEARCH_USER = 5;
	private final int WHAT_USER_EMPTY = 6;
	private final int WHAT_USER_FAILED = 7;
	private final int WHAT_USER_ERROR = 8;

	private final int WHAT_SHIELD = 9;
	private final int WHAT_SHIELD_FAILED = 10;
	private final int WHAT_SHIELD_ERROR = 11;

	private WaterfallListView mNotesView = null;
	private WaterfallOtherAdapter mNotesAdapter = null;

	private TextView mUserName = null;
	private ImageView mUserGender = null;
	private TextView mUserRank = null;
	private CircleImageView mUserPhoto = null;

	/**
	 * Index of the next page to request; reset to 0 by onRefresh and advanced in addNoteToView
	 * after each WHAT_LOAD result.
	 */
	private int currentPage = 0;// 当前页数
	/**
	 * Page n covers summary positions n*10 to n*10+9.
	 */
	private int pageSize = 10;// 每页请求条目
	/**
	 * Stays null until the profile request succeeds, and gates refresh, load-more and the shield
	 * menu because the note and shield requests read it.
	 */
	private UserModel user = null;
	/**
	 * Falls back to 0 when the intent has no "userID" extra.
	 */
	private int userId;

	private PopupWindow pop;
	private TextView dialogText;
	private Button btnShield;
	private Button btnCancel;
	private ImageView btnClose;

	/**
	 * Same list instance given to the adapter; addNoteToView clears it directly on refresh.
	 */
	private List<BaseNote> noteList;

	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the shield popup whenever the activity is paused.
		closeMenu();
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 0 with opt WHAT_LOAD so the results replace the list; without
		// network or a loaded user it only stops the list's spinners.
		if (checkNetwork() && user != null) {
			currentPage = 0;
			getNoteSummarys(0, pageSize, WHAT_LOAD);
		} else {
			stopLoading();
		}
	}

	@Override
	public void onLoadMore() {
		if (checkNetwork() && user != null) {
			// Requests currentPage with opt WHAT_LOAD_EMPTY, which addNoteToView and stopLoad
			// treat as "not a refresh", so results are appended.
			getNoteSummarys(this.currentPage, pageSize, WHAT_LOAD_EMPTY);
		} else {
			stopLoading();
		}
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		// The layout is set first, and super.init() runs before setHeader uses the inherited
		// header views.
		setContentView(R.layout.activity_other_notes_layout);
		super.init();

		this.setHeader();
		this.initPopupMenu();
		this.mUserName = (TextView) this.findViewById(R.id.user_tv_name);
		this.mUserGender = (ImageView) this.findViewById(R.id.user_iv_gender);
		this.mUserRank = (TextView) this.findViewById(R.id.user_tv_rank);
		this.mUserPhoto = (CircleImageView) this.findViewById(R.id.user_header_photo);

		userId = this.getIntent().getIntExtra("userID", 0);
		// The list and adapter are built before the profile request starts, so they exist by the
		// time the handler delivers notes.
		this.setView();
		this.getUserInfo();
	}

	/**
	 * 初始化屏蔽菜单
	 */
	private void initPopupMenu() {
		// Only the sure and cancel buttons get click handlers; the close icon is hidden each time
		// openMenu shows the popup.
		View view = getLayoutInflater().inflate(R.layout.edit_note_dialog_layout, null);
		dialogText = (TextView) view.findViewById(R.id.edit_note_dialog_text);
		btnShield = (Button) view.findViewById(R.id.edit_note_dialog_btn_sure);
		btnCancel = (Button) view.findViewById(R.id.edit_note_dialog_btn_cancel);
		btnClose = (ImageView) view.findViewById(R.id.edit_note_dialog_iv_close);
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
		btnShield.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
	}

	/**
	 * 设置头
	 */
	private void setHeader() {
		this.mHeaderBack.setVisibility(View.VISIBLE);
		this.mHeaderTitle.setVisibility(View.INVISIBLE);
		this.mHeaderRightImg.setVisibility(View.VISIBLE);
		this.mHeaderRightImg.setBackgroundResource(R.drawable.common_header_btn_setting_selector);
		this.mHeaderRightImg.setOnClickListener(mOnClickListener);
	}

	/**
	 * 打开菜单
	 */
	private void openMenu() {
		// Acts as a toggle: a second press while the popup is showing dismisses it.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			btnShield.setText(R.string.shield_menu_shield_str);
			btnCancel.setText(R.string.shield_menu_cancel_str);
			dialogText.setText(R.string.shield_menu_title_str);
			btnClose.setVisibility(View.GONE);
			pop.showAtLocation((View) findViewById(R.id.shield_rlyt_popup), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 关闭菜单
	 */
	private void closeMenu() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * 初始化笔记列表
	 */
	private void setView() {
		noteList = new ArrayList<BaseNote>();
		this.mNotesView = (WaterfallListView) this.findViewById(R.id.other_notes_waterfall);
		this.mNotesView.setPullLoadEnable(true);
		this.mNotesView.setWaterfallListViewListener(this, 0);
		this.mNotesAdapter = new WaterfallOtherAdapter(this, noteList, R.layout.waterfall_item_other_layout, 1);
		this.mNotesAdapter.setOnItemClickListener(mOnItemClickListener);
		this.mNotesView.setAdapter(mNotesAdapter);
	}

	/**
	 * 设置用户信息界面
	 */
	private void setUserView(Boolean isVisiable) {
		// Rank is hidden in both branches; the true branch is reached only from getUserResult, so
		// user is non-null there.
		this.mUserRank.setVisibility(View.GONE);
		if (isVisiable) {
			if (user.getNick() != null && !user.getNick().equals("")) {
				this.mUserName.setText(user.getNick());
			} else {
				this.mUserName.setText(getResources().getString(R.string.notes_user_nick_str));
			}
			// A true gender shows the male flag, false the female flag.
			this.mUserGender.setImageResource(user.getGender() ? R.drawable.male_iv_flag
					: R.drawable.female_iv_flag);
			ImageProvider.Loader.displayImage(user.getUrl(), this.mUserPhoto, ImageProvider.HeaderOptions);
			// Notes are keyed by the user's getUrlId, so the first load can start only once the
			// profile has arrived.
			firstLoad();
		} else {
			this.mUserName.setVisibility(View.INVISIBLE);
			this.mUserGender.setVisibility(View.INVISIBLE);
			// user is still null here when the first profile request failed or there was no
			// network.
			if (user != null) {
				ImageProvider.Loader.displayImage(user.getUrl(), this.mUserPhoto, ImageProvider.HeaderOptions);
			}
		}
	}

	/**
	 * 根据type放到listView中
	 * 
	 * @param newList
	 * @param type
	 */
	private void addNoteToView(List<BaseNote> newList, int type) {
		// 新返回数据显示
		if (type == WHAT_LOAD) {
			// Refresh empties the shared list before appending; load-more appends only non-empty
			// results.
			noteList.clear();
			mNotesAdapter.addItemLast(newList);
			mNotesAdapter.notifyDataSetChanged();
		} else {
			if (newList != null && newList.size() > 0) {
				mNotesAdapter.addItemLast(newList);
				mNotesAdapter.notifyDataSetChanged();
			}
		}
		// Advances after every WHAT_LOAD result, even an empty one. Example: refresh asks for page
		// 0, then currentPage becomes 1, so the next load-more asks for page 1.
		currentPage++;
		stopLoad(type);
	}

	/**
	 * ListView停止刷新
	 * 
	 * @param type
	 */
	private void stopLoad(int type) {
		// WHAT_LOAD ends the pull-to-refresh spinner; any other value ends the load-more spinner.
		if (type == WHAT_LOAD) {
			this.mNotesView.stopRefresh();
		} else {
			this.mNotesView.stopLoadMore();
		}
	}

	/**
	 * ListView停止刷新
	 */
	private void stopLoading() {
		// Used when no request is sent, so both spinners are stopped without knowing which one
		// started.
		this.mNotesView.stopRefresh();
		this.mNotesView.stopLoadMore();
	}

	/**
	 * 获得结果
	 * 
	 * @param newUser
	 */
	private void getUserResult(UserModel newUser) {
		this.user = newUser;
		this.setUserView(true);
	}

	/**
	 * 屏蔽结果
	 * 
	 * @param isShield
	 */
	private void shieldUserResult(Boolean isShield) {
		// A successful shield leaves the screen; a false server answer shows a toast.
		if (isShield) {
			this.onBackPressed();
		} else {
			this.showToast(getResources().getString(R.string.other_notes_shield_operation_failed_tip), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 首次进入自动执行加载
	 */
	private void firstLoad() {
		// currentPage is still 0 here on first entry.
		getNoteSummarys(currentPage, pageSize, WHAT_LOAD);
	}
	
	/**
	 * 判断网络连接状态，调用searchNoteSummarys方法
	 */
	private void getNoteSummarys(final int index, final int size, final int opt) {
		if (checkNetwork()) {
			// The network call runs off the main thread; the result Message goes to mHandler,
			// which was created on the activity's thread and updates the views there.
			new Thread() {
				@Override
				public void run() {
					Message msg = searchNoteSummarys(index, size, opt);
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * 执行从网络获取数据操作
	 * @param index
	 * @param size
	 * @param opt
	 */
	private Message searchNoteSummarys(int index, int size, int opt) {
		// The full summary list is fetched on every call, and one page is sliced from it. Example:
		// with 23 summaries and size 10, index 1 takes positions 10 to 19, and index 2 takes 20 to
		// 22, breaking at 23.
		Message msg = new Message();
		try {
			ResponseSummary resSummarys = AppHandler.getInstance().getUserSummary(user.getUrlId());
			List<NoteSummary> summarys = null;
			List<BaseNote> notes = null;
			List<Integer> ids = null;
			if (resSummarys != null) {
				summarys = resSummarys.getList();
				if (summarys != null && summarys.size() > 0) {
					notes = new ArrayList<BaseNote>();
					ids = new ArrayList<Integer>();
					int i = 0;
					for (; i < size; i++) {
						if (index * size + i < summarys.size()) {
							ids.add(summarys.get(index * size + i).getId());
							// The placeholder holds only the id, which keeps the page order so
							// that detail records can be matched back by id.
							BaseNote tempNote = new BaseNote();
							tempNote.setId(summarys.get(index * size + i).getId());
							notes.add(tempNote);
						} else {
							break;
						}
					}
					if (ids.size() > 0) {
						RequestSummaryDetails reqNotes = new RequestSummaryDetails();
						reqNotes.setNoteList(ids);
						List<BaseNote> newNotes = AppHandler.getInstance().getSummaryDetails(reqNotes);
						if (newNotes != null && newNotes.size() > 0) {
							// Each placeholder is replaced by the detail note with the same id; a
							// placeholder with no match keeps only its id.
							for (i = 0; i < notes.size(); i++) {
								for (BaseNote note : newNotes) {
									if (note.getId() == notes.get(i).getId()) {
										notes.set(i, note);
										break;
									}
								}
							}
						}
					}
					// 去除空笔记
					for (i = 0, size = notes.size(); i < size; i++) {
						if (notes.get(i).getCover() == null) {
							notes.remove(i);
							size--;
							i--;
						}
					}
					// WHAT_LOAD is returned even when the page is past the end or every note was
					// dropped. WHAT_LOAD_EMPTY is used only when the response or its list is null
					// or empty.
					msg.what = WHAT_LOAD;
					msg.obj = notes;
					msg.arg1 = opt;
					return msg;
				} else {
					msg.what = WHAT_LOAD_EMPTY;
					msg.arg1 = opt;
				}
			} else {
				msg.what = WHAT_LOAD_EMPTY;
				msg.arg1 = opt;
			}
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_LOAD_FAILED;
			msg.obj = e;
			msg.arg1 = opt;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_LOAD_ERROR;
			msg.obj = e;
			msg.arg1 = opt;
		}
		return msg;
	}
	
	/**
	 * 判断网络连接，调用searchUserInfo方法
	 */
	private void getUserInfo() {
		if (!checkNetwork()) {
			// Without network the fallback header is shown at once and no profile request is made.
			this.setUserView(false);
		} else {
			new Thread() {
				public void run() {
					Message msg = searchUserInfo();
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private Message searchUserInfo() {
		Message msg = new Message();
		try {
			UserModel requestUser = new UserModel();
			// The profile is requested by userId; a null response maps to WHAT_USER_EMPTY.
			requestUser.setUrl(userId);
			RequestProfile request = new RequestProfile();	
			request.setUser(requestUser);
			requestUser = AppHandler.getInstance().getUserProfile(request);
			if (requestUser == null) {
				msg.what = WHAT_USER_EMPTY;
			} else {	
				msg.what = WHAT_SEARCH_USER;
				msg.obj = requestUser;
			}
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_USER_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_USER_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	/**
	 * 屏蔽用户
	 */
	private void shieldUser() {
		if (!checkNetwork()) {
			this.closeMenu();
		} else {
			new Thread() {
				public void run() {
					Message msg = sendShieldUser();
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 向服务器传屏蔽信息
	 * 
	 * @return
	 */
	private Message sendShieldUser() {
		Message msg = new Message();
		try {
			RequestShield request = new RequestShield();
			// Reads user, which is safe to dereference here only because the menu opens when user
			// is non-null.
			request.setId(user.getUrlId());
			request.setShield(true);
			// A null Boolean here would fail on unboxing in the if and land in the generic catch
			// as WHAT_SHIELD_ERROR.
			Boolean isShield = AppHandler.getInstance().setShield(request);
			if (isShield) {
				// 刷新本地屏蔽列表，失败时忽略
				try {
					List<UserModel> shields = AppHandler.getInstance().getShieldList();
					if (shields != null) {
						AppHandler.getInstance().saveNativeShields(shields);
					}
				} catch (AppException e) {
				} catch (Exception e) {
				}
			}
			// The server's answer is passed on as it is; failures of the shield-list refresh were
			// swallowed above, so they cannot turn a successful shield into a failure message.
			msg.what = WHAT_SHIELD;
			msg.obj = isShield;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_SHIELD_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_SHIELD_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Date curDate = new Date(System.currentTimeMillis());

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dispatches each worker result by what; note messages pass arg1 on so the matching
			// spinner is stopped.
			switch (msg.what) {
			// 返回的不是空数据
			case WHAT_LOAD:
				addNoteToView((List<BaseNote>) msg.obj, msg.arg1);
				break;
			// 返回数据不足，要提示用户重新刷新
			case WHAT_LOAD_EMPTY:
				stopLoad(msg.arg1);
				showToast(getResources().getString(R.string.other_notes_load_empty_tip), Toast.LENGTH_SHORT);
				break;
			// 出现异常
			case WHAT_LOAD_FAILED:
				stopLoad(msg.arg1);
				showToast(getResources().getString(R.string.other_notes_load_failed_tip), Toast.LENGTH_SHORT);
				break;
			// 出现错误
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1);
				showToast(getResources().getString(R.string.other_notes_load_error_tip), Toast.LENGTH_SHORT);
				break;
			// 成功获取用户数据
			case WHAT_SEARCH_USER:
				// Setting user here goes on, through setUserView(true), to start the first notes
				// load.
				getUserResult((UserModel) msg.obj);
				break;
			// 未获取到用户数据
			case WHAT_USER_EMPTY:
				setUserView(false);
				showToast(getResources().getString(R.string.other_notes_search_user_empty_tip), Toast.LENGTH_SHORT);
				break;
			// 出现异常
			case WHAT_USER_FAILED:
				setUserView(false);
				showToast(getResources().getString(R.string.other_notes_search_user_failed_tip), Toast.LENGTH_SHORT);
				break;
			// 出现错误
			case WHAT_USER_ERROR:
				setUserView(false);
				showToast(getResources().getString(R.string.other_notes_search_user_error_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_SHIELD:
				shieldUserResult((Boolean) msg.obj);
				break;
			case WHAT_SHIELD_FAILED:
				showToast(getResources().getString(R.string.other_notes_shield_failed_tip), Toast.LENGTH_SHORT);
				break;
			// 出现错误
			case WHAT_SHIELD_ERROR:
				showToast(getResources().getString(R.string.other_notes_shield_error_tip), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * click监听器
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_header_btn_rightimg:
				// 打开右边菜单
				if (user != null) {
					openMenu();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * item click监听
	 */
	WaterfallOtherAdapter.OnItemClickListener mOnItemClickListener = new WaterfallOtherAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(Object parent, int position, Object item) {
			BaseNote note = (BaseNote) item;
			Intent intentBrowse = new Intent();
			intentBrowse.setClass(OtherNotesActivity.this, BrowseActivity.class);
			Bundle bundle = new Bundle();
			// The clicked note is handed to BrowseActivity as the serializable extra "note".
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			startActivity(intentBrowse);
		}
	};

	/**
	 * Popup菜单监听
	 */
	View.OnClickListener mPopupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_note_dialog_btn_sure:
				// 屏蔽用户
				shieldUser();
				break;
			default:
				break;
			}
			// Every button closes the popup; cancel does nothing else.
			closeMenu();
		}
	};

	/**
	 * 触摸监听器
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch outside the popup closes it and is consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeMenu();
				return true;
			}
			return false;
		}
	};

	/**
	 * 菜单按钮监听器
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// A menu or back key press closes the popup and is consumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
				closeMenu();
				return true;
			}
			return false;
		}
	};
}
