/*
 * Feeds a grid of photo folders from a list of GroupModel, one cell per folder showing its cover,
 * name and photo count. Cells are recycled through a ViewHolder kept in each view's tag. The cover
 * is handed to the shared ImageProvider.Loader. The list is held by reference, so the caller
 * changes it and then notifies the adapter.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.GroupModel;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;

import java.util.List;

/**
 * 相册目录网格：封面、目录名和照片数
 */
public class GroupAdapter extends BaseAdapter {
	private List<GroupModel> groupList;
	protected LayoutInflater mInflater;

	/**
	 * gridView is accepted but not kept.
	 */
	public GroupAdapter(Context context, List<GroupModel> list, GridView gridView) {
		this.groupList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		GroupModel group = groupList.get(position);
		// A new cell is inflated only when none is offered for reuse. Otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.group_griditem_layout, parent, false);
			vh.mImage = (ImageView) convertView.findViewById(R.id.group_iv_image);
			vh.mTitle = (TextView) convertView.findViewById(R.id.group_tv_title);
			vh.mCount = (TextView) convertView.findViewById(R.id.group_tv_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.mTitle.setText(group.getGroupName());
		vh.mCount.setText(Integer.toString(group.getCount()));
		ImageProvider.Loader.displayImage("file://" + group.getTopPath(), vh.mImage,
				ImageProvider.NormalOptions);
		return convertView;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	static class ViewHolder {
		public ImageView mImage;
		public TextView mTitle;
		public TextView mCount;
	}
}
