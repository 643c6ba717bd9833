/*
 * Feeds an ExpandableListView with a note's blocks as group headers and each block's images as
 * child rows. A group header shows the block's location and details, and is highlighted when its
 * position equals selectedItem. Each child row is given a height that keeps its image's aspect
 * ratio at one fixed width, and the image is then loaded through ImageProvider. That width is
 * computed once in the constructor from the screen width and the list view's horizontal margins,
 * so the list view must already carry FrameLayout layout params. getGroupPositon,
 * getGroupViewHeight and getChildViewHeight repeat the binding and sizing logic of the view
 * methods to report flat positions and row heights, so the two sets of methods must be changed
 * together.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;

public class PhotosTimelineAdapter extends BaseExpandableListAdapter {
    private Context context;
    private NoteModel note;
    private LayoutInflater inflater = null;
    /**
     * Pixel width that every child image height is scaled against, fixed at construction.
     */
    private int imageViewWidth;
    /**
     * Group position drawn with the highlight colour; the first group starts highlighted.
     */
    private int selectedItem = 0;

    private Context mContext;
    private ExpandableListView mListView;

    public PhotosTimelineAdapter(Context context, NoteModel note,ExpandableListView listView) {
        super();
        this.context = context;
        this.note = note;
        this.mListView=listView;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast truncates after the margins are subtracted: a 1080 px screen with 20 px left
        // and right margins gives 864 - 40 = 824.
        imageViewWidth = (int) (getScreenWidth() * 0.80 - getMargin());

    }

    /**
     * Only stores the position; the colour changes when group views are next bound.
     */
    public void setSelectedItem(int itemNum) {
        if (selectedItem != itemNum) {
            selectedItem = itemNum;
        }
    }

    @Override
    public int getGroupCount() {
        // A null note or a null block list counts as zero groups.
        return note == null || note.getBlocks() == null ? 0 : note.getBlocks()
                .size();
    }

    public int getChildrenCount(int groupPosition) {
        // A block whose image list is null has no children.
        return note.getBlocks().get(groupPosition).getImages() == null ? 0
                : note.getBlocks().get(groupPosition).getImages().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return note.getBlocks().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return note.getBlocks().get(groupPosition).getImages()
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids restart at zero in each group; hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Gives the flat index of each group header when every group is expanded, counting one row per
     * header plus its children. Child counts 3 and 2 give 0, 0+3+1 = 4 and 4+2+1 = 7. It needs at
     * least one group, because slot 0 is written before the loop.
     */
    public int[] getGroupPositon() {
        int[] groupHeaderPositon=new int[getGroupCount()];
        groupHeaderPositon[0] = 0;
        for(int i=1;i<getGroupCount();i++){
            groupHeaderPositon[i] = groupHeaderPositon[i-1] + getChildrenCount(i-1) + 1;
        }
        return groupHeaderPositon;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;

        // Inflates and looks up the text views once, then caches them in the view's tag for reuse.
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.photo_item_tittle_layout, null);
            viewHolder.itemAdress = (TextView) convertView
                    .findViewById(R.id.adress_tv);
            viewHolder.itemDetail = (TextView) convertView
                    .findViewById(R.id.note_content_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.tittle_layout);
        // Both branches set a colour, because a recycled header may still carry the highlight of
        // another group.
        if (selectedItem == groupPosition) {
            layout.setBackgroundResource(R.color.complement);

        } else {
            layout.setBackgroundResource(R.color.lesscolour);
        }
        BaseBlock item = note.getBlocks().get(groupPosition);
        viewHolder.itemAdress.setText(item.getLocation());
        viewHolder.itemDetail.setText(item.getDetails());

        convertView.setClickable(true);
        return convertView;
    }


    /**
     * Binds a header the same way getGroupView does, so that the texts can be measured off screen.
     */
    public int getGroupViewHeight(int groupPosition, boolean isExpanded,
                                  View convertView, ViewGroup parent){
        GroupViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = inflater.inflate(
                    R.layout.photo_item_tittle_layout, null);
            viewHolder.itemAdress = (TextView) convertView
                    .findViewById(R.id.adress_tv);
            viewHolder.itemDetail = (TextView) convertView
                    .findViewById(R.id.note_content_tv);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        BaseBlock item = note.getBlocks().get(groupPosition);
        viewHolder.itemAdress.setText(item.getLocation());
        viewHolder.itemDetail.setText(item.getDetails());

        // Both specs are UNSPECIFIED, so each text is measured without a width limit rather than
        // at the row's real width.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.itemAdress.measure(w, h);
        viewHolder.itemDetail.measure(w, h);
        // The result is the sum of the two text heights only; the header layout's own padding and
        // background are not counted.
        return viewHolder.itemAdress.getMeasuredHeight() + viewHolder.itemDetail.getMeasuredHeight();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView=inflater.inflate(
                    R.layout.browse_photo_item_layout,null);
            viewHolder.itemPhoto = (ImageView) convertView
                    .findViewById(R.id.photo_img);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }


        BaseImage img = note.getBlocks().get(groupPosition).getImages()
                .get(childPosition);

        ViewGroup.LayoutParams lp = viewHolder.itemPhoto.getLayoutParams();
        // A stored width of zero would divide by zero, so a fixed height of 400 px is used
        // instead.
        if (img.getWidth() == 0) {
            lp.height=400;
        } else {
            // Multiplying before the integer division keeps precision: an 1200 by 800 image at
            // width 824 gives 824 * 800 / 1200 = 549.
            lp.height = imageViewWidth * img.getHeight() / img.getWidth();
        }
        // The params object is set back so that the new height takes effect on the recycled view.
        viewHolder.itemPhoto.setLayoutParams(lp);
        // 加载图片
        ImageProvider.Loader.displayImage(img.getUrl(), viewHolder.itemPhoto,ImageProvider.NormalOptions);

        return convertView;
    }


    /**
     * Repeats getChildView's height rule without inflating anything, so both must use the same
     * formula and the same 400 px fallback.
     */
    public int getChildViewHeight(int groupPosition, int childPosition,
                                  boolean isLastChild, View convertView, ViewGroup parent){

        BaseImage img = note.getBlocks().get(groupPosition).getImages()
                .get(childPosition);
        int cellHeight;
        if (img.getWidth() == 0) {
            cellHeight=400;
        } else {
            cellHeight = imageViewWidth * img.getHeight() / img.getWidth();
        }
        return cellHeight;
    }

    // 判断一个item是否可选，可以根据需求进行修改
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildViewHolder {
        public ImageView itemPhoto;
    }

    private class GroupViewHolder {
        public TextView itemAdress;
        public TextView itemDetail;
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width;
    }

    public int getMargin(){
        // The cast requires the list view's parent to be a FrameLayout; any other parent type
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListView.getLayoutParams();
        return params.leftMargin+
                params.rightMargin;
    }
}
