/*
 * Shows a grid of photo groups passed in as the serializable list "datas". Tapping a group returns
 * its grid position to the caller and closes the screen. The header's right button works as cancel
 * through back navigation.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.GroupAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.model.GroupModel;

import java.util.List;

public class GalleryActivity extends ActivityBase {
	
	// variable
	private GroupAdapter adapter;
	
	// view
	private GridView mGroupGridView;
	
	// grid
	private List<GroupModel> mGroupList;

	// listener
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			// The caller gets the tapped position as "index" with `RESULT_OK`. It is an index into
			// the same list the caller passed as "datas".
			intent.putExtra("index", position);
			setResult(RESULT_OK, intent);
			
			finish();
		}
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();	
			}		
	};
	

	// Override Function
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		setContentView(R.layout.activity_gallery_layout);

		super.init();

		setHeader();
		setFetcher();

		mGroupGridView = (GridView) findViewById(R.id.gallery_grid);
		
		// The caller must pass "datas" as a serializable `List<GroupModel>`. The cast is
		// unchecked.
		mGroupList = (List<GroupModel>) getIntent().getSerializableExtra("datas");
		adapter = new GroupAdapter(this, mGroupList, mGroupGridView);
		mGroupGridView.setAdapter(adapter);
		mGroupGridView.setOnItemClickListener(mOnItemClickListener);
		
	}

	private void setHeader() {
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.gallery_title_str);
		
		// The back button is hidden but keeps its space in the layout. The right-side button is
		// relabelled as cancel and calls `onBackPressed`.
		mHeaderBack.setVisibility(View.INVISIBLE);
		mHeaderDo.setVisibility(View.VISIBLE);
		mHeaderDo.setText(R.string.common_header_btn_cancel_str);
		
		mHeaderDo.setOnClickListener(mClickListener);
	}
	
	private void setFetcher() {

	}
}
