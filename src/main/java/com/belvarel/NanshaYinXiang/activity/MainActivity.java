/*
 * Shows two tabs of note summaries, a chosen tab at index 0 and a lasted tab at index 1, as
 * waterfall lists inside a ViewPager. A refresh, a load-more or a tab switch calls loadData, which
 * runs searchData on a worker thread. searchData combines cached and server data for one page and
 * packs the result into a Message for mHandler. The handler runs on the main thread and updates
 * the list behind the adapter, or stops the loading indicators. curIndex decides which tab's list,
 * view and page counter each step uses.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.WaterfallMainAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;
import com.belvarel.NanshaYinXiang.model.ResponseSummary;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.view.WaterfallListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Both waterfall views register this activity with id 0, so onRefresh and onLoadMore cannot tell
 * the views apart and use curIndex to pick the tab.
 */
public class MainActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {
	
	private ViewPager mTabPager;
	private LinearLayout mLlytChosen;
	private LinearLayout mLlytLasted;
	
	/**
	 * Holds one header per child of tab_header_llyt; each header stores its position as its tag,
	 * which the tab click listener reads back.
	 */
	private LinearLayout[] tabHeaders;
	private int tabCount;
	
	/**
	 * Is 0 for the chosen tab and 1 for the lasted tab, following the page order in loadPagers; it
	 * is passed to loadData as the search type.
	 */
	private int curIndex;
	
	private WaterfallListView mChoosenView;
	private WaterfallListView mLastedView;
	private WaterfallMainAdapter mChoosenAdapter;
	private WaterfallMainAdapter mLastedAdapter;
	
	private List<BaseNote> choosenList;
	private List<BaseNote> lastedList;
	
	/**
	 * These are the message codes for mHandler. For load results, arg1 carries opt (1 replaces the
	 * list, 2 appends to it) and arg2 carries the tab index.
	 */
	private final int WHAT_LOAD = 1;
	private final int WHAT_EMPTY = 2;
	private final int WHAT_FAILED = 3;
	private final int WHAT_ERROR = 4;
	private final int WHAT_EXIT = 5;
	
	/**
	 * Each counter holds the zero-based page that the next load-more will request. addNoteToView
	 * increments it after a load, and a refresh resets it to 0. For example, after a first load
	 * succeeds curChoosePage is 1, so the next load-more asks for items 10 to 19.
	 */
	private int curChoosePage = 0;
	private int curLastedPage = 0;
	private int pageSize = 10;
	
