/*
 * Feeds a note's photo grid from a list of images whose last entry is shown as an add-photo cell,
 * and supports drag reordering through DragGridBaseAdapter. Tapping the add cell hands the
 * adapter, the list and the position to an OnSelectListener. Each photo cell has a delete button
 * that removes its entry by position. setHideItem blanks one cell and reorderItems moves one
 * entry, as the drag interface requires.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;

import java.util.Collections;
import java.util.List;

/**
 * 笔记中的图片定制
 */
public class PhotoAddAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private List<BaseImage> photos;
	private LayoutInflater mInflater;
	private int mItemResource;
	private OnSelectListener mOnSelectListener;
	/**
	 * INVALID_POSITION never matches a real position, so no cell starts out hidden.
	 */
	private int mHidePosition = AdapterView.INVALID_POSITION;

	public PhotoAddAdapter(Context context, List<BaseImage> newPhotos,
			int photoItem) {
		this.mInflater = LayoutInflater.from(context);
		this.mItemResource = photoItem;
		this.photos = newPhotos;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CommonItem item;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResource, null);
			item = new CommonItem();
			item.mPhoto = (ImageView) convertView
					.findViewById(R.id.note_item_gv_photo);
			item.mDelete = (ImageButton) convertView
					.findViewById(R.id.note_item_gv_delete);
			// The listener is created once per inflated cell and reads the position from the
			// button's tag at click time, so a recycled cell deletes the entry it currently shows.
			item.mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photos.remove(((Integer) v.getTag()).intValue());
					notifyDataSetChanged();
				}
			});
			convertView.setTag(item);
		} else {
			item = (CommonItem) convertView.getTag();
		}

		// Content is bound only when position equals the parent's current child count, that is,
		// when this cell is the next child being added; other calls return the view with whatever
		// it showed before.
		if (parent.getChildCount() == position) {
			// The last entry is the add cell: it shows the add drawable, hides the delete button,
			// and reports taps through the select listener if one is set.
			if (position == photos.size() - 1) {// 添加按钮
				item.mPhoto
						.setImageResource(R.drawable.note_item_add_photo_selector);
				item.mPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnSelectListener != null)
							mOnSelectListener.onSelect(PhotoAddAdapter.this,
									photos, position);
					}
				});
				item.mDelete.setVisibility(View.GONE);
			} else {
				if (photos.get(position).getLoadWay()) {
					ImageProvider.Loader.displayImage("file://"
							+ photos.get(position).getUrl(), item.mPhoto,
							ImageProvider.NormalOptions);
				} else {
					ImageProvider.Loader.displayImage(photos.get(position).getUrl(),
							item.mPhoto, ImageProvider.NormalOptions);
				}
				item.mPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				item.mDelete.setVisibility(View.VISIBLE);
				item.mDelete.setTag(position);
			}
		}
		// Visibility is set on every call, so a cell that was hidden during a drag becomes visible
		// again once the hide position changes.
		if (position == mHidePosition) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Out-of-range positions leave the list unchanged. Stepwise swaps move the entry while
		// shifting the ones in between; for example, oldPosition 1 and newPosition 3 on [A,B,C,D]
		// give [A,C,B,D] and then [A,C,D,B].
		if (oldPosition < photos.size() && oldPosition >= 0
				&& newPosition < photos.size() && newPosition >= 0) {
			BaseImage temp = photos.get(oldPosition);
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(photos, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(photos, i, i - 1);
				}
			}
			photos.set(newPosition, temp);
		}

	}

	@Override
	public void setHideItem(int hidePosition) {
		// Redrawing applies the new hide position at once; pass a negative value to show every
		// cell.
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	/**
	 * Receives the adapter and its photo list as plain Objects, together with the tapped position.
	 */
	public interface OnSelectListener {
		public void onSelect(Object adapter, Object items, int position);
	}

	static class CommonItem {
		private ImageView mPhoto;
		private ImageButton mDelete;
	}

}
