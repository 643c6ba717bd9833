/*
 * Shows a list of BaseNote items as rows of a waterfall-style list, each row with a cover image,
 * title, time, date and a state-dependent set of controls. getView inflates a row once and keeps
 * its child views in a ViewHolder stored as the row's tag, then rebinds text, visibility and the
 * cover on every call. Clicks on the cover, delete icon and publish button go to three optional
 * listeners, each given this adapter, the row position and the note. The cover height is fixed for
 * every row from the screen width measured once in the constructor.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;

import java.util.List;

/**
 * 瀑布流列表适配器
 */
public class WaterfallOtherAdapter extends BaseAdapter {

	/**
	 * Set once in the constructor and never updated, so a later rotation or resize does not change
	 * the cover size.
	 */
	private int imgWidth = 0;
	private int imgHeight;
	/**
	 * Only 0 (header shown) and 1 (header hidden) are handled; any other value leaves the header's
	 * visibility as the layout or a recycled row left it.
	 */
	private int mType;
	private Context mContext;
	/**
	 * The caller's list itself, not a copy, so addItemLast and addItemTop also change the list the
	 * caller holds.
	 */
	private List<BaseNote> mItems;
	private LayoutInflater mInflater;
	private int mItemResource;
	private OnDeleteListener mOnDeleteListener;
	private OnPublishListener mOnPublishListener;
	private OnItemClickListener mOnItemClickListener;

