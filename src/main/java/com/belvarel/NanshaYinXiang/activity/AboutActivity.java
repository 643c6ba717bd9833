/*
 * Shows the about page. init sets the about layout, runs the base initialization, then fills the
 * shared header with the about title and a back button. The action button is made INVISIBLE, so it
 * keeps its space in the header.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.view.View;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;

/**
 * 关于页
 */
public class AboutActivity extends ActivityBase {

	@Override
	protected void init() {
		setContentView(R.layout.activity_about_layout);
		super.init();
		setHeader();
	}

	private void setHeader(){
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.about_title_str);
		mHeaderBack.setVisibility(View.VISIBLE);
		mHeaderDo.setVisibility(View.INVISIBLE);		
	}
	
	
}
