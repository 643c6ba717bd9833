/*
 * Builds the editable list of note blocks. Each row holds the block's time and date, address and
 * message fields, a delete button and a draggable photo grid. Each row's grid gets its own
 * PhotoAddAdapter over the list the block's getImages returns, with a trailing null marking the
 * add cell. Typed text and deletions write straight back into the shared block list, and the
 * photo-select listener passed in is handed to every grid.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;
import com.belvarel.NanshaYinXiang.view.DragGridView;
import com.belvarel.NanshaYinXiang.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 笔记内容表的适配器
 */
public class NoteContentAdapter extends BaseAdapter {
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private Context mContext;
	private LayoutInflater mInflater;
	private int mItemResource;
	private List<BaseBlock> mItems;
	private PhotoAddAdapter.OnSelectListener mOnSelectListener;
	private DragListView mDragView;

	/**
	 * Address input is capped at 50 characters and message input at 150.
	 */
	InputFilter.LengthFilter addressFilter = new InputFilter.LengthFilter(50);
	InputFilter.LengthFilter messageFilter = new InputFilter.LengthFilter(150);
	/**
	 * Rejects the whole inserted chunk if any character in it falls within the pattern's ranges:
	 * returning an empty string replaces the input, while returning null keeps it unchanged.
	 */
	InputFilter emojiFilter = new InputFilter() {

		Pattern emoji = Pattern
				.compile(
						"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	public NoteContentAdapter(Context context, List<BaseBlock> newBlockList,
			int itemResource, PhotoAddAdapter.OnSelectListener mOnSelectListener,
			DragListView mDragListView) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mItemResource = itemResource;
		this.mItems = newBlockList;
		this.mOnSelectListener = mOnSelectListener;
		this.mDragView = mDragListView;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int mPosition = position;// 不用final的话下面调用不了
		BaseBlock bBlock = mItems.get(mPosition);
		// A fresh row is inflated on every call and convertView is ignored, so each row's
		// listeners are bound to exactly one position.
		View mainView = mInflater.inflate(mItemResource, null);
		CommonItem item = new CommonItem();
		item.mTvTime = (TextView) mainView
				.findViewById(R.id.note_item_time);
		item.mTvDate = (TextView) mainView
				.findViewById(R.id.note_item_date);
		item.mIvLocal = (ImageView) mainView
				.findViewById(R.id.note_item_local);
		item.mIvDelete = (ImageView) mainView
				.findViewById(R.id.note_item_delete);
		item.mEdtAddress = (EditText) mainView
				.findViewById(R.id.note_item_address);
		item.mEdtMessage = (EditText) mainView
				.findViewById(R.id.note_item__message);
		item.mDgvPhotoView = (DragGridView) mainView
				.findViewById(R.id.note_item_photoview);
		// A trailing null in the image list stands for the add-photo cell. One is appended only
		// when the list is empty or its last entry is not already null, so repeated getView calls
		// do not stack several.
		if (bBlock.getImages().isEmpty() || bBlock.getImages().get(bBlock.getImages().size() - 1) != null) {
			item.viewList = bBlock.getImages();
			item.viewList.add(null);
		} else {
			item.viewList = bBlock.getImages();
		}
		if (bBlock.getImages().get(bBlock.getImages().size() - 1) != null) {
			item.viewList = bBlock.getImages();
			item.viewList.add(null);
		} else {
			item.viewList = bBlock.getImages();
		}
		// The grid adapter receives the image list including its trailing null, plus the select
		// listener, so a tap on the add cell reaches whoever supplied the listener.
		item.mAdapter = new PhotoAddAdapter(mContext, item.viewList,
				R.layout.note_item_photo_grid_item_layout);
		item.mDgvPhotoView.setAdapter(item.mAdapter);
		item.mAdapter.setOnSelectListener(mOnSelectListener);
		// Filters apply in array order, so the length cap sees the text left after emoji
		// filtering.
		item.mEdtAddress.setFilters(new InputFilter[] { emojiFilter,
				addressFilter });
		item.mEdtMessage.setFilters(new InputFilter[] { emojiFilter,
				messageFilter });
		// Initial text is set before the watchers are added, so loading the block's own values
		// does not write back into it.
		item.mEdtAddress.setText(bBlock.getLocation());
		item.mEdtMessage.setText(bBlock.getDetails());
		item.mTvTime.setText(FormatProvider.getTime(bBlock.getDate()));
		item.mTvDate.setText(FormatProvider.getDate(bBlock.getDate()));
		// Deletion removes the block at the position captured when this row was built, then
		// redraws the list, which rebuilds every row with fresh positions.
		item.mIvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItems.remove(mPosition);
				notifyDataSetChanged();
			}
		});
		item.mEdtAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The bounds check stops a watcher from writing when its captured position is no
				// longer in the list, for example after the last block was deleted.
				if (mPosition < mItems.size()) {
					mItems.get(mPosition).setLocation(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		item.mEdtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mPosition < mItems.size()) {
					mItems.get(mPosition).setDetails(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Rows are inflated without a parent, so layout params are set here: full width, with the
		// height wrapping the content.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mainView.setLayoutParams(param);
		return mainView;
	}

	static class CommonItem {
		private TextView mTvTime, mTvDate;
		private EditText mEdtAddress, mEdtMessage;
		private ImageView mIvLocal, mIvDelete;
		private DragGridView mDgvPhotoView;
		private PhotoAddAdapter mAdapter;
		private List<BaseImage> viewList;
	}

}