	public WaterfallOtherAdapter(Context context, List<BaseNote> data,
			int resource, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemResource = resource;
		mItems = data;
		mType = type;
		// Screen width minus 10dp on each side, with height at a 5:3 ratio; e.g. 1080px wide at
		// density 3 gives 1080 - 30*2 = 1020, and 1020*3/5 = 612 with integer division.
		imgWidth = getScreenWidth() - dip2px(context, 10) * 2;
		imgHeight = imgWidth * 3 / 5;
	}

	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		BaseNote note = mItems.get(mPosition);
		final ViewHolder holder;
		// A null convertView means no row is being recycled, so the child views are looked up once
		// here and cached in the tag for later reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResource, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_other_view);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_title);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_time);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_date);
			holder.commentView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_comment_count);
			holder.likeView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_like_count);
			holder.publishButton = (ImageButton) convertView
					.findViewById(R.id.waterfall_item_other_publish_btn);
			holder.deleteView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_other_delete);
			holder.flagView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_other_flag);
			holder.headerView = (RelativeLayout) convertView
					.findViewById(R.id.waterfall_item_other_rlyt_header);
			holder.censusView = (LinearLayout) convertView
					.findViewById(R.id.waterfall_item_other_llyt_census);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set again on every bind because a recycled row would otherwise report the
		// position it had before; the note is read from mItems when the click happens, not when
		// the row is bound.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(WaterfallOtherAdapter.this,
							mPosition, mItems.get(mPosition));
				}
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListener != null) {
					mOnDeleteListener.onDelete(WaterfallOtherAdapter.this,
							mPosition, mItems.get(mPosition));
				}
			}
		});
		holder.publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnPublishListener != null) {
					mOnPublishListener.onPublish(WaterfallOtherAdapter.this,
							mPosition, mItems.get(mPosition));
				}
			}
		});
		switch (mType) {
		case 0:
			holder.headerView.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.headerView.setVisibility(View.GONE);
			break;
		}
		holder.titleView.setText(note.getTitle());
		holder.timeView.setText(FormatProvider.getTime(note.getCreateDate()));
		holder.dateView.setText(FormatProvider.getDate(note.getCreateDate()));
		// 1: 已发布
		if (note.getNoteState() == BaseNote.NOTE_SATE_ACTD) {
			// A published note shows its comment and like counts and the delete icon, and hides
			// the state flag and the publish button.
			holder.censusView.setVisibility(View.VISIBLE);
			holder.flagView.setVisibility(View.GONE);
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.publishButton.setVisibility(View.GONE);

			holder.commentView.setText(String.valueOf(note.getCommentCount()));
			holder.likeView.setText(String.valueOf(note.getLikeCount()));
		} else {
			// Other states hide the counts and show a flag image for the state; an uploading note
			// also hides the delete icon, and all three cases shown hide the publish button.
			holder.censusView.setVisibility(View.GONE);
			holder.flagView.setVisibility(View.VISIBLE);
			switch (note.getNoteState()) {
			case BaseNote.NOTE_SATE_EDIT:
				holder.flagView.setImageResource(R.drawable.note_state_edit);
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.publishButton.setVisibility(View.GONE);
				break;
			case BaseNote.NOTE_SATE_ERROR:
				holder.flagView.setImageResource(R.drawable.note_state_error);
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.publishButton.setVisibility(View.GONE);
				break;
			case BaseNote.NOTE_SATE_UPLOADING:
				holder.flagView.setImageResource(R.drawable.note_state_uploading);
				holder.deleteView.setVisibility(View.GONE);
				holder.publishButton.setVisibility(View.GONE);
				break;
			}
		}
		// The image view's existing layout params are changed in place, so only the height is
		// forced and the width comes from the layout.
		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
		params.height = imgHeight;
		holder.imageView.setLayoutParams(params);
		// With no cover, the default drawable is shown and the tag is cleared, so the next cover
		// bound to this recycled view always passes the URL check and loads.
		if (note.getCover() == null) {
			// 默认首图
			ImageProvider.Loader.displayImage("drawable://" + R.drawable.take_photo,
					holder.imageView, ImageProvider.NormalOptionsWithFade);
			holder.imageView.setTag(null);
		} else {
			// The tag holds the URL last loaded into this image view; when a recycled row shows
			// the same cover URL, the load is skipped to avoid reloading and fading the same image
			// again.
			if (holder.imageView.getTag() == null
					|| !holder.imageView.getTag().toString()
							.equals(note.getCover().getUrl())) {
				holder.imageView.setTag(note.getCover().getUrl());
				if (note.getCover().getLoadWay()) {
					ImageProvider.Loader.displayImage("file://"
							+ note.getCover().getUrl(), holder.imageView,
							ImageProvider.NormalOptionsWithFade);
				} else {
					ImageProvider.Loader.displayImage(note.getCover().getUrl(),
							holder.imageView, ImageProvider.NormalOptionsWithFade);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView flagView;
		ImageView deleteView;
		TextView titleView;
		TextView timeView;
		TextView dateView;
		TextView commentView;
		TextView likeView;
		ImageButton publishButton;
		RelativeLayout headerView;
		LinearLayout censusView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so item ids do not tell rows apart.
		return 0;
	}

	/**
	 * Appends to the shared list without notifying the list view; the rows update only after the
	 * caller refreshes the adapter.
	 */
	public void addItemLast(List<BaseNote> datas) {
		mItems.addAll(datas);
	}

	public void addItemTop(List<BaseNote> datas) {
		// Each item is inserted at index 0, so the batch ends up reversed: adding [a, b, c] to [x]
		// gives [c, b, a, x].
		for (BaseNote note : datas) {
			mItems.add(0, note);
		}
	}

	/**
	 * 删除按钮点击事件的监听器
	 */
	public interface OnDeleteListener {
		/**
		 * 点击删除按钮后会执行
		 */
		void onDelete(Object parent, int position, Object note);
	}

	/**
	 * 为"删除按钮"设置监听器，在onClick中实现具体操作
	 */
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.mOnDeleteListener = onDeleteListener;
	}

	/**
	 * 发布按钮点击事件的监听器
	 */
	public interface OnPublishListener {
		/**
		 * 点击发布按钮后会执行
		 */
		void onPublish(Object parent, int position, Object note);
	}

	/**
	 * 为"发布按钮"设置监听器，在onClick中实现具体操作
	 */
	public void setOnPublishListener(OnPublishListener onPublishListener) {
		this.mOnPublishListener = onPublishListener;
	}

	/**
	 * 列表项点击事件的监听器
	 */
	public interface OnItemClickListener {
		/**
		 * 条目点击后会执行
		 */
		void onItemClick(Object parent, int position, Object note);
	}

	/**
	 * 为"列表项"设置监听器，在onClick中实现具体操作
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * 获取屏幕的宽度
	 */
	public int getScreenWidth() {
		// Reads the default display's full width in pixels through the window service.
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel; e.g. 5dp
		// at density 1.5 gives 7.5 + 0.5 = 8.0, so 8px.
		return (int) (dpValue * scale + 0.5f);
	}
}
