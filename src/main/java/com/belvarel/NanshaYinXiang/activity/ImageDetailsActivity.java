/*
 * Shows a freshly taken photo full-screen and hands its path back to the caller. init reads
 * "imagePath" from the launching intent and decodes that file at a reduced size that fits the
 * screen. The confirm button returns RESULT_OK with the same path. Leaving any other way finishes
 * without a result set, which the caller receives as RESULT_CANCELED.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;

/**
 * 拍照后的预览页：确认时返回 RESULT_OK 和 "imagePath"，返回键不带路径退出
 */
public class ImageDetailsActivity extends ActivityBase {
	private String imagePath;

	@Override
	protected void init() {
		// The layout is set before super.init() and setHeader, because both work on the header
		// views in it.
		setContentView(R.layout.activity_imagedetails_layout);
		super.init();
		setHeader();
		imagePath = getIntent().getStringExtra("imagePath");
		((ImageView) findViewById(R.id.imgdetails_view)).setImageBitmap(decode(imagePath));
		findViewById(R.id.image_detail_footer_btn_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("imagePath", imagePath);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void setHeader() {
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.imgdetails_title_str);
		mHeaderBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Camera photos are far larger than the screen, so they are decoded at the largest power-of-2
	 * reduction that still covers the screen.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight. No pixels are allocated, so the loop
		// below can size the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		options.inSampleSize = 1;
		// The sample size doubles only while both halved sides still cover the screen. Example: a
		// 4000x3000 photo on a 720x1280 screen gives 2 (2000>=720 and 1500>=1280), then stops
		// because 3000/4=750 is below 1280, so the photo decodes at 2000x1500. The sides are
		// compared as given, not rotated.
		while (options.outWidth / (options.inSampleSize * 2) >= dm.widthPixels
				&& options.outHeight / (options.inSampleSize * 2) >= dm.heightPixels) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
