/*
 * Shows images full screen in a swipeable pager and closes on a single tap. onCreate reads the
 * launching intent: if the boolean extra fromSettingActivity is true, it shows one page with the
 * current user's image. Otherwise it takes the image list from the serialized note extra and opens
 * at the imgPosition page with a circular page indicator. The mode is kept in fromActivity, which
 * the inner adapter reads both for the page count and for what each page loads, so it must be set
 * before the adapter is attached.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.view.imageviewpager.CirPageIndicator;
import com.belvarel.NanshaYinXiang.view.imageviewpager.ImagePagerAdapter;
import com.belvarel.NanshaYinXiang.view.imageviewpager.ImageViewPager;
import com.belvarel.NanshaYinXiang.view.imageviewpager.ImageViewTouchForPager;

import java.util.List;

/**
 * 用于处理图像的缩放查看
 * 
 */
public class ZoomImageActivity extends Activity {

	private ImageViewPager viewPager;
	private MyAdapter adapter;
	/**
	 * Page to open first in browse mode; it is 0 when the intent carries no imgPosition extra.
	 */
	private int startPosition;
	private NoteModel mNote;

	// 记录启动此界面的上一个activity
	private int fromActivity;
	// 从设置界面启动此界面的标志
	private final int FROM_ACTIVITY_SETTING = 1;
	// 从手记浏览界面启动此界面的标志
	private final int FROM_ACTIVITY_BROWSE = 2;
	// 从编辑手记界面启动此界面的标志
	private final int FROM_ACTIVITY_EDITNOTES = 3;
	// 存储此手记的图片列表
	private List<BaseImage> imageList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("XXX", "ZoomImageActivity  onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoomimg_layout);
		Intent intent = getIntent();
		// 判断是从哪个Activity跳转过来的,默认为从手记浏览界面启动此界面
		boolean fromSettingActivity = intent.getBooleanExtra(
				"fromSettingActivity", false);
		// The mode flag and, in browse mode, imageList are assigned before setAdapter, because the
		// adapter's getCount and setupImageView read them.
		if (fromSettingActivity) {
			fromActivity = FROM_ACTIVITY_SETTING;

			viewPager = (ImageViewPager) findViewById(R.id.viewpager);
			adapter = new MyAdapter(this);
			viewPager.setAdapter(adapter);
		} else {
			fromActivity = FROM_ACTIVITY_BROWSE;

			// The note extra is required in this branch, since its content's image list is read
			// right away.
			mNote = (NoteModel) intent.getSerializableExtra("note");
			imageList = mNote.getContent().getNoteImges();
			startPosition = intent.getIntExtra("imgPosition", 0);

			// 初始化ViewPager
			viewPager = (ImageViewPager) findViewById(R.id.viewpager);
			adapter = new MyAdapter(this);
			viewPager.setAdapter(adapter);
			CirPageIndicator indicator = (CirPageIndicator) findViewById(R.id.pagerview_indicator);
			indicator.setViewPager(viewPager);
			// The starting page is chosen only after the indicator has been attached to the pager.
			viewPager.setCurrentItem(startPosition);
		}
	}

	/**
	 * 用于装载图片到ImageViewPager
	 * 
	 */
	private class MyAdapter extends ImagePagerAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		/**
		 * Browse mode gives the note's image count, or 0 if the list is null; settings mode always
		 * gives one page; any other mode value gives 0.
		 */
		@Override
		public int getCount() {
			int size = 0;
			if (fromActivity == FROM_ACTIVITY_BROWSE) {
				if (imageList != null) {
					size = imageList.size();
				}
			} else if (fromActivity == FROM_ACTIVITY_SETTING) {
				size = 1;
			}
			return size;
		}

		@Override
		protected void setupImageView(ImageViewTouchForPager imageView,
				int position) {
			// Browse-mode pages load the image URL at the same position in imageList; settings
			// mode loads the URL of the user held by AppHandler.
			if (fromActivity == FROM_ACTIVITY_BROWSE) {
				ImageProvider.Loader.displayImage(imageList.get(position).getUrl(),
						imageView, ImageProvider.NormalOptions);
			} else if (fromActivity == FROM_ACTIVITY_SETTING) {
				UserModel userModel = AppHandler.getInstance().getUserInfo();
				// With no user info there is nothing to show, so the activity closes instead of
				// loading an image.
				if (userModel == null) {
					// 不应该到达这儿的
					finish();
					return;
				}
				ImageProvider.Loader.displayImage(userModel.getUrl(), imageView,
						ImageProvider.NormalOptions);
			}
			// 给imageView设置触屏监听
			imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return false;
				}

				// A confirmed single tap, one that is not part of a double tap, closes the viewer;
				// the double-tap callbacks return false and leave those events unconsumed.
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					finish();// 单击触屏关闭此Activity
					return true;
				}
			});
		}
	}

}