	/**
	 * Stays true for 2 seconds after a first back press, until WHAT_EXIT clears it.
	 */
	private boolean mIsExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;		
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		checkNetwork();
		if(AppHandler.getInstance().getMainRefresh()){
			if (curIndex == 0) {
				curChoosePage = 0;
			} else {
				curLastedPage = 0;
			}
			loadData(curIndex, 0, pageSize, 1);
			AppHandler.getInstance().setMainRefresh(false);
		}
	}

	@Override
	public void onRefresh() {
		if (!checkNetwork()) {
			stopLoading();
		} else {
			if (curIndex == 0) {
				curChoosePage = 0;
			} else {
				curLastedPage = 0;
			}
			loadData(curIndex, 0, pageSize, 1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!checkNetwork()) {
			stopLoading();
		} else {
			if (curIndex == 0) {
				loadData(curIndex, curChoosePage, pageSize, 2);
			} else {
				loadData(curIndex, curLastedPage, pageSize, 2);
			}
		}
	}
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_main_layout);
		super.init();
		setHeader();
		mTabPager = (ViewPager) findViewById(R.id.main_view_pager);
		mLlytChosen = (LinearLayout) findViewById(R.id.tab_header_llyt_chosen);
		mLlytLasted = (LinearLayout) findViewById(R.id.tab_header_llyt_lasted);
		
		mTabPager.setOnPageChangeListener(mOnPageChangeListener);
		
		mFooterAdd.setOnClickListener(mFooterOnClickListener);
		mFooterUser.setOnClickListener(mFooterOnClickListener);
		
		setTabView();
		loadPagers();
		setChosenTab();
		firstLoad();
	}
	
	private void setHeader() {
		mHeaderImgTitle.setVisibility(View.VISIBLE);
	}
	
	private void setFetcher(){
	}
	
	/**
	 * Every header starts enabled, including the header of the starting tab 0; only setCurPoint
	 * later disables the selected one.
	 */
	private void setTabView() {
		curIndex = 0;
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.tab_header_llyt);
		tabCount = mLayout.getChildCount();
		tabHeaders = new LinearLayout[tabCount];
		for (int i = 0; i < tabCount; i++) {
			tabHeaders[i] = (LinearLayout) mLayout.getChildAt(i);
			tabHeaders[i].setEnabled(true);
			tabHeaders[i].setOnClickListener(mTabClickListener);
			tabHeaders[i].setTag(i);
		}
	}
	
	/**
	 * The adapters wrap choosenList and lastedList directly. Because of this, addNoteToView can
	 * change those lists and call notifyDataSetChanged to refresh the views.
	 */
	private void loadPagers() {
		choosenList = new ArrayList<BaseNote>();
		lastedList = new ArrayList<BaseNote>();
		setFetcher();
		
		LayoutInflater mLi = LayoutInflater.from(this);
		View chosenView = mLi.inflate(
				R.layout.waterfall_chosen_layout, null);
		View lastedView = mLi.inflate(
				R.layout.waterfall_lasted_layout, null);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(chosenView);
		views.add(lastedView);
		// Serves the same two inflated views every time instead of recreating them.
		// instantiateItem returns the view itself, which is why isViewFromObject can compare by
		// identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
		mChoosenView = (WaterfallListView) chosenView.findViewById(R.id.main_chosen_waterfall);
		mChoosenView.setPullLoadEnable(true);
		mChoosenView.setWaterfallListViewListener(this, 0);
		
		mLastedView = (WaterfallListView) lastedView.findViewById(R.id.main_lasted_waterfall);
		mLastedView.setPullLoadEnable(true);
		mLastedView.setWaterfallListViewListener(this, 0);
		
		mChoosenAdapter = new WaterfallMainAdapter(this, choosenList, R.layout.waterfall_item_main_layout);
		mLastedAdapter = new WaterfallMainAdapter(this, lastedList, R.layout.waterfall_item_main_layout);
		
		mChoosenAdapter.setOnItemClickListener(mOnItemClickListener);
		mChoosenAdapter.setOnHeaderViewListener(mOnHeaderViewListener);
		mLastedAdapter.setOnItemClickListener(mOnItemClickListener);
		mLastedAdapter.setOnHeaderViewListener(mOnHeaderViewListener);

		mChoosenView.setAdapter(mChoosenAdapter);
		mLastedView.setAdapter(mLastedAdapter);
	}

	/**
	 * Returns early on an out-of-range index or the tab that is already current. The tab click
	 * listener calls this and then setCurrentItem, which fires onPageSelected; the second call
	 * then hits the same-index check and does nothing.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > tabCount - 1 || curIndex == index) {
			return;
		}
		tabHeaders[curIndex].setEnabled(true);
		tabHeaders[index].setEnabled(false);
		curIndex = index;
		
		if(index == 0){
			curChoosePage = 0;
			setChosenTab();
		} else {
			curLastedPage = 0;
			setLastedTab();
		}
	}
	
	private void setChosenTab(){
		mLlytChosen.setBackgroundColor(getResources().getColor(
				R.color.maincolour));
		mLlytLasted.setBackgroundColor(getResources().getColor(
				R.color.bgcolour));
	}
	
	private void setLastedTab(){
		mLlytChosen.setBackgroundColor(getResources().getColor(
				R.color.bgcolour));
		mLlytLasted.setBackgroundColor(getResources().getColor(
				R.color.maincolour));
	}

	/**
	 * This is a double-press exit. The first press shows a toast and posts WHAT_EXIT with a 2000
	 * ms delay to clear the flag. A second press within that time opens the home screen, notifies
	 * MobclickAgent and ends the process.
	 */
	private void exit() {
		if (!mIsExit) {
			mIsExit = true;
			Toast.makeText(getApplicationContext(), R.string.main_exit_tip_str,
					Toast.LENGTH_SHORT).show();
			Message msg = new Message();
			msg.what = WHAT_EXIT;
			mHandler.sendMessageDelayed(msg, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			MobclickAgent.onKillProcess(this);
			System.exit(0);
		}
	}
	
	private void firstLoad(){
		curChoosePage = 0;
		curLastedPage = 0;
		loadData(curIndex, 0, pageSize, 1);
	}

	/**
	 * Network state is read on the calling thread before the worker starts, and the worker uses
	 * that value throughout the search.
	 */
	private void loadData(final int searchType, final int index, final int size, final int opt) {
		final Boolean isCon = checkNetwork(); 
		new Thread() {
			@Override
			public void run() {
				mHandler.sendMessage(searchData(searchType, index, size, opt, isCon));
			}
		}.start();
	}
	
	/**
	 * The summary list comes from the local cache and is fetched from the server only when online
	 * with no cached list. The list is then filtered by blocked users, cut to one page and filled
	 * with note details. For example, with index 2, size 10 and 25 summaries, the loop takes items
	 * 20 to 24.
	 */
	private Message searchData(int searchType, int index, int size, int opt, Boolean isCon){
		Message msg = new Message();
		try {
			List<NoteSummary> summarys = AppHandler.getInstance().getNativeSummary(searchType, isCon);
			// When offline with no cached list, summarys stays null and falls through to the empty
			// check below.
			if(isCon && summarys == null){				
				ResponseSummary resSummarys = null;
				if(searchType == 0){
					resSummarys = AppHandler.getInstance().getChoosenSummary();
				} else {
					resSummarys = AppHandler.getInstance().getLastedSummary();
				}
				if(resSummarys == null){
					msg.what = WHAT_EMPTY;
					msg.arg1 = opt;
					msg.arg2 = searchType;
					msg.obj = isCon;
					return msg;
				}
				summarys = resSummarys.getList();
				AppHandler.getInstance().saveNativeSummary(summarys, searchType);
			}			
			if(AppHandler.getInstance().isLogin()){
				List<UserModel> shields = AppHandler.getInstance().getNativeShields(isCon);
				if(isCon && shields == null){
					shields = AppHandler.getInstance().getShieldList();
					if(shields != null){
						AppHandler.getInstance().saveNativeShields(shields);
					}
				}
				// drop summaries written by users the current user has blocked
				if(shields != null && summarys != null){
					// After a removal, i and len are decremented so that the element shifted into
					// slot i is examined next.
					for (int i = 0, len = summarys.size(); i < len; i++) {
						int tempId = summarys.get(i).getUser().getUrlId();
						for (int j = 0; j < shields.size(); j++) {
							if(tempId == shields.get(j).getUrlId()){
								summarys.remove(i);
								len--;
								i--;
							}
						}
					}
				}
			}
			// obj carries isCon so the handler shows the empty-list toast only when online.
			if(summarys == null || summarys.size() <= 0){
				msg.what = WHAT_EMPTY;
				msg.arg1 = opt;
				msg.arg2 = searchType;
				msg.obj = isCon;
				return msg;
			}
			List<BaseNote> notes = new ArrayList<BaseNote>();
			List<Integer> ids = new ArrayList<Integer>();
			NoteSummary summNote = null;
			BaseNote tempNote = null;
			List<BaseNote> cacheNotes = AppHandler.getInstance().getNativeSummaryDetails(searchType, isCon);
			for (int i = 0; i < size && (index * size + i) < summarys.size(); i++) {
				summNote = summarys.get(index * size + i);
				tempNote = checkNotes(summNote, cacheNotes, isCon);
				// A null cover marks a bare note from checkNotes whose details must be fetched.
				if(tempNote.getCover() == null){
					ids.add(summNote.getId());
				}
				notes.add(tempNote);
			}
			// Details are fetched only when online. They are merged into the cache, the cache is
			// saved, and each bare note in this page is replaced by the fetched note with the same
			// id.
			if(ids.size() > 0 && isCon){
				RequestSummaryDetails reqNotes = new RequestSummaryDetails();
				reqNotes.setNoteList(ids);
				List<BaseNote> newNotes = AppHandler.getInstance().getSummaryDetails(reqNotes);
				if(newNotes != null && newNotes.size() > 0){
					if(cacheNotes == null){
						cacheNotes = new ArrayList<BaseNote>();
					}
					updateCache(newNotes, cacheNotes);
					AppHandler.getInstance().saveNativeSummaryDetails(cacheNotes, searchType);
					for (int i = 0; i < notes.size(); i++) {
						for (BaseNote baseNote : newNotes) {
							if(baseNote.getId() == notes.get(i).getId()){
								notes.set(i, baseNote);
								break;
							}
						}
					}
				}
			}
			// notes whose details could not be fetched are not shown
			for (int i = 0, len = notes.size(); i < len; i++) {
				if(notes.get(i).getCover() == null){
					notes.remove(i);
					len--;
					i--;
				}
			}			
			msg.what = WHAT_LOAD;
			msg.obj = notes;
			msg.arg1 = opt;
			msg.arg2 = searchType;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_FAILED;
			msg.obj = e;
			msg.arg1 = opt;
			msg.arg2 = searchType;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_ERROR;
			msg.obj = e;
			msg.arg1 = opt;
			msg.arg2 = searchType;
		}
		return msg;
	}
	
	
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Date curDate = new Date(System.currentTimeMillis());  
	
	// returns the cached note if it is still current, otherwise a bare note holding only the id
	private BaseNote checkNotes(NoteSummary tempNote, List<BaseNote> cacheNotes, Boolean isCon){
		BaseNote note = null;
		if(cacheNotes != null){
			for (int j = 0; j < cacheNotes.size(); j++) {
				BaseNote cacheNote = cacheNotes.get(j);
				if(tempNote.getId() == cacheNote.getId()){
					if(isCon){
						if(tempNote.getTime() <= cacheNote.getDate()){
							return cacheNote;
						}
						note = new BaseNote();
						note.setId(tempNote.getId());
						return note;
					} else {
						return cacheNote;
					}
				}
			}
		} 
		note = new BaseNote();
		note.setId(tempNote.getId());
		return note;
	}
	
	/**
	 * A new note replaces a cached note with the same id only when its date is later. A note whose
	 * id is not found in the cache is appended to it.
	 */
	private void updateCache(List<BaseNote> newNotes, List<BaseNote> cacheNotes){
		for (int i = 0; i < newNotes.size(); i++) {
			BaseNote newTemp = newNotes.get(i);
			Boolean isExist = false;
			for (int j = 0; j < cacheNotes.size(); j++) {
				BaseNote cacheTemp = cacheNotes.get(j);
				if(newTemp.getId() == cacheTemp.getId()){
					if(newTemp.getDate() > cacheTemp.getDate()){
						cacheNotes.set(j, newTemp);
					}
					isExist = true;
				} 
			}
			if(!isExist){
				cacheNotes.add(newTemp);
			} 
		}
	}
	
	/**
	 * notes is never null when it comes from WHAT_LOAD. The page counter advances even when the
	 * page ends up empty, for example when every note lacked a cover, so the next load-more moves
	 * past that page.
	 */
	private void addNoteToView(List<BaseNote> notes, int type, int tabIndex){
		if(tabIndex == 0){
			if (type == 1) {
				choosenList.clear();
				choosenList.addAll(notes);
				mChoosenAdapter.notifyDataSetChanged();
			} else {
				if(notes != null && notes.size() > 0) {
					choosenList.addAll(notes);
					mChoosenAdapter.notifyDataSetChanged();
				}
			}
			curChoosePage++;
		} else {
			if (type == 1) {
				lastedList.clear();
				lastedList.addAll(notes);
				mLastedAdapter.notifyDataSetChanged();
			} else {
				if(notes != null && notes.size() > 0) {
					lastedList.addAll(notes);
					mLastedAdapter.notifyDataSetChanged();
				}
			}
			curLastedPage++;
		}
		stopLoad(type, tabIndex);
	}
	
	/**
	 * Stops the pull-to-refresh indicator for type 1, or the load-more indicator otherwise, on the
	 * view of the given tab.
	 */
	private void stopLoad(int type, int tabIndex){
		if(tabIndex == 0){
			if (type == 1) {
				mChoosenView.stopRefresh();
			} else {
				mChoosenView.stopLoadMore();
			}
		} else {
			if (type == 1) {
				mLastedView.stopRefresh();
			} else {
				mLastedView.stopLoadMore();
			}
		}
	}
	
	/**
	 * Stops both indicators on both views, because it is called without knowing which view started
	 * loading.
	 */
	private void stopLoading(){
		mChoosenView.stopRefresh();
		mChoosenView.stopLoadMore();
		mLastedView.stopRefresh();
		mLastedView.stopLoadMore();
	}
	
	/**
	 * A Handler built with no Looper binds to the thread that creates it; this field is created
	 * when the activity is built, so list and adapter changes happen on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOAD:
				addNoteToView((List<BaseNote>) msg.obj, msg.arg1, msg.arg2);
				break;
			case WHAT_EMPTY:
				stopLoad(msg.arg1, msg.arg2);
				// obj is the isCon Boolean that searchData stored.
				if((Boolean)msg.obj){
					showToast(getResources().getString(R.string.main_notes_empty_tip), Toast.LENGTH_SHORT);
				}
				break;
			case WHAT_FAILED:
				stopLoad(msg.arg1, msg.arg2);
				showToast(getResources().getString(R.string.main_notes_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_ERROR:
				stopLoad(msg.arg1, msg.arg2);
				showToast(getResources().getString(R.string.main_notes_error_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_EXIT:
				mIsExit = false;
				break;
			default:
				break;
			}
		}
	};
	
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setCurPoint(position);
			loadData(curIndex, 0, pageSize, 1);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			mTabPager.setCurrentItem(pos);
		}
	};
	
	View.OnClickListener mFooterOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_footer_llyt_user:
				Intent intent = new Intent();
				if(AppHandler.getInstance().isLogin()){
					intent.setClass(MainActivity.this, NotesActivity.class);
				} else {
					intent.putExtra("loginTo", 0);
					intent.setClass(MainActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.common_footer_iv_add:
				Intent intentPhotes = new Intent();
				intentPhotes.putExtra("type", 1);
				intentPhotes.setClass(MainActivity.this, ChooseActivity.class);
				startActivity(intentPhotes);
				break;
			default:
				break;
			}
		}
	};
	
	WaterfallMainAdapter.OnItemClickListener mOnItemClickListener = new WaterfallMainAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(Object adapter, int position, Object item) {
			BaseNote note = (BaseNote) item;
			Intent intentBrowse = new Intent();
			intentBrowse.setClass(MainActivity.this, BrowseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			startActivity(intentBrowse);
		}
	};
	
	WaterfallMainAdapter.OnHeaderViewListener mOnHeaderViewListener = new WaterfallMainAdapter.OnHeaderViewListener() {
		@Override
		public void OnHeaderView(Object adapter, int position, Object userID) {
			Intent intentOther = new Intent();
			if(AppHandler.getInstance().isLogin()){
				int userId = (Integer)userID;
				if(userId == AppHandler.getInstance().getUserInfo().getUrlId()){
					intentOther.setClass(MainActivity.this, NotesActivity.class);
				} else {
					intentOther.setClass(MainActivity.this, OtherNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userID", userId );
					intentOther.putExtras(bundle);
				}
			} else {
				intentOther.putExtra("loginTo", 3);
				intentOther.setClass(MainActivity.this, LoginActivity.class);
			}
			startActivity(intentOther);
			AppHandler.getInstance().setMainRefresh(true);
		}
	};
}
