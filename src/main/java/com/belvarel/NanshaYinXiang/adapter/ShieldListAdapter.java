/*
 * Lists blocked users in a swipe list. The front of each row shows the avatar and nickname, and
 * the delete button behind it asks the SwipeListView to dismiss that row. Rows are recycled
 * through a ViewHolder. setShileList swaps in another list, after which the caller must notify the
 * adapter. A null list shows as empty.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏蔽用户列表：前视图为头像和昵称，后视图的删除按钮经 SwipeListView.dismiss 移除该行
 */
public class ShieldListAdapter extends BaseAdapter {
	private List<UserModel> shieldList;
	private LayoutInflater mInflater;
	private SwipeListView mListView;

	public ShieldListAdapter(Context context, List<UserModel> list, SwipeListView listView) {
		this.shieldList = list;
		this.mListView = listView;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the reference only. No refresh is triggered here.
	 */
	public void setShileList(ArrayList<UserModel> list) {
		this.shieldList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		UserModel user = shieldList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shield_list_item_layout, parent, false);
			vh.mHeader = (ImageView) convertView.findViewById(R.id.user_header);
			vh.mName = (TextView) convertView.findViewById(R.id.user_name);
			vh.mDelete = (Button) convertView.findViewById(R.id.delete_button);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The avatar is loaded from the user's URL with the header display options.
		ImageProvider.Loader.displayImage(user.getUrl(), vh.mHeader, ImageProvider.HeaderOptions);
		vh.mName.setText(user.getNick());
		// The listener is replaced on every bind, so a recycled button dismisses the row it now
		// shows, not the one it was created for.
		vh.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.dismiss(position);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view can be shown before data arrives.
		return shieldList == null ? 0 : shieldList.size();
	}

	@Override
	public Object getItem(int position) {
		return shieldList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public ImageView mHeader;
		public TextView mName;
		public Button mDelete;
	}
}
