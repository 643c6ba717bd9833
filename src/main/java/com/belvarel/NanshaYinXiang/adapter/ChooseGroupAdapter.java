/*
 * Lists image groups for a group picker, with each row showing the group's cover image, name,
 * picture count and a mark when it is selected. Rows are recycled through a ViewHolder kept in the
 * view's tag, and cover images load through the shared ImageProvider loader.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.GroupModel;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;

import java.util.List;

public class ChooseGroupAdapter extends BaseAdapter {
	private List<GroupModel> groupList;
	protected LayoutInflater mInflater;

	public ChooseGroupAdapter(Context context, List<GroupModel> list) {
		this.groupList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		GroupModel mImageBean = null;
		// The cover path comes from the group's top image and is loaded as a local file URI.
		mImageBean = groupList.get(position);
		String path = mImageBean.getTopPath();
		// A new row is inflated and its child views are looked up once; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_group_item_layout,
					null);
			vh.mImage = (ImageView) convertView
					.findViewById(R.id.choose_group_item_image);
			vh.mTitle = (TextView) convertView
					.findViewById(R.id.choose_group_item_name);
			vh.mCount = (TextView) convertView
					.findViewById(R.id.choose_group_item_count);
			vh.mChoose = (ImageView) convertView
					.findViewById(R.id.choose_group_item_choose);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.mTitle.setText(mImageBean.getGroupName());
		vh.mCount.setText(Integer.toString(mImageBean.getCount()) + "张");
		// If the first group has no pictures, it shows the take-photo drawable instead of a cover,
		// since it has no path to load; every other row loads its path.
		if (position == 0) {
			if (mImageBean.getCount() == 0) {
				ImageProvider.Loader.displayImage("drawable://" + R.drawable.take_photo,
						vh.mImage, ImageProvider.NormalOptions);
			} else {
				ImageProvider.Loader.displayImage("file://" + path, vh.mImage,
						ImageProvider.NormalOptions);
			}
		} else {
			ImageProvider.Loader.displayImage("file://" + path, vh.mImage,
					ImageProvider.NormalOptions);
		}
		// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
		// the selection changes.
		if (mImageBean.getSelected()) {
			vh.mChoose.setVisibility(View.VISIBLE);
		} else {
			vh.mChoose.setVisibility(View.INVISIBLE);
		}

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
		// Positions double as ids, so an id follows the row slot rather than the group.
		return position;
	}

	static class ViewHolder {
		public ImageView mImage;
		public TextView mTitle;
		public TextView mCount;
		/** 是否已被选择 */
		public ImageView mChoose;
	}

}
