/*
 * Shows one note as a browsable page: a timeline of its events beside an expandable photo list,
 * with a floating comment (danmu) layer, a like button and a comment input row. init reads the
 * serialized note from the launching intent. Each request method then runs its server call on a
 * new thread and posts one Message to mHandler, whose switch updates views on the main thread. The
 * note content must arrive before setData builds both adapters, and the read is reported only
 * after that. The click listeners and the scroll listener keep the highlighted timeline item and
 * the visible photo group in step through selectedEvent and timeLineClick.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.PhotosTimelineAdapter;
import com.belvarel.NanshaYinXiang.adapter.TimelineAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseComment;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.BaseResponse;
import com.belvarel.NanshaYinXiang.model.CommentContent;
import com.belvarel.NanshaYinXiang.model.NoteContent;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.RequestBrowse;
import com.belvarel.NanshaYinXiang.model.RequestComment;
import com.belvarel.NanshaYinXiang.model.RequestCommentUpdate;
import com.belvarel.NanshaYinXiang.model.RequestLike;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.provider.BlackListFilter;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.view.CircleImageViewN;
import com.belvarel.NanshaYinXiang.view.DanmuLayerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseActivity extends ActivityBase {
	
	/**
	 * Event list whose adapter is built in setData; its highlighted child follows the photo group
	 * in view.
	 */
	private ExpandableListView timelineView;	
	private ExpandableListView photoListView;
	
	private TimelineAdapter timelineAdapter;
	private PhotosTimelineAdapter photoListAdapter;
	private DanmuLayerView danmuLayer;
	private View blankView;
	private View inputFooter;
	
	/**
	 * Author card added as the first footer of the photo list in initAuthorInfo.
	 */
	private View listAuthorFooter;
	/**
	 * Made visible only when setData runs, that is, once note content has loaded.
	 */
	private View timelineAxle;
	
	/**
	 * Reloaded from AppHandler in each onResume; danmuAddComment shows a new comment only when
	 * this is non-null.
	 */
	private UserModel mUser;
	
	private ImageButton danmuButton;
	private ImageButton commentButton ;
	private ImageButton zanButton;
	private Button intputCommitButton; 
	private EditText inputDanmuEditText;

	/**
	 * Message codes posted by the worker threads and dispatched by mHandler's switch.
	 */
	private final int WHAT_NOTE_CONTENT = 1;
	private final int WHAT_COMMENT_LIST = 2;
	private final int WHAT_LIKE_LIST = 3;
	private final int WHAT_GET_DATA_FAILED = 4;
	private final int WHAT_GET_DATA_ERROR = 5;
	private final int WHAT_LIKE = 7;
	private final int WHAT_LIKE_ERROR = 8;
	private final int WHAT_DELETE_LIKE_ERROR = 9;
	private final int WHAT_ADD_COMMENT = 10;
	private final int WHAT_ADD_COMMENT_ERROR = 11;
	private final int WHAT_READ = 12;
	private final int WHAT_READ_ERROR = 13;

	/**
	 * Index of the event last matched by the scroll listener; setData preselects it in both lists,
	 * starting from 0.
	 */
	private int selectedEvent = 0;
	/**
	 * Whether the current user likes this note; its inverse is the direction of the next like
	 * request.
	 */
	private Boolean haveLike = false;
	
	/**
	 * True after a timeline tap, so onScroll highlights without moving the timeline; the scroll
	 * listener clears it on any scroll state change.
	 */
	private Boolean timeLineClick = true;

	
	/**
	 * Summary from the launching intent, used for ids, header and author, and forwarded to the
	 * login and comment screens.
	 */
	private BaseNote noteInfo = null;
	/**
	 * Seeded with noteInfo's id and title in init, then given its content in the WHAT_NOTE_CONTENT
	 * case.
	 */
	private NoteModel mNote = null;

	/**
	 * Created on the main thread, so each worker's sendMessage is handled here where views may be
	 * touched; a null payload leaves the screen as it was.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
	
			// Content arrived: fill the model, build both lists, and only then report the read.
			case WHAT_NOTE_CONTENT:
				NoteContent noteGet = (NoteContent)msg.obj;
				if(noteGet != null){
					mNote.setContent(noteGet);
					setData(mNote);
					requestRead();
				}
				break;
			case WHAT_COMMENT_LIST:
				CommentContent commentsGet = (CommentContent)msg.obj;
				if(commentsGet != null){
					displayDanmu(commentsGet);
				}
				break;
				
			case WHAT_LIKE_LIST:
				// The list holds liked note ids; haveLike is reset first, so a list without this
				// note turns the icon off.
				List<Integer> likeList = (List<Integer>)msg.obj;
				if(likeList != null){
					haveLike = false;
					for(Integer item : likeList){
						 if(item == mNote.getId()){
							 haveLike = true;
							 break;
						 }
					}
					setLikeButton();
				}
				break;
			case WHAT_GET_DATA_FAILED:
				showToast(getResources().getString(R.string.browse_load_failed));
				break;
				
			case WHAT_GET_DATA_ERROR:
				showToast(getResources().getString(R.string.browse_load_error));
				break;
				
			// Takes the direction the answered request asked for, so two quick taps end on what
			// the server stored.
			case WHAT_LIKE:
				Boolean addLikeResult = (Boolean)msg.obj;
				if(addLikeResult){
					haveLike = msg.arg1 == 1;
					setLikeButton();
				}
				break;
				
			case WHAT_LIKE_ERROR:
				showToast(getResources().getString(R.string.browse_add_like_error));
				break;
				
			case WHAT_DELETE_LIKE_ERROR:
				showToast(getResources().getString(R.string.browse_delete_like_error));
				break;
				
			case WHAT_ADD_COMMENT:
				String commentAdd = (String)msg.obj;
				danmuAddComment(commentAdd);
				break;
			case WHAT_ADD_COMMENT_ERROR:
				showToast(getResources().getString(R.string.browse_add_comment_error));
				break;
			// Read-count results cause no visible change.
			case WHAT_READ:
				break;
			case WHAT_READ_ERROR:
				break;
			}
		};
	};
	
	/**
	 * Wires views and listeners. Only when the intent carries a "note" extra does it seed mNote
	 * and start the note, author and like-list loads; without that extra nothing is requested and
	 * the lists stay empty.
	 */
	protected void init() {
		setContentView(R.layout.activity_browse_layout);
		super.init();

		timelineView = (ExpandableListView) findViewById(R.id.timeline);
		photoListView = (ExpandableListView) findViewById(R.id.photol_list);
		danmuLayer = (DanmuLayerView) findViewById(R.id.danmu_layer);
		
		
		// The three action buttons sit in the footer layout and share myListener.
		View footer = findViewById(R.id.browse_buttons_layout);
		danmuButton = (ImageButton) footer.findViewById(R.id.tm_button);
		commentButton = (ImageButton) footer.findViewById(R.id.pl_button);
		zanButton = (ImageButton) footer.findViewById(R.id.browse_zan_button);
		danmuButton.setOnClickListener(myListener);
		commentButton.setOnClickListener(myListener);
		zanButton.setOnClickListener(myListener);
		
		inputFooter = findViewById(R.id.browse_dnamu_input);
		inputDanmuEditText = (EditText)inputFooter.findViewById(R.id.browse_input_edt_content);
		// Every edit to the comment box passes through emojiFilter.
		inputDanmuEditText.setFilters(new InputFilter[]{ emojiFilter });
		
		intputCommitButton = (Button)inputFooter.findViewById(R.id.browse_input_btn_commit);
		intputCommitButton.setOnClickListener(myListener);
		
		timelineAxle = findViewById(R.id.browse_timeline_axle);
		
		BaseNote noteIntent = (BaseNote) getIntent().getSerializableExtra("note");
		if(noteIntent != null){
			noteInfo = noteIntent;
			// Only id and title are copied here; the content is set later by the handler.
			if(mNote == null){
				mNote = new NoteModel();
		    }
			mNote.setId(noteInfo.getId());
			mNote.setTitle(noteInfo.getTitle());
			
			setHeader();
			requestNote();	
			initAuthorInfo();
			// Likes belong to a user, so the list is fetched only when logged in; otherwise the
			// button keeps its initial icon.
			if(AppHandler.getInstance().isLogin()){
				requestLikeList();	                             
			}
		}

	}

	/**
	 * Restarts the comment animation only if the layer is showing, and reloads mUser so a login
	 * made on another screen applies to new comments.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
		if(danmuLayer.getVisibility() == View.VISIBLE){
			danmuLayer.startAnimation();
		}
		mUser = AppHandler.getInstance().getUserInfo();
	}
	
	/**
	 * With sGroup -1, sChild is a flat event index that the adapter turns into a [group, child]
	 * pair; otherwise the pair is used as given. The adapter highlight is always set, and the list
	 * scrolls to it only when move is true. Example: the scroll listener passes (-1, 3, true), the
	 * adapter maps event 3 to its group and child, and the timeline moves there.
	 */
	private void  setSelectedTimelineItem( int sGroup ,  int sChild ,Boolean move ){
		if(sGroup == -1 ){
		    int[] positionInfo = timelineAdapter.getChildPosition(sChild);
			timelineAdapter.setSelectedChild( positionInfo[0], positionInfo[1]);
			if(move){
			   timelineView.setSelectedChild( positionInfo[0], positionInfo[1],true);
			}
		}else{
			
			timelineAdapter.setSelectedChild( sGroup, sChild);
			if(move){
				timelineView.setSelectedChild( sGroup, sChild,true);
			}	
		}
	
	}
	
	/**
	 * Selects group itemId in the photo list only when move is true; with move false the call does
	 * nothing.
	 */
	private void  setSelectedPhotoItem( int itemId  ,Boolean move){
		if(move){
			photoListView.setSelectedGroup(itemId);
		}
	
	}
	
	
	
	/**
	 * The login screen receives loginTo 2 and this note; userImageClicked sends loginTo 3 to the
	 * same screen.
	 */
	private void gotoLogin(){
		Intent intent = new Intent(BrowseActivity.this,
                LoginActivity.class);
		intent.putExtra("loginTo", 2);
		intent.putExtra("noteInfo", noteInfo);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void setHeader(){
		mHeaderTitle.setVisibility(View.VISIBLE);
		FormatProvider.getFullTime(noteInfo.getCreateDate());
		mHeaderTitle.setTextSize((float) 20.0);
		mHeaderTitle.setText(noteInfo.getTitle());
		
		mHeaderBack.setVisibility(View.VISIBLE);
		mHeaderRightImg.setVisibility(View.INVISIBLE);
	}
	
	private void setFetcher(){
		
	}
	
	
	/**
	 * Does nothing when checkNetwork fails. A null result or an AppException maps to
	 * WHAT_GET_DATA_FAILED, and any other exception maps to WHAT_GET_DATA_ERROR, so one message is
	 * sent on each path.
	 */
	private void requestNote() {
		if(checkNetwork()){
			new Thread(){
				public void run(){
					android.os.Message msg = new android.os.Message();
					try{
						NoteContent content = AppHandler.getInstance().getNoteContent(noteInfo.getId());
						if(content != null){
							msg.what = WHAT_NOTE_CONTENT;
							msg.obj = content;
						}else{
							msg.what = WHAT_GET_DATA_FAILED;
							msg.obj = new Exception("服务器返回code非0");
						}
					}catch(AppException e){
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = e;
					}catch(Exception e){
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);	
				}
			}.start();
		}
	}
	
	/**
	 * Same pattern as requestNote, fetching the ids of the notes the logged-in user has liked.
	 */
	private void requestLikeList() {
		if(checkNetwork()){
			new Thread(){
				public void run(){
					android.os.Message msg = new android.os.Message();
					try{
						List<Integer> notes = AppHandler.getInstance().getUserLikedNotes();
						if(notes != null){
							msg.what = WHAT_LIKE_LIST;
							msg.obj = notes;
						}else{
							msg.what = WHAT_GET_DATA_FAILED;
							msg.obj = new Exception("服务器返回code非0");
						}
					}catch(AppException e){
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = e;
					}catch(Exception e){
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);	
				}
			}.start();
		}
	}
	
	/**
	 * The note id and start index come from the danmu button, which always asks from index 0.
	 */
	private void requestCommentList(final RequestComment request) {
		if(checkNetwork()){
			new Thread(){
				public void run(){
					android.os.Message msg = new android.os.Message();
					try{
						CommentContent comments = AppHandler.getInstance().getComments(request);
						if(comments != null){
							msg.what = WHAT_COMMENT_LIST;
							msg.obj = comments;
						}else{
							msg.what = WHAT_GET_DATA_FAILED;
							msg.obj = new Exception("服务器返回code非0");
						}
					}catch(AppException e){
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = e;
					}catch(Exception e){
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);	
				}
			}.start();
		}
	}
	
	/**
	 * like is the wanted state: true adds a like, false removes it. On success arg1 carries that
	 * direction to WHAT_LIKE. On a false result or any exception the error code follows the same
	 * direction, so the toast names the action that failed. Example: with haveLike false a tap
	 * sends true, and success sets arg1 to 1 and haveLike to true.
	 */
	private void requestAddLike(Boolean like) {
		if(mNote != null && checkNetwork()){
		    final RequestLike request = new RequestLike();
		    request.setNoteId(mNote.getId());
		    request.setLike(like);
			new Thread(){
				public void run(){
						android.os.Message msg = new android.os.Message();
					try{
							Boolean success = AppHandler.getInstance().likeNote(request);
							if(success){
									msg.what = WHAT_LIKE;
									msg.obj = success;
									msg.arg1 = request.getLike() ? 1 : 0;
							}else{
									if(request.getLike()){
										msg.what = WHAT_LIKE_ERROR;
									}
									else{
										msg.what = WHAT_DELETE_LIKE_ERROR;
									}
									msg.obj = new Exception("服务器返回code非0");
							}
					}catch(AppException e){
							e.printStackTrace();
							if(request.getLike()){
								msg.what = WHAT_LIKE_ERROR;
							}
							else{
								msg.what = WHAT_DELETE_LIKE_ERROR;
							}
							msg.obj = e;
					}catch(Exception e){
							e.printStackTrace();
							if(request.getLike()){
								msg.what = WHAT_LIKE_ERROR;
						    }
						    else{
							   msg.what = WHAT_DELETE_LIKE_ERROR;
						    }
						   msg.obj = e;
					}
					mHandler.sendMessage(msg);	
				}
			}.start();
		}
	}
	
	/**
	 * Null or empty text returns at once. It sends comment id 0 with the note id. On success the
	 * posted text itself comes back in WHAT_ADD_COMMENT so it can join the danmu layer. Every
	 * failure, reported or thrown, maps to WHAT_ADD_COMMENT_ERROR.
	 */
	public void requestCommentUpdate(final String commentContent) {
		if(commentContent == null || commentContent.length() == 0){
			return;
		}
		final RequestCommentUpdate request = new RequestCommentUpdate();
		request.setNoteId(mNote.getId());
		request.setCommentId(0);
		request.setComment(commentContent);
		new Thread(){
			public void run(){
				android.os.Message msg = new android.os.Message();
				try{
					Boolean success = AppHandler.getInstance().publishComment(request);
					if(success){
					msg.what = WHAT_ADD_COMMENT;
					msg.obj = request.getComment();
					}else{
					msg.what = WHAT_ADD_COMMENT_ERROR;
					msg.obj = new Exception("服务器返回code非0");
					}
				}catch(AppException e){
					e.printStackTrace();
					msg.what = WHAT_ADD_COMMENT_ERROR;
					msg.obj = e;
				}catch(Exception e){
					e.printStackTrace();
					msg.what = WHAT_ADD_COMMENT_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);	
			}
		}.start();
	}

	/**
	 * Reports one view of this note. result.isDone picks WHAT_READ or WHAT_READ_ERROR, and a null
	 * result ends in WHAT_READ_ERROR through the Exception catch.
	 */
	private void requestRead() {
		if(mNote != null && checkNetwork()){
		    final RequestBrowse request = new RequestBrowse();
		    request.setId(mNote.getId());
		    new Thread(){
				public void run(){
						android.os.Message msg = new android.os.Message();
					try{
							BaseResponse result = AppHandler.getInstance().updateBrowse(request);
							if(result.isDone()){
									msg.what = WHAT_READ;
									msg.obj = result;
							}else{
									msg.what = WHAT_READ_ERROR;
									msg.obj = new Exception("服务器返回code非0");
							}
					}catch(AppException e){
							e.printStackTrace();
							msg.what = WHAT_READ_ERROR;
							msg.obj = e;
					}catch(Exception e){
							e.printStackTrace();
							msg.what = WHAT_READ_ERROR;
							msg.obj = e;
					}
					mHandler.sendMessage(msg);	
				}
				}.start();
			}
	}
	
	/**
	 * Adds two footers to the photo list: the author card, then a blank spacer whose height
	 * setData sets later. When the logged-in user wrote the note, that user's local nick and
	 * picture are shown; otherwise the note's nick, with a default when null, and its picture URL.
	 * It runs inside init, before any handler message, so blankView is set by the time setData
	 * reads it.
	 */
	private void initAuthorInfo(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listAuthorFooter = inflater.inflate(R.layout.browse_photo_list_footer, null);
		TextView authorName = (TextView)listAuthorFooter.findViewById(R.id.footer_author_tv);
		CircleImageViewN authorImg = (CircleImageViewN)listAuthorFooter.findViewById(R.id.footer_author_img);
		authorImg.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				userImageClicked();
			}
		});
		UserModel userLocal = AppHandler.getInstance().getUserInfo();
		if(userLocal == null || userLocal.getUrlId() != noteInfo.getUserId()){
			String nick = noteInfo.getUserNick();
			if(nick == null){ nick = "路人";}
			authorName.setText(nick);
			
			ImageProvider.Loader.displayImage(noteInfo.getUrlWithUpdateTime(), 
					authorImg, ImageProvider.HeaderOptions);
		}else{
			authorName.setText(userLocal.getNick());
			
			ImageProvider.Loader.displayImage(userLocal.getUrl(), 
					authorImg, ImageProvider.HeaderOptions);
		}
		photoListView.addFooterView(listAuthorFooter);
		
		View listFooterBlank = inflater.inflate(R.layout.browse_photo_list_footer_blank, null);
		blankView = listFooterBlank.findViewById(R.id.browse_blank_footer_view);
		photoListView.addFooterView(listFooterBlank);
	}

	/**
	 * Builds both adapters from the loaded note, expands every group, preselects selectedEvent and
	 * wires clicks. Timeline taps highlight the event and scroll the photo list, and photo taps
	 * open ZoomImageActivity. Last, it sizes the blank footer.
	 */
	private void setData(final NoteModel data) {
		timelineAxle.setVisibility(View.VISIBLE);
		timelineAdapter = new TimelineAdapter(this, data);
		timelineView.setAdapter(timelineAdapter);
		int timeLineGroupSize = timelineAdapter.getGroupCount();
		
		for(int i = 0; i < timeLineGroupSize; ++i){
			timelineView.expandGroup(i);
		}
		
		// Group 0 with a child index: adapter highlight only, no scrolling.
		setSelectedTimelineItem(0, selectedEvent,false);
		timelineView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, 
					int childPosition,long id) {
				
				// Marks the selection as tap-driven so the following onScroll calls do not move
				// the timeline back.
				timeLineClick = true;
				setSelectedTimelineItem(groupPosition, childPosition,false);
				// The timeline child's id is used as the photo group to show.
				setSelectedPhotoItem((int)timelineAdapter.getChildId(groupPosition,childPosition),true);
				return true;
			}
		});
		
		timelineView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener( ){
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, 
					long id) {
				// A group tap acts like a tap on its first child, and returning true consumes it
				// so the group does not collapse.
				setSelectedTimelineItem(groupPosition, 0,false);
				setSelectedPhotoItem((int)timelineAdapter.getChildId(groupPosition,0),true);
				return true;
			}
		});
		
		photoListAdapter = new PhotosTimelineAdapter(this, data , photoListView);
		photoListView.setAdapter(photoListAdapter);
		setSelectedPhotoItem(selectedEvent,false);
		// The listener's constructor reads group positions from photoListAdapter, so it must be
		// created after the adapter is set.
		photoListView.setOnScrollListener(new MyOnScrollListener());
		
		// Expands one photo group per block of the note.
		for(int i = 0;i < data.getBlocks().size(); ++i){
			 photoListView.expandGroup(i);
		}
		photoListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
					Intent intent = new Intent(BrowseActivity.this,ZoomImageActivity.class);
					intent.putExtra("note", data);
					// The content turns the group and child pair into a single image index for the
					// zoom screen.
					intent.putExtra("imgPosition" , data.getContent().getImagePosition(groupPosition, childPosition) );
					startActivity(intent);
					return true;
			}
		});
	
	    
		// Size the blank footer so the last group can still be scrolled to the top of the list
		ViewGroup.LayoutParams params = blankView.getLayoutParams();
    	
    	// Before layout the list's height reads 0, and the screen height minus 100 dp is used
    	// instead.
    	int listViewHeight = photoListView.getHeight();
    	
    	int listGroupCount = 0;
    	int listChildCount = 0;
    	int lastGroupHeight = 0;
		if( listViewHeight == 0){
			listViewHeight = getScreenHeight() - dip2px(100);
		}
		listGroupCount = photoListAdapter.getGroupCount();
		// Needs at least one group, since index listGroupCount - 1 is read. The last group's
		// header and all its child heights are summed, then 80 dp is added.
		listChildCount = photoListAdapter.getChildrenCount(listGroupCount - 1 );
		lastGroupHeight +=  photoListAdapter.getGroupViewHeight(listGroupCount -1 , true, null, photoListView);
	    for(int j = 0; j < listChildCount ; ++j ){
				lastGroupHeight +=  photoListAdapter.getChildViewHeight(listGroupCount -1, j, false, null, photoListView);
		}
		lastGroupHeight += dip2px(80);
		// Example: list 1600 px and last group 900 px including the 80 dp gives a 700 px blank; a
		// last group of 1800 px gives 0.
		if(lastGroupHeight < listViewHeight){
    	    params.height = listViewHeight - lastGroupHeight;
		}else{
			params.height = 0;
		}
    	blankView.setLayoutParams(params);
   }
	
	/**
	 * Shows a just-posted comment as coming from mUser; with no user loaded nothing appears.
	 */
	private void danmuAddComment(String commentContent){
		if(mUser != null){
			BaseComment commentNew = new BaseComment(mUser, commentContent);
			danmuLayer.addComment(commentNew);
			danmuLayer.setVisibility(View.VISIBLE);
			danmuLayer.startAnimation();
		}
	}
	
	/**
	 * Hides the layer while data is swapped, drops comments through BlackListFilter and warns when
	 * none remain. It then shows and animates whatever is left, even when that is empty.
	 */
	private void displayDanmu(CommentContent comments){
		if(danmuLayer.getVisibility() == View.VISIBLE){
			danmuLayer.setVisibility(View.INVISIBLE);
		}
		List<BaseComment> commList = BlackListFilter.CommentFilter(comments);
		if(commList == null || commList.size() == 0){
			showToast(getResources().getString(R.string.browse_comment_empty));
		}
		danmuLayer.setData(commList, this);
		danmuLayer.setVisibility(View.VISIBLE);
		danmuLayer.startAnimation();
	}
	
	
	
	/**
	 * One listener for the footer buttons and the commit button, dispatched by view id.
	 */
	private View.OnClickListener myListener = new View.OnClickListener() {
		public void onClick(View v){
			switch(v.getId()){
			   case R.id.tm_button:
				    // Toggles on the layer's visibility. When it is hidden, comments are fetched
				    // from index 0 and the input row opens, and the layer appears once
				    // displayDanmu runs. When it is visible, the animation stops and the layer,
				    // input row and icon are reset.
				    if(danmuLayer.getVisibility() == View.INVISIBLE){
				    	RequestComment request = new RequestComment();
				    	request.setNoteId(mNote.getId());
					    request.setIndex(0);
					    requestCommentList(request);
					  
					    danmuButton.setImageResource(R.drawable.browse_footer_have_danmu);
					    inputFooter.setVisibility(View.VISIBLE);
				    }
				    else{
					    danmuLayer.stopAnimation();
					    danmuLayer.setVisibility(View.INVISIBLE);
					    inputFooter.setVisibility(View.GONE);
					    danmuButton.setImageResource(R.drawable.browse_footer_danmu_normal);
				    }
					break;
			   case R.id.pl_button:
				    if (AppHandler.getInstance().isLogin()) {
				    	Intent intent = new Intent(BrowseActivity.this,CommentActivity.class);
				    	intent.putExtra("noteInfo", noteInfo);
				        startActivity(intent);
				     }else{
				        gotoLogin();
				      }
					break;
			   case R.id.browse_zan_button:
				    if(AppHandler.getInstance().isLogin()){
				        // Asks for the opposite of the current state; haveLike changes only when
				        // the server confirms.
				        requestAddLike(!haveLike);
				    }else{
				        gotoLogin();
				    }
					break;
				
			   case R.id.browse_input_btn_commit:
				    if (!AppHandler.getInstance().isLogin()) {
				    	gotoLogin();
				    }else{
				    	String content = inputDanmuEditText.getText().toString();
				    	// Checks in order: over 100 characters is too long, empty or all
				    	// whitespace is blank, and anything else is posted.
				    	if(content == null){
				    		showToast("请输入有效字符。。");
				    	}else if(content.length() > 100){
				    		showToast("评论过长。。");
				    	}else if(content.length() == 0 || isBlank(content)){
				    		showToast("评论不能为空。。");
				    	}else{
				    		requestCommentUpdate(content);
				    	}
				    	// The box is cleared, the keyboard hidden and the input row closed after
				    	// every check result, including rejected text.
				    	inputDanmuEditText.setText("");
				    	InputMethodManager imm = (InputMethodManager)getSystemService(
				    	        Context.INPUT_METHOD_SERVICE);
				    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				    	inputFooter.setVisibility(View.GONE);
				    }
					break;
			}
		}
	};
	
	// Rejects any input that contains emoji or miscellaneous symbol characters
	InputFilter emojiFilter = new InputFilter() {

		// Matches code points U+1F000 to U+1F7FF, written as surrogate pairs, and U+2600 to
		// U+27FF; the case flags do not change these matches.
		Pattern emoji = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// If any character of the source matches, the whole inserted chunk is dropped, so
			// pasting text with one emoji inserts nothing; returning null keeps the input
			// unchanged.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
	
	/**
	 * Keeps the timeline highlight following the photo list as it scrolls, by comparing list
	 * positions with the start of each event.
	 */
	private class MyOnScrollListener implements AbsListView.OnScrollListener{
		
		/**
		 * One list position per event, compared with firstVisibleItem; read once when the listener
		 * is built.
		 */
		private int[] eventPs;
		
		public MyOnScrollListener(){
			eventPs = photoListAdapter.getGroupPositon();
		}
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
	 	   // Once scrolling stops past the start of the last event, the last event is highlighted
	 	   // and the timeline moved to it, since onScroll reacts only to exact starts.
	 	   if(scrollState==SCROLL_STATE_IDLE&&view == photoListView&&
	 			   photoListView.getFirstVisiblePosition()>eventPs[eventPs.length-1]){
	 		   setSelectedTimelineItem(-1, eventPs.length-1,true);
	 	   }
	 	   // Any state change ends the tap-driven mode, so later scrolls also move the timeline.
	 	   timeLineClick = false;
	 	}

		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
			if(view == photoListView){
				Log.d("XXX", "photoListView  onScroll");
				// Acts only when the top visible row is exactly an event's first position; rows
				// inside a group keep the previous highlight.
				for(int i=0;i<eventPs.length;i++)
			 	    if(firstVisibleItem==eventPs[i]){
			 	       selectedEvent=i;
			 	       if(timeLineClick ){
			 	    	  setSelectedTimelineItem(-1, i,false);
			 	       }else{
			 	    	  Log.d("XXX", "setSelectedTimelineItem(-1,i,true)");
			 	    	  setSelectedTimelineItem(-1, i,true);
			 	       }
			 	       // Recolours the title layout of every visible row: the top row gets the
			 	       // complement colour and the rest get the lesser colour.
			 	       int childCount=photoListView.getChildCount();
			 	       for(int j=0;j<childCount;j++){
			 	    	   LinearLayout layout=(LinearLayout) photoListView.getChildAt(j).findViewById(R.id.tittle_layout);
			 	    	   if(layout!=null){
			 	    		   if(j==0){
			 	    			  layout.setBackgroundResource(R.color.complement);
			 	    		   }else{
			 	    			  Log.d("XXX", "BIAN  GREEN");
			 	    			  layout.setBackgroundResource(R.color.lesscolour);
			 	    		   }
			 	    	   }
			 	       }
			 	       break;
			 	}

		     }
		}
	}
	
	/**
	 * Stops the animation while the screen is away; onResume restarts it if the layer is still
	 * visible.
	 */
	public void onPause(){
		super.onPause();
		if(danmuLayer.getVisibility() == View.VISIBLE){
			danmuLayer.stopAnimation();
		}
	}
	
	/**
	 * Sends an author tap to the user's own notes when the author is the logged-in user, to the
	 * author's notes with their id otherwise, and to login with loginTo 3 when not logged in. It
	 * sets the main refresh flag after starting that screen.
	 */
	public void userImageClicked(){
		Intent intentOther = new Intent();
		if (AppHandler.getInstance().isLogin()) {
			int userId = noteInfo.getUserId();
			if(userId == AppHandler.getInstance().getUserInfo().getUrlId()){
				intentOther.setClass(BrowseActivity.this, NotesActivity.class);
			}else{
				intentOther.setClass(BrowseActivity.this, OtherNotesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userID",userId);
				intentOther.putExtras(bundle);
			}
		}else{
			intentOther.putExtra("loginTo", 3);
			intentOther.setClass(BrowseActivity.this, LoginActivity.class);
		}
		startActivity(intentOther);
		AppHandler.getInstance().setMainRefresh(true);
	}
	
	/**
	 * Chooses the liked or the normal icon from haveLike; called after each like result.
	 */
	public void setLikeButton(){
		zanButton.setImageResource(haveLike ? R.drawable.browse_footer_haveliked_state : R.drawable.browse_footer_like_normal);
	}
	
	/**
	 * True for null, for empty text, or for text that trim reduces to nothing, such as three
	 * spaces.
	 */
	private Boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
                return true;
        } else {
        	String tmp = str.trim();
			if( tmp.length() == 0){
				return true;
		    }
        }
        return false;
	}
	
	/**
	 * Builds two lines: the name plus a newline at 22 dip, then the time at 12 dip, with each span
	 * covering only its own part.
	 */
	private SpannableStringBuilder appendHeader(String noteName, String time) {

		SpannableString nameString = new SpannableString(noteName + "\n");
		nameString.setSpan(new AbsoluteSizeSpan(22, true), 0,nameString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		SpannableString timeString = new SpannableString(time);
		timeString.setSpan(new AbsoluteSizeSpan(12, true), 0,timeString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(nameString).append(timeString);
		return ssb;
    }
	
	
	/**
	 * Returns the default display's full height in pixels.
	 */
	public int getScreenHeight(){
		 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics dm = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(dm);
		 int width = dm.widthPixels;
		 int height = dm.heightPixels;
		 return height;
	}
	
	/**
	 * Converts dp to pixels with rounding: at density 1.5, 80 dp gives 120.5, which the cast
	 * truncates to 120.
	 */
	public int dip2px (float dpValue){
		final float scale = getResources().getDisplayMetrics().density;
		return (int)(dpValue*scale + 0.5f);
	}
}
