/*
 * Photo picker that reads JPEG and PNG images from the MediaStore on a worker thread. It groups
 * them by parent directory name and shows them in a grid, with a popup list for switching
 * directories. The worker fills photoList and mGruopMap, builds groups, then messages mHandler,
 * which creates the grid adapter and the popup on the UI thread. The first slot of the all-photos
 * list is an empty path that launches the camera. A captured photo is confirmed in
 * ImageDetailsActivity. Checked paths go back either by opening EditNoteActivity or as a result,
 * depending on the "type" extra.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.ChooseGroupAdapter;
import com.belvarel.NanshaYinXiang.adapter.PhotoAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.config.AppConfig;
import com.belvarel.NanshaYinXiang.model.GroupModel;
import com.belvarel.NanshaYinXiang.provider.SortComparator;
import com.belvarel.NanshaYinXiang.view.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChooseActivity extends ActivityBase {
	/**
	 * CAMERA_REQ is the camera capture request. CAMERA_DETAILS is the ImageDetailsActivity
	 * confirmation that follows it.
	 */
	private static final int CAMERA_REQ = 2;
	private static final int CAMERA_DETAILS = 3;

	private Button mChooseBack; // 后退
	private Button mChooseDo; // 确认/多选
	private TextView mChooseTitle; // 标题
	private TextView mChooseDir; // 选择目录
	private GridView mGridView; // 显示照片

	/**
	 * The same list instance the PhotoAdapter was built over. setCurPhotos clears and refills it
	 * instead of replacing it, so the adapter always sees the current contents.
	 */
	private List<String> curPhotos; // 当前的照片列表
	private PopupWindow pop; // 文件目录列表弹出框

	private ListView popListView;
	private ProgressDialog mProgressDialog; // 等待
	/**
	 * Paths in the order they were checked, with no duplicates. Emptied whenever the shown
	 * directory changes.
	 */
	private List<String> selectPhotos; // 已选中照片列表

	private PhotoAdapter adapter;
	private ChooseGroupAdapter groupAdapter;
	/**
	 * Taken from the "type" extra. 1 opens EditNoteActivity with the selection, 2 returns it as a
	 * result, and any other value makes goBack do nothing.
	 */
	private int returnType;
	/**
	 * Target file for the camera shot. It is saved in the instance state because the activity can
	 * be recreated while the camera app is in front.
	 */
	private String photoPath;

	/**
	 * Parent directory name to paths, newest first. Directories with the same name in different
	 * locations share one entry.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	/**
	 * Index 0 is the empty camera placeholder; every later entry is a photo path.
	 */
	private List<String> photoList;
	/**
	 * Index 0 is always the all-photos group; the rest are directories.
	 */
	private List<GroupModel> groups;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case CAMERA_REQ:
				if(resultCode == Activity.RESULT_OK) {					
					// Scans the new file so it appears in the system gallery, then asks
					// ImageDetailsActivity to confirm it.
					fileScan(photoPath);

					Intent intent=new Intent();
					intent.putExtra("imagePath", photoPath);
					intent.setClass(this, ImageDetailsActivity.class);
					startActivityForResult(intent, CAMERA_DETAILS);
				} else {
					// Cancelling the camera leaves the picker entirely.
					onBackPressed();
				}
			break;
			case CAMERA_DETAILS:
				if(resultCode == Activity.RESULT_OK) {
					String tempStr= data.getExtras().getString("imagePath");
					
					// An empty or missing path leaves the picker open with nothing changed.
					if(tempStr == null || tempStr.equals("")) {

					}else{
						// The confirmed shot replaces any checked photos, so only it is returned.
						selectPhotos.clear();
						selectPhotos.add(tempStr);
						goBack();
					}
				} else {
					onBackPressed();
				}				
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setSelectShow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeDialog();
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);
		if (photoPath != null && !photoPath.equals("")) {
			outState.putString("cameraImageUri", photoPath);
		}
    }
	@Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores only when photoPath is unset, so a value already present is not overwritten.
		if(photoPath== null || photoPath.equals("")) {
			if (savedInstanceState.containsKey("cameraImageUri")) {
				photoPath = savedInstanceState.getString("cameraImageUri");
			}
		}
    }

	@Override
	protected void init(){
		setContentView(R.layout.activity_choose_layout);
		mChooseBack = (Button) findViewById(R.id.choose_header_btn_back);
		mChooseDo = (Button) findViewById(R.id.choose_header_btn_do);
		mChooseTitle = (TextView) findViewById(R.id.choose_header_tv_name);
		mChooseDir = (TextView) findViewById(R.id.choose_footer_tv_dir);
		mGridView = (GridView) findViewById(R.id.choose_grid);

		setHeader();

		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry an Integer "type" extra, or the unboxing here fails.
		returnType = (Integer) bundle.get("type");

		getImages();
	}

	private void setHeader(){
		mChooseTitle.setText(R.string.choose_title_str);
		mChooseBack.setText(R.string.common_header_btn_cancel_str);

		mChooseBack.setOnClickListener(mClickListener);
		mChooseDo.setOnClickListener(mClickListener);
		mChooseDir.setOnClickListener(mClickListener);
	}

	/**
	 * 获取图片
	 */
	private void getImages(){
		// Created before the storage check so the selection callbacks and setSelectShow have a
		// list even on the early return.
		selectPhotos = new ArrayList<String>();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// Dismissed by mHandler once the worker posts its message.
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable(){
				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ChooseActivity.this.getContentResolver();
					// 只查询jpeg和png的图片,按添加时间倒序排序
					Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
							MediaStore.Images.Media.DATE_ADDED + " DESC");
					photoList = new ArrayList<String>();
					// Placeholder for the camera tile.
					photoList.add("");
					while (mCursor.moveToNext()) {
						// 获取图片的路径
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						photoList.add(path);
						// 获取该图片的目录名
						String parentName = new File(path).getParentFile().getName();
						if (!mGruopMap.containsKey(parentName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentName, chileList);
						} else {
							mGruopMap.get(parentName).add(path);
						}
					}
					mCursor.close();
					// 更新界面
					groups = createGroups();
					// Hands the finished lists to the UI thread; message 0 carries no data.
					mHandler.sendEmptyMessage(0);
				}
		}).start();
	}

	/**
	 * 创建GroupModel列表
	 */
	private List<GroupModel> createGroups() {
		List<GroupModel> list = new ArrayList<GroupModel>();
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			GroupModel mImageBean = new GroupModel();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			mImageBean.setGroupName(key);
			mImageBean.setCount(value.size());
			// The cursor is ordered newest first, so each group's cover is its newest photo.
			mImageBean.setTopPath(value.get(0));// 获取该组的第一张图片
			list.add(mImageBean);
		}

		try {
			// Sets the legacy merge-sort property before sorting with SortComparator. Any
			// exception is ignored, leaving the groups in map order.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(list, new SortComparator());
		} catch (Exception e) {
		}

		// 手动设置全部照片
		GroupModel allImageBean = new GroupModel();
		allImageBean.setGroupName("所有照片");
		// Excludes the placeholder: 3 photos give photoList size 4, a count of 3, and a cover at
		// index 1.
		allImageBean.setCount(photoList.size() - 1);
		allImageBean.setSelected(true);
		if (photoList.size() > 1) {
			allImageBean.setTopPath(photoList.get(1));
		}
		// Inserted after sorting so it stays first whatever the comparator does.
		list.add(0, allImageBean);
		return list;
	}

	/**
	 * 初始化界面
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgressDialog.dismiss();
			// Starts on the all-photos list, the group marked selected in createGroups.
			setCurPhotos(photoList, groups.get(0).getGroupName());
			// Built only after loading, so openDialog does nothing until then.
			initPopupDialog();
		}
	};

	/**
	 * 点击事件
	 */
	View.OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.choose_header_btn_back: // 后退
					onBackPressed();
				    break;
				case R.id.choose_header_btn_do: // 完成/多选
					goBack();
				    break;
				case R.id.choose_footer_tv_dir: // 选择目录
					openDialog();
				    break;
			}
		}
	};

	// 选择checkbox后，将照片添加到已选照片列表
	PhotoAdapter.OnCheckListener mOnCheckListener = new PhotoAdapter.OnCheckListener(){
		@Override
		public void onCheck(Object item, int position, Boolean isCheck, Object path){
			if (isCheck) {
				// Guards against adding the same path twice.
				if (!selectPhotos.contains(path)){
					selectPhotos.add((String) path);
				}
			} else {
				selectPhotos.remove(path);
			}
			setSelectShow();
		}
	};

	// 切换照片目录
	AdapterView.OnItemClickListener mGalleryOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 全部照片
			if (position == 0) {
				// The all-photos list includes the camera tile.
				setCurPhotos(photoList, groups.get(position).getGroupName());
			} else {
				String key = groups.get(position).getGroupName();
				// Directory lists have no placeholder, so no camera tile is shown there.
				List<String> item = mGruopMap.get(key);
				setCurPhotos(item, key);
			}

			// 更新选中状态
			for(int i=0; i<groups.size(); i++){
				if(position == i){
					groups.get(i).setSelected(true);
				}else{
					groups.get(i).setSelected(false);
				}
			}
			groupAdapter.notifyDataSetChanged();
			closeDialog();
		}
	};

	// 点击第一项时拍照
	AdapterView.OnItemClickListener mPhotosOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the camera tile (the empty path at position 0 of all photos) reacts to clicks;
			// photos are selected through the adapter's check callback.
			if(curPhotos.get(position).equals("")) {
				// Sets a fresh time-based file name before each capture; onActivityResult reads it
				// back.
				setPhotoPath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				startActivityForResult(intent, CAMERA_REQ);
			}
		}
	};

	// 点击pop外部时关闭
	private OnTouchListener touchListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean rst = false;
			// Touches outside the popup close it and are consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				rst = true;
			}
			return rst;
		}
	};

	// 键盘操作pop时关闭
	private View.OnKeyListener keyListener = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean rst = false;
			// Only key-down of back or menu closes the popup; other keys pass through.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_MENU: // 菜单、返回键
					case KeyEvent.KEYCODE_BACK:
						closeDialog();
						rst = true;
					    break;
				}
			}
			return rst;
		}
	};

	// 设置显示照片
	private void setCurPhotos(List<String> photos, String dirName){
		// Switching directory drops the current selection and resets the button.
		selectPhotos.clear();
		setSelectShow();
		mChooseDir.setText(dirName);
		// On the first call the adapter and listeners are created once over curPhotos.
		if (curPhotos == null) {
			curPhotos = new ArrayList<String>();
			adapter = new PhotoAdapter(this, curPhotos, mGridView);
			mGridView.setAdapter(adapter);
			adapter.setOnCheckListener(mOnCheckListener);
			mGridView.setOnItemClickListener(mPhotosOnItemClickListener);
		} else {
			curPhotos.clear();
			adapter.clearSelectItems();
		}
		curPhotos.addAll(photos);
		adapter.notifyDataSetChanged();
	}

	// 根据已选数量更新确认按钮
	private void setSelectShow(){
		if (selectPhotos.size() > 0) {
			// The format string takes the selected count, and the button is enabled only while
			// photos are checked.
			mChooseDo.setText(String.format(getResources().getString(R.string.choose_select_str), selectPhotos.size()));
			mChooseDo.setEnabled(true);
		} else {
			mChooseDo.setText(R.string.choose_footer_btn_ensure_str);
			mChooseDo.setEnabled(false);
		}
	}

	// set照片名称
    private void setPhotoPath(){
	    DateFormat df = new DateFormat();
	    String fileName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
    	photoPath = AppConfig.getInstance().getPhotoFolder() + fileName;
    }

	// 刷新系统相册
    private void fileScan(String filePath) {
    	try {
			Uri data = Uri.parse("file://" + filePath);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
		} catch (Exception e) {
		}
	}

	// 返回
	private void goBack(){
		Intent intent = new Intent();
        // The cast holds because getImages creates selectPhotos as an ArrayList.
        intent.putStringArrayListExtra("imagesPath", (ArrayList<String>) selectPhotos);
        switch(returnType){
        	case 1:
        		intent.setClass(this, EditNoteActivity.class);
        		startActivity(intent);
        		finish();
        	    break;
        	case 2:
        		setResult(RESULT_OK, intent);
				finish();
			    break;
        }
	}

	///////////////////////////////////////////////////////////////
	//                    弹出文件目录框相关                       //
	///////////////////////////////////////////////////////////////
    // 初始化popWindow
	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.gallery_popup_layout, null);
		popListView = (ListView) view.findViewById(R.id.gallery_popup_lv_group);
		// 设置弹出框高度
		popListView.setLayoutParams(getPopupListParams());
		groupAdapter = new ChooseGroupAdapter(this, groups);
		popListView.setAdapter(groupAdapter);
		popListView.setOnItemClickListener(mGalleryOnItemClickListener);

		// 弹出框
		pop = PopupMenu.getFitMenu(view, getResources().getDrawable(R.color.picmask), touchListener, keyListener);
	}

	// 显示目录文件
	private void openDialog() {
		// 图片尚未加载完成时弹出框还不存在
		if (pop == null) {
			return;
		}
		// Tapping the directory label toggles the popup.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// Shown at the bottom of the window, lifted by 48dp.
			pop.showAtLocation((View) findViewById(R.id.choose_footer_rlyt), Gravity.BOTTOM, 0, dpToPx(48));
		}
	}

	// 关闭弹出框(目录文件)
	private void closeDialog() {
		// Also called from onPause, so the popup is not left showing while the activity is in the
		// background.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	// 获取屏幕高度
	private int getScreenHeight() {
		// 获取屏幕高度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 48dp at density 2.0 gives 96.5, which truncates to 96.
		return (int) (dpValue * scale + 0.5f);
	}

	// 设置弹出的高度(mGridView高度的 2/3)
	@SuppressWarnings("deprecation")
	private LinearLayout.LayoutParams getPopupListParams() {
		// If the grid has not been laid out yet, this is 0 and the list gets no height.
		int height = mGridView.getHeight(); // 获取mGridView的显示高度
		// Integer division: a 1000px grid gives a 666px list.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height * 2 / 3);
		// The top margin fills the rest, 334px for a 1000px grid, so the list sits in the lower
		// two thirds.
		params.topMargin = height - params.height;
		return params;
	}
}
