/*
 * A disabled, transparent ListView that scrolls comments upward on its own as a danmu layer.
 * setData builds the adapter; startAnimation then measures one row and starts a timer. Each timer
 * tick moves to the UI thread through a weakly held Activity and either scrolls one row or jumps
 * back to the top. The adapter pads the comment list with invisible rows before and after it, so
 * scrolling can begin and end on empty space.
 */
package com.belvarel.NanshaYinXiang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseComment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DanmuLayerView extends ListView {
		
	/**
	 * Number of invisible padding rows placed before the comments and again after them.
	 */
	private int emptyItemNum = 4;
	private DanmuAdapter adapter = null;
	private LayoutInflater inflater = null;	
	private WeakReference<Activity> activity;
	/**
	 * Height of one measured row, cached after the first startAnimation call and used for every
	 * scroll step.
	 */
	private int ItemHeight = 0;
	
	private List<BaseComment> comments;	
	private Timer timer;
	private Context context;
		
	public DanmuLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// Being disabled keeps the list from responding to the user; it moves only through code.
		this.setEnabled(false);
		inflater=(LayoutInflater)(this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		setBackgroundColor(Color.TRANSPARENT);
		
	}
	
	public void setData(List<BaseComment> comments, Activity activity){ 
		this.comments = comments;
		this.activity = new WeakReference<Activity>(activity);
		adapter = new DanmuAdapter();
		this.setAdapter(adapter);

	}
	
	public void startAnimation(){
		
		// Measures row 0 with UNSPECIFIED specs because an unattached view reports a height of 0.
		// Row 0 is a padding row, so its size still comes from the row layout.
		if (ItemHeight==0){
			
			View convertView = adapter.getView(0, null, this); 
			convertView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); //需要measure, 不然出来的结果是0
			ItemHeight = convertView.getMeasuredHeight();
		}
		// Scrolls past the 4 padding rows over 800 ms. With a row height of 60 px that is 240 px.
		this.smoothScrollBy(ItemHeight * emptyItemNum, 800);

		// Cancels any earlier timer, so repeated calls never leave two timers driving the scroll.
		if(timer != null)
			timer.cancel();

		timer = new Timer();

		// The first tick comes after 100 ms and later ticks every 1200 ms. This leaves each 600 or
		// 800 ms scroll time to finish before the next one starts.
		timer.schedule(new MyTimerTask(), 100, 1200);
	}
	
	
	public void stopAnimation(){
		if (timer != null)
			timer.cancel();
	}
	
	/**
	 * 有新评论增加
	 * 
	 * @param commentItem
	 */
	public void addComment(BaseComment commentItem) {

		// Creates an empty list on the first add. This casts the view's Context to Activity.
		if (comments == null) {
			setData(new ArrayList<BaseComment>(), (Activity) context);
		}

		// New comments go to the front, right after the leading padding rows.
		comments.add(0, commentItem);

		if (this.context != null) {
			adapter.notifyDataSetChanged();
			Log.d("XXX", " ");
		}
	}

	// 自己构建一个Adapter, 无限滚动
	private class DanmuAdapter extends BaseAdapter {
		/**
		 * The count is padding plus comments plus padding. With 3 comments it is 4 + 3 + 4 = 11,
		 * and with an empty list it is 8.
		 */
		public int getCount() {
			return comments == null ? 0 : emptyItemNum * 2
					+ comments.size();
		}

		public Object getItem(int position) {
			// Positions in the padding return null. With 3 comments, positions 0 to 3 and 7 to 10
			// are null, and position 5 maps to comments[1].
			if (position < emptyItemNum || position >= emptyItemNum + comments.size())
				return null;
			else
				return comments.get(position - emptyItemNum);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows alternate their left margin around 35 to give a zigzag. Even rows get 35 + 15 =
			// 50 and odd rows get 35 - 15 = 20.
			int direction = position % 2 == 0 ? 1 : -1;
			int oldLeftMargin = 35;
			int range = 15;			
			int marginLeft = oldLeftMargin + range * direction;

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.danmu_layer_item, null);
				holder.item = (DanmuItemView) convertView.findViewById(R.id.danmu_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.item
					.getLayoutParams();
			lp.leftMargin = marginLeft;
			holder.item.setLayoutParams(lp);

			BaseComment comment = (BaseComment) getItem(position);

			// Padding rows are made INVISIBLE rather than GONE, so they still take up a full row
			// height.
			if (comment == null) {
				holder.item.setVisibility(View.INVISIBLE);
			} else {
				holder.item.setVisibility(View.VISIBLE);
				holder.item.setData(comment);			
			}

			return convertView;
		}

	}

	private class ViewHolder {
		DanmuItemView item;
	}

	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Stops quietly if the Activity has been collected, because UI work must go through
			// its runOnUiThread.
			Activity host = activity.get();
			if (host == null)
				return;
			host.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					Log.d("XXX", "getFirstVisiblePosition  "
							+ getFirstVisiblePosition());
					
					// Once the first visible row reaches the last comment, setSelection(0) jumps
					// back to the top. At the top it skips all padding rows; anywhere else it
					// scrolls one row in 600 ms.
					if (getFirstVisiblePosition() >= emptyItemNum
							+ comments.size() - 1)
						setSelection(0); // 从顶部重新开始
					else if (getFirstVisiblePosition() == 0)
						smoothScrollBy(ItemHeight * emptyItemNum, 800); // 预置4个item
					else
						smoothScrollBy(ItemHeight, 600);		
				
				}
				});
			}	
	}
	
}
