package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.WaterfallOtherAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.AppHandler.UpdateListener;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.BaseResponse;
import com.belvarel.NanshaYinXiang.model.MessageContent;
import com.belvarel.NanshaYinXiang.model.NoteContent;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.RequestNoteUpdate;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;
import com.belvarel.NanshaYinXiang.model.ResponseSummary;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.provider.BlackListFilter;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.provider.RequestMessageTask;
import com.belvarel.NanshaYinXiang.provider.RequestMessageTask.RequestMessageListener;
import com.belvarel.NanshaYinXiang.view.BadgeView;
import com.belvarel.NanshaYinXiang.view.CircleImageView;
import com.belvarel.NanshaYinXiang.view.PopupMenu;
import com.belvarel.NanshaYinXiang.view.WaterfallListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesActivity extends ActivityBase implements
		WaterfallListView.IWaterfallListViewListener{

	private TextView mUserName;
	private ImageView mUserGender;
	private TextView mUserRank;
	private CircleImageView mUserPhoto;
	
	private ViewFlipper mFlipper;
	
	private final int WHAT_LOAD=1;
	private final int WHAT_LOAD_EMPTY=2;
	private final int WHAT_LOAD_FAILED=3;
	private final int WHAT_LOAD_ERROR=4;
	private final int WHAT_DELETE=5;
	private final int WHAT_DELETE_FAILED=6;
	private final int WHAT_DELETE_ERROR=7;
	private final int WHAT_SEARCH=8;
	private final int WHAT_SEARCH_FAILED=9;
	private final int WHAT_SEARCH_ERROR=10;

	private List<BaseNote> noteList;
	private List<BaseNote> nativeNotes;

	private int currentPage = 0;
	private int pageSize = 10;

	private BadgeView badge;
	
	private PopupWindow pop;
	private Button btnSure;
	private Button btnCancel;
	
	private RequestMessageTask requestMessageTask = null;

	private WaterfallListView mNotesView;
	private WaterfallOtherAdapter mNotesAdapter;

	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Date curDate = new Date(System.currentTimeMillis());

	/**
	 * The update may come from another thread, so the reload from page 0 is posted to the UI
	 * thread.
	 */
	private UpdateListener mUpdateListener = new UpdateListener() {

		@Override
		public void onUpdate(Object arg, int id) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					currentPage = 0;
					getNoteSummarys(currentPage, pageSize, 1);
				}
			});
		}
	};
	
	/**
	 * Created with the activity on the main thread, so results sent by the worker threads are
	 * applied to the views there.
	 */
	Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case WHAT_LOAD:
				addNoteToView((List<BaseNote>)msg.obj, msg.arg1);
				break;
			case WHAT_LOAD_EMPTY:
				// The empty case still calls updateView so the empty-state child is shown when
				// noteList holds nothing. A refresh then shows only the local notes, so notes gone
				// from the server go from the list too.
				if (msg.arg1 == 1) {
					noteList.clear();
					mNotesAdapter.notifyDataSetChanged();
					loadNativeNotes();
				}
				stopLoad(msg.arg1);
				updateView();
				break;
			case WHAT_LOAD_FAILED:
				stopLoad(msg.arg1);
				showToast(getResources().getString(R.string.notes_load_failed_tip),Toast.LENGTH_SHORT);
				break;
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1);
				showToast(getResources().getString(R.string.notes_load_error_tip),Toast.LENGTH_SHORT);
				break;
			case WHAT_DELETE:
				deleteResult((Boolean)msg.obj, msg.arg1);
				break;
			case WHAT_DELETE_FAILED:
				showToast(getResources().getString(R.string.notes_delete_failed_tip),Toast.LENGTH_SHORT);
				break;
			case WHAT_DELETE_ERROR:
				showToast(getResources().getString(R.string.notes_delete_error_tip),Toast.LENGTH_SHORT);
				break;
			case WHAT_SEARCH:
				detailResult((NoteModel)msg.obj);
				break;
			case WHAT_SEARCH_FAILED:
				showToast(getResources().getString(R.string.notes_search_failed_tip),Toast.LENGTH_SHORT);
				break;
			case WHAT_SEARCH_ERROR:
				showToast(getResources().getString(R.string.notes_search_error_tip),Toast.LENGTH_SHORT);
				break;
			}
		}
		
	};
	
	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_header_btn_leftimg:
				badge.hide();
				Intent intentNews = new Intent();
				intentNews.setClass(NotesActivity.this, NewsActivity.class);
				startActivity(intentNews);
				break;
			case R.id.common_header_btn_rightimg:
				Intent intentSetting = new Intent();
				intentSetting.setClass(NotesActivity.this, SettingActivityNew.class);
				startActivity(intentSetting);
				break;
			case R.id.user_header_photo:
				Intent intentProfile = new Intent();
				intentProfile.setClass(NotesActivity.this, ProfileActivity.class);
				startActivity(intentProfile);
				break;
			}
		}
	};
	
	OnClickListener mFooterOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_footer_llyt_stroll:
				onBackPressed();
				break;
			case R.id.common_footer_iv_add:
				Intent intentPhotes = new Intent();
				intentPhotes.putExtra("type", 1);
				intentPhotes.setClass(NotesActivity.this, ChooseActivity.class);
				startActivity(intentPhotes);
				break;
			}
		}
	};

	WaterfallOtherAdapter.OnDeleteListener mOnDeleteListener = new WaterfallOtherAdapter.OnDeleteListener() {

		@Override
		public void onDelete(Object parent, int position, Object data) {
			BaseNote note = (BaseNote) data;
			openDialog(note, position);
			
		}
	};

	WaterfallOtherAdapter.OnPublishListener mOnPublishListener = new WaterfallOtherAdapter.OnPublishListener() {

		@Override
		public void onPublish(Object parent, int position, Object data) {
		}
	};

	/**
	 * State 1 opens the browser and state 2 does nothing. Any other state opens the local copy,
	 * found by creation date, for editing, and nothing happens when there is no local copy.
	 */
	WaterfallOtherAdapter.OnItemClickListener mOnItemClickListener = new WaterfallOtherAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(Object parent, int position, Object data) {
			BaseNote note = (BaseNote) data;
			if(note.getNoteState() == BaseNote.NOTE_SATE_ACTD){
				Intent intentBrowse = new Intent();
				intentBrowse.setClass(NotesActivity.this, BrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("note", note);
				intentBrowse.putExtras(bundle);
				startActivity(intentBrowse);
			}else if(note.getNoteState() == BaseNote.NOTE_SATE_UPLOADING){
				// notes in state 2 are not opened
			}else{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				NoteModel noteModel = AppHandler.getInstance()
						.getNativeNote(noteList.get(position).getCreateDate());
				if (noteModel != null) {
					mBundle.putSerializable("editNote", noteModel);
					mBundle.putBoolean("isEdit", true);
					intent.putExtras(mBundle);
					intent.setClass(NotesActivity.this, EditNoteActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Both buttons close the dialog. Only "sure" deletes, using the tags stored by openDialog.
	 */
	OnClickListener mPopupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_note_dialog_btn_sure:
				deleteNote((BaseNote) btnSure.getTag(), (Integer) btnCancel.getTag());
				break;
			case R.id.delete_note_dialog_btn_cancel:
				break;
			}
			closeDialog();
		}
	};
	
	/**
	 * Closes the popup on a touch outside it and consumes that touch.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				return true;
			}
			return false;
		}
	};
	
	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only ACTION_DOWN is handled, so one press of menu or back closes the popup once.
			if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
				closeDialog();
				return true;
			}
			return false;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// After a logout in its settings, back from the login screen leaves for the feed below.
		if (!AppHandler.getInstance().isLogin()) {
			finish();
			return;
		}
		setUserView();
		checkNetwork();
		// 消息提醒
		if (AppHandler.getInstance().getOpenMessageRemind()) {
			requestMessageTask = new RequestMessageTask(
					new RequestMessageListener() {
						@Override
						public void onNewMessages(MessageContent messages) {
							if (messages != null) {
								int size = BlackListFilter
										.MessageFilter(messages, false, true).size();
								if (size > 0) {
									setMessageTip(size);
								}
							}
						}
					});
		}
	}
	
	@Override
	protected void onPause() {
		// Polling is stopped and the popup closed so neither stays active while the activity is
		// paused.
		super.onPause();
		if (AppHandler.getInstance().getOpenMessageRemind()
				&& requestMessageTask != null)
			requestMessageTask.stopMessageTask();
		// 关闭pop对话框
		closeDialog();
	}

	@Override
	public void onRefresh() {
		// When offline, both indicators are stopped and nothing is fetched.
		if (!checkNetwork()) {
			stopLoading();
		} else {
			currentPage = 0;
			getNoteSummarys(currentPage, pageSize, 1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!checkNetwork()) {
			stopLoading();
		} else {
			getNoteSummarys(currentPage, pageSize, 2);
		}
	}

	@Override
	protected void init() {
		// The layout must be set before the findViewById calls below. setHeader and the footer
		// listeners use fields this class never assigns, so super.init() must run first.
		setContentView(R.layout.activity_notes_layout);
		super.init();
		setHeader();
		mUserName = (TextView) findViewById(R.id.user_tv_name);
		mUserGender = (ImageView) findViewById(R.id.user_iv_gender);
		mUserRank = (TextView) findViewById(R.id.user_tv_rank);
		mUserPhoto = (CircleImageView) findViewById(R.id.user_header_photo);
		mUserPhoto.setOnClickListener(mOnClickListener);
		mFlipper = (ViewFlipper) findViewById(R.id.notes_vf_flipper);
		mFooterAdd.setOnClickListener(mFooterOnClickListener);
		mFooterStroll.setOnClickListener(mFooterOnClickListener);
		AppHandler.getInstance().setUpdateListener(mUpdateListener);
		setFetcher();
		setView();
		// firstLoad needs noteList, mNotesAdapter and mFlipper, so it must follow setView.
		firstLoad();
		initPopupDialog();
	}
	
	private void setHeader(){
		mHeaderImgTitle.setVisibility(View.VISIBLE);
		mHeaderLeftImg.setVisibility(View.VISIBLE);
		mHeaderLeftImg.setBackgroundResource(R.drawable.common_header_btn_messages_selector);
		mHeaderRightImg.setVisibility(View.VISIBLE);
		mHeaderRightImg.setBackgroundResource(R.drawable.common_header_btn_setting_selector);
		mHeaderLeftImg.setOnClickListener(mOnClickListener);
		mHeaderRightImg.setOnClickListener(mOnClickListener);
		badge = new BadgeView(this, mHeaderLeftImg);
	}

	private void setFetcher() {

	}

	private void setView() {
		noteList = new ArrayList<BaseNote>();
		mNotesView = (WaterfallListView) findViewById(R.id.notes_waterfall);
		mNotesView.setPullLoadEnable(true);
		mNotesView.setWaterfallListViewListener(this, 0);
		mNotesAdapter = new WaterfallOtherAdapter(this, noteList,
				R.layout.waterfall_item_other_layout, 0);
		mNotesAdapter.setOnDeleteListener(mOnDeleteListener);
		mNotesAdapter.setOnPublishListener(mOnPublishListener);
		mNotesAdapter.setOnItemClickListener(mOnItemClickListener);
		mNotesView.setAdapter(mNotesAdapter);
	}

	/**
	 * Child 0 holds the list and child 1 the empty state.
	 */
	private void updateView() {
		if (noteList.size() > 0) {
			mFlipper.setDisplayedChild(0);
		} else {
			mFlipper.setDisplayedChild(1);
		}
		
	}

	private void setUserView() {
		UserModel userModel = AppHandler.getInstance().getUserInfo();
		// A null or empty nick falls back to the default string. The rank reads like "LV：5".
		if (userModel.getNick() != null && !userModel.getNick().equals("")) {
			mUserName.setText(userModel.getNick());
		}else{
			mUserName.setText(getResources().getString(R.string.notes_user_nick_str));
		}
		mUserGender.setImageResource(userModel.getGender()?R.drawable.male_iv_flag:R.drawable.female_iv_flag);
		mUserRank.setText(String.format("LV："+"%1$d",userModel.getLevel()));
		ImageProvider.Loader.displayImage(userModel.getUrl(), mUserPhoto,
				ImageProvider.HeaderOptions);
	}

	private void initPopupDialog() {
		View popView = getLayoutInflater().inflate(
				R.layout.delete_note_dialog_layout, null);
		btnSure = (Button) popView.findViewById(R.id.delete_note_dialog_btn_sure);
		btnCancel = (Button) popView
				.findViewById(R.id.delete_note_dialog_btn_cancel);
		pop = PopupMenu.getFullMenu(popView, touchListener, keyListener);
		btnSure.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
	}
	
	/**
	 * Toggles the popup. The note and its position are kept in the button tags for
	 * mPopupClickListener to read.
	 */
	private void openDialog(BaseNote note,int position) {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation((View) findViewById(R.id.notes_rlyt_popup),
					Gravity.CENTER, 0, 0);
			btnSure.setTag(note);
			btnCancel.setTag(position);
		}
	}

	private void closeDialog() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Handles a WHAT_LOAD result on the UI thread. On refresh the list is cleared only when
	 * loadNativeNotes showed nothing. Otherwise server notes are added after the local ones
	 * already in the list.
	 */
	private void addNoteToView(List<BaseNote> notes, int stateType) {
		if (stateType == 1) {
			if (nativeNotes == null || nativeNotes.size() <= 0) {
				noteList.clear();
			}
			mNotesAdapter.addItemLast(notes);
			mNotesAdapter.notifyDataSetChanged();
			nativeNotes = null;
		} else if( notes != null && notes.size() > 0){
			mNotesAdapter.addItemLast(notes);
			mNotesAdapter.notifyDataSetChanged();
		}
		// Runs for refresh too: a refresh loads page 0 and leaves currentPage at 1, so the next
		// load more asks for page 1, even when the page was empty.
		currentPage++;
		stopLoad(stateType);
		updateView();
	}
	
	/**
	 * The position is checked again because the list may have changed while the server call ran.
	 */
	private void deleteResult(Boolean isDone,int position){
		if(isDone){
			if(position >= 0 && position < noteList .size()){
				noteList.remove(position);
				mNotesAdapter.notifyDataSetChanged();
				if(noteList.size() <= 0 ){
					currentPage = 0;
					getNoteSummarys(currentPage, pageSize, 1);
				}
				showToast(getResources().getString(R.string.notes_delete_success_tip),Toast.LENGTH_SHORT);
			}
		}else{
			showToast(getResources().getString(R.string.notes_delete_error_tip),Toast.LENGTH_SHORT);
		}
	}
	
	private void detailResult(NoteModel note){
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("editNote", note);
		mBundle.putBoolean("isEdit", true);
		intent.putExtras(mBundle);
		intent.setClass(NotesActivity.this, EditNoteActivity.class);
		startActivity(intent);
	}
	

	/**
	 * Flag 1 stops the refresh indicator and any other value stops load more. nativeNotes is
	 * cleared either way, so the next refresh decides again from a fresh local read.
	 */
	private void stopLoad(int flag) {
		if (flag == 1) {
			mNotesView.stopRefresh();
		} else
			mNotesView.stopLoadMore();
		nativeNotes = null;
	}

	/**
	 * Used when offline and the caller does not know which gesture started, so both indicators are
	 * stopped.
	 */
	private void stopLoading() {
		mNotesView.stopRefresh();
		mNotesView.stopLoadMore();
	}

	private void firstLoad() {
		getNoteSummarys(currentPage, pageSize, 1);
	}

	/**
	 * Pages are sliced from one full summary list on the client; opt 1 means refresh and opt 2
	 * means load more. For refresh, local notes are shown at once, even offline, before the
	 * network fetch runs.
	 */
	private void getNoteSummarys(final int index, final int size,
			final int opt) {
		if (opt == 1) {
			loadNativeNotes();
		}
		if (checkNetwork()) {
			new Thread() {
				public void run() {
					mHandler.sendMessage(searchNoteSummarys(index, size, opt));
				};
			}.start();
		}
	}
	
	/**
	 * Runs on a worker thread and only builds a Message; the view is changed later in mHandler.
	 * Every outcome sets arg1 to opt so the handler can stop the matching indicator.
	 */
	private Message searchNoteSummarys(int index,int size,int opt){
		Message msg = new Message();
		try {
			ResponseSummary resSummarys = AppHandler.getInstance()
					.getSelfSummary();
			if (resSummarys != null) {
				List<NoteSummary> summarys = resSummarys.getList();
				if (summarys != null && summarys.size() > 0) {
					List<BaseNote> notes = new ArrayList<BaseNote>();
					List<Integer> ids = new ArrayList<Integer>();
					// Takes summaries index*size up to index*size+size-1. Example: index 2, size
					// 10 with 25 summaries gives positions 20..24. An index past the end gives an
					// empty list that is still sent as WHAT_LOAD.
					for (int i = 0; i < size
							&& (index * size + i) < summarys.size(); i++) {
						ids.add(summarys.get(index * size + i).getId());
						BaseNote tempNote = new BaseNote();
						tempNote.setId(summarys.get(index * size + i).getId());
						notes.add(tempNote);
					}

					if (ids.size() > 0) {
						RequestSummaryDetails reqNotes = new RequestSummaryDetails();
						reqNotes.setNoteList(ids);
						List<BaseNote> newNotes = AppHandler.getInstance()
								.getSummaryDetails(reqNotes);
						if (newNotes != null && newNotes.size() > 0) {
							// Keeps the summary order: each placeholder is swapped for the detail
							// note with the same id. A placeholder with no match stays as the bare
							// BaseNote.
							for (int i = 0; i < notes.size(); i++) {
								for (BaseNote baseNote : newNotes) {
									if (baseNote.getId() == notes.get(i).getId()) {
										notes.set(i, baseNote);
										break;
									}
								}
							}
						}
					}
					// Notes with no cover are dropped. After a removal, i and len both step back
					// so the element that moved into slot i is still checked.
					for (int i = 0, len = notes.size(); i < len; i++) {
						if (notes.get(i).getCover() == null) {
							notes.remove(i);
							len--;
							i--;
						}
					}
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
			msg.what = WHAT_LOAD_ERROR;
			msg.obj = e;
			msg.arg1 = opt;
		}
		return msg;
	}
	
	/**
	 * Notes in state 0 or 3 that have a local copy, found by creation date, are deleted locally
	 * only and never sent to the server. All other notes are deleted through the server on a
	 * worker thread.
	 */
	private void deleteNote(final BaseNote note,final int position){
		int noteState = noteList.get(position).getNoteState();
		if (noteState == BaseNote.NOTE_SATE_EDIT || noteState == BaseNote.NOTE_SATE_ERROR) {
			// 删除本地
			NoteModel noteDelete = AppHandler.getInstance().getNativeNote(
					noteList.get(position).getCreateDate());
			if (noteDelete != null) {
				AppHandler.getInstance().deleteNativeNote(
						noteList.get(position).getCreateDate());
				noteList.remove(position);
				mNotesAdapter.notifyDataSetChanged();
				// An empty list reloads from page 0 so local or remaining server notes come back.
				if (noteList.size() <= 0) {
					currentPage = 0;
					getNoteSummarys(currentPage, pageSize, 1);
				}
				return;
			}
		}
		if (checkNetwork()) {
			new Thread() {
				public void run() {
					mHandler.sendMessage(deleteData(note,position));
				};
			}.start();
		}
	}
	
	private Message deleteData(BaseNote note,int position){
		Message msg = new Message();
		try {
			RequestNoteUpdate reqNote = new RequestNoteUpdate();
			reqNote.setNoteId(note.getId());
			BaseResponse done = AppHandler.getInstance().deleteNote(reqNote);
			msg.what = WHAT_DELETE;
			// If deleteNote returns null, the NullPointerException is caught below and reported as
			// WHAT_DELETE_ERROR. Failure messages carry no position.
			msg.obj = done.isDone();
			msg.arg1 = position;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_DELETE_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_DELETE_ERROR;
			msg.obj = e;
		}
		return msg;
	}
	
	private void getNoteDetail(final BaseNote note){
		if (checkNetwork()) {
			new Thread() {
				public void run() {
					mHandler.sendMessage(searchNoteDetail(note));
				};
			}.start();
		}
	}
	
	private Message searchNoteDetail(BaseNote note){
		Message msg = new Message();
		try {
			NoteModel detailNote = new NoteModel();
			NoteContent content = AppHandler.getInstance().getNoteContent(
					note.getId());
			detailNote.setContent(content);
			detailNote.setId(note.getId());
			detailNote.setTitle(note.getTitle());
			msg.what = WHAT_SEARCH;
			msg.obj = detailNote;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_SEARCH_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_SEARCH_ERROR;
			msg.obj = e;
		}
		return msg;
	}
	
	
	private void setMessageTip(int counter){
		badge.setBadgePosition(2);
		badge.setTextSize(13.0f);
		badge.setGravity(Gravity.CENTER);
		// A count of zero hides the badge and any other count is shown as text.
		if(counter==0 ){
			badge.hide();
		}else{
			badge.setText(counter+"");
			badge.show();
		}
		 
	}
	
	/**
	 * Replaces the visible list with the sorted local notes only when there are some. nativeNotes
	 * stays set until the load finishes, and addNoteToView checks it.
	 */
	private void loadNativeNotes() {
		nativeNotes = null;
		nativeNotes = AppHandler.getInstance().getSortedNativeNotes();
		if (nativeNotes != null && nativeNotes.size() > 0) {
			noteList.clear();
			noteList.addAll(nativeNotes);
			mNotesAdapter.notifyDataSetChanged();
			updateView();
		}
	}
	
}
