/*
 * Binds a list of BaseNote items to rows built from a caller-supplied layout. Each row shows a
 * cover image, title, creation time and date, author nickname, avatar and browse count. The cover
 * height is fixed once in the constructor to three fifths of the screen width less 10 dp on each
 * side. Taps on the cover and on the avatar go to the registered OnItemClickListener and
 * OnHeaderViewListener along with the row's position. The backing list is held by reference, and
 * addItemLast and addItemTop change it in place.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.view.CircleImageView;

import java.util.List;

public class WaterfallMainAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Layout inflated for every row; it must contain every waterfall_item_main id that getView
     * looks up.
     */
    private int mItemResource = 0;
    private List<BaseNote> mItems;

    private OnHeaderViewListener mOnHeaderViewListener;
    private OnItemClickListener mOnItemClickListener;

    private int imgWidth = 0;
    private int imgHeight;

    public WaterfallMainAdapter(Context context, List<BaseNote> data, int resource) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemResource = resource;

        mItems = data;

        // On a 1080 px screen at density 3, 10 dp becomes 30 px, so the width is 1080 - 60 = 1020
        // and the height is 1020 * 3 / 5 = 612.
        imgWidth = getScreenWidth() - dip2px(context, 10) * 2;
        imgHeight = imgWidth * 3 / 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final copy captured by the click listeners below.
        final int mPosition = position;
        BaseNote note = mItems.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemResource, null);
            holder =new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.waterfall_item_main_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.waterfall_item_main_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.waterfall_item_main_time);
            holder.dateView = (TextView) convertView.findViewById(R.id.waterfall_item_main_date);
            holder.headerView = (CircleImageView)convertView.findViewById(R.id.waterfall_item_main_author_header);
            holder.nickView = (TextView)convertView.findViewById(R.id.waterfall_item_main_author_nick);
            holder.browseView = (TextView)convertView.findViewById(R.id.waterfall_item_main_browse_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // New listeners are set on every bind, so a recycled row reports its current position; a
        // tap with no registered listener is ignored.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(WaterfallMainAdapter.this,mPosition,
                        mItems.get(mPosition));
            }
        });
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderViewListener!=null) mOnHeaderViewListener.OnHeaderView(WaterfallMainAdapter.this,mPosition
                        ,mItems.get(mPosition).getUserId());
            }
        });
        holder.titleView.setText(note.getTitle());
        holder.timeView.setText(FormatProvider.getTime(note.getCreateDate()));
        holder.dateView.setText(FormatProvider.getDate(note.getCreateDate()));
        holder.nickView.setText(note.getUserNick());
        holder.browseView.setText(String.valueOf(note.getBrowseCount()));

        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        lp.height = imgHeight;
        holder.imageView.setLayoutParams(lp);

        // The cover URL is kept in the image view's tag, and a rebind with the same URL skips the
        // load so the fade is not replayed.
        if (holder.imageView.getTag()==null ||
                !holder.imageView.getTag().toString().equals(note.getCover().getUrl())){
            holder.imageView.setTag(note.getCover().getUrl());
            ImageProvider.Loader.displayImage(note.getCover().getUrl(), holder.imageView,ImageProvider.NormalOptionsWithFade);
        }

        // Appending getUpdate as a query value changes the requested avatar URL whenever that
        // value changes.
        ImageProvider.Loader.displayImage(note.getUserURL() + "?r="+note.getUpdate(), holder.headerView,ImageProvider.MainHeaderOptions);

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView timeView;
        TextView dateView;
        CircleImageView headerView;
        TextView nickView;
        TextView browseView;
    }

    /**
     * Appends in place; this adapter does not call notifyDataSetChanged itself.
     */
    public void addItemLast(List<BaseNote> datas) {
        mItems.addAll(datas);
    }

    /**
     * Each note is inserted at index 0, so the batch ends up ahead of existing items in reverse
     * order: adding a, b yields b, a, then the old items.
     */
    public void addItemTop(List<BaseNote> datas) {
        for (BaseNote note : datas) {
            mItems.add(0, note);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0.
        return 0;
    }

    public void setOnHeaderViewListener(OnHeaderViewListener listener){
        mOnHeaderViewListener=listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener=listener;
    }

    public interface OnHeaderViewListener{
        public void OnHeaderView(Object adapter,int position,Object userID);
    }

    public interface OnItemClickListener{
        public void onItemClick(Object adapter,int position,Object item);
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
