/*
 * Feeds a photo-picker grid from a list of paths and tracks which paths are ticked. Ticks live in
 * selectItems, keyed by path, rather than in the recycled views. getView therefore rebinds each
 * check box from the set, and every change is reported to the optional OnCheckListener. An empty
 * path draws a camera tile with no check box.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择照片的网格：每格一张照片和勾选框；路径为空的一格（"所有照片"的第 0 格）是拍照按钮
 */
public class PhotoAdapter extends BaseAdapter {
	private List<String> photos;
	private LayoutInflater mInflater;
	/**
	 * Keyed by path, so ticks survive scrolling and list changes, and duplicate paths share one
	 * tick.
	 */
	private Set<String> selectItems = new HashSet<String>();
	private OnCheckListener mOnCheckListener;

	public PhotoAdapter(Context context, List<String> list, GridView gridView) {
		this.photos = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		final String path = photos.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_griditem_layout, parent, false);
			vh = new ViewHolder();
			vh.mImage = (ImageView) convertView.findViewById(R.id.photo_image);
			vh.mCheckLayout = convertView.findViewById(R.id.photo_llyt_check);
			vh.mCheckBox = (CheckBox) convertView.findViewById(R.id.photo_checkbox);
			// 整格照片都可勾选，勾选框留在角上
			vh.mCheckLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// toggle fires the check box listener bound below. A tap anywhere in the cell
					// therefore updates selectItems exactly like a tap on the box.
					vh.mCheckBox.toggle();
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The camera tile hides its check box, so a tap on it reaches the grid's item click.
		if (path.equals("")) {
			ImageProvider.Loader.displayImage("drawable://" + R.drawable.take_photo, vh.mImage,
					ImageProvider.NormalOptions);
			vh.mCheckLayout.setVisibility(View.GONE);
		} else {
			ImageProvider.Loader.displayImage("file://" + path, vh.mImage, ImageProvider.NormalOptions);
			vh.mCheckLayout.setVisibility(View.VISIBLE);
		}
		// The listener is cleared first. Otherwise setChecked on a recycled view would fire the
		// listener bound for its previous position and add or remove that cell's path.
		vh.mCheckBox.setOnCheckedChangeListener(null);
		vh.mCheckBox.setChecked(selectItems.contains(path));
		// A fresh listener on each bind captures this cell's path and position.
		vh.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectItems.add(path);
				} else {
					selectItems.remove(path);
				}
				if (mOnCheckListener != null) {
					// Called after the set is updated, so a listener reading selection state sees
					// the change already applied.
					mOnCheckListener.onCheck(buttonView, position, isChecked, path);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnCheckListener(OnCheckListener listener) {
		mOnCheckListener = listener;
	}

	/**
	 * 清空勾选（不通知监听者）
	 */
	public void clearSelectItems() {
		// Visible check boxes keep their ticks until getView runs again, for example after
		// notifyDataSetChanged.
		selectItems.clear();
	}

	public interface OnCheckListener {
		/**
		 * @param item 被点的勾选框
		 * @param path 该格照片的路径
		 */
		void onCheck(Object item, int position, Boolean isCheck, Object path);
	}

	static class ViewHolder {
		public ImageView mImage;
		public View mCheckLayout;
		public CheckBox mCheckBox;
	}
}
