/*
 * Builds a two-level timeline for an ExpandableListView from a note's blocks. Consecutive blocks
 * whose first getTimeInfo string (from FormatProvider.getDayInfo) is equal are folded into one
 * MonthBlock group, and each block adds one child holding its getTime string. The groups are built
 * once in the constructor, so later changes to the note's blocks do not appear. One (group, child)
 * pair is drawn as selected: setSelectedChild changes that pair and refreshes the list, while
 * getChildPosition and getChildId convert between a flat event index and a pair.
 */
package com.belvarel.NanshaYinXiang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends BaseExpandableListAdapter {


    /**
     * Groups in block order, with each group's event strings already formatted.
     */
    private List<MonthBlock> monthList;
    private LayoutInflater inflater = null;
    /**
     * Together with selectedChild, this is the one event drawn as selected; it starts at the first
     * event.
     */
    private int selectedGroup = 0;
    private int selectedChild = 0;

    private NoteModel note = null;

    public Context context;

    public TimelineAdapter(Context context, NoteModel note) {
        super();
        this.context = context;

        // A null note is rejected at once rather than failing later in createMothBlock.
        if (note == null)
            throw new NullPointerException("TimelineAdapter note is null");
        this.note = note;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        monthList = createMothBlock();
        Log.d("XXX", " ");

    }

    /**
     * Needs at least one block, since the first group's key is read from block 0. Only
     * neighbouring blocks are merged: keys A, A, B, A give three groups with 2, 1 and 1 events.
     */
    private ArrayList<MonthBlock> createMothBlock() {
        ArrayList<MonthBlock> monthBlocks = new ArrayList<MonthBlock>();
        MonthBlock tmp = new MonthBlock(note.getBlocks().get(0));
        for (BaseBlock noteItem : note.getBlocks()) {
            // The first block also passes through here, and matches the key tmp was built from.
            // When addItem returns false it adds nothing, so the closed group is stored and the
            // block is added again to a new group that takes its key.
            if (!tmp.addItem(noteItem)) {
                monthBlocks.add(tmp);
                tmp = new MonthBlock(noteItem);
                tmp.addItem(noteItem);
            }
        }
        // The last group is never closed by a mismatch, so it is added after the loop.
        monthBlocks.add(tmp);
        return monthBlocks;
    }

    /**
     * 设置选中项
     */
    public void setSelectedChild(int selectedGroup, int selectedChild) {
        // Refreshes only when the pair actually changes, which avoids redrawing for repeated taps
        // on the same event.
        if (this.selectedGroup != selectedGroup
                || this.selectedChild != selectedChild) {
            this.selectedGroup = selectedGroup;
            this.selectedChild = selectedChild;
            notifyDataSetChanged();
        }
    }

    /**
     * 根据事件查找父条目和子条目
     */
    public int[] getChildPosition(int eventPosition) {
        // Maps a flat event index to a (group, child) pair. With child counts 2 and 3, index 3
        // runs past 2, stops at 5 in group 1, and 5 - 3 = 2 gives child 3 - 2 = 1.
        int[] positionInfo = new int[2];
        int groupCount = getGroupCount();
        int groupPosition = 0;
        int tmp = 0;
        for (groupPosition = 0; groupPosition < groupCount; groupPosition++) {
            tmp += getChildrenCount(groupPosition);
            if (tmp > eventPosition)
                break;
        }
        // After the break, tmp counts the events up to and including groupPosition; removing that
        // group's own count leaves the events that come before it.
        tmp = tmp - getChildrenCount(groupPosition);
        int childPosition = eventPosition - tmp;
        positionInfo[0] = groupPosition;
        positionInfo[1] = childPosition;
        return positionInfo;
    }

    @Override
    public int getGroupCount() {
        return monthList == null ? 0 : monthList.size();
    }

    public int getChildrenCount(int groupPosition) {
        return monthList == null || monthList.get(groupPosition).eventTimeList == null ? 0
                : monthList.get(groupPosition).eventTimeList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the flat event index: the children of all earlier groups plus childPosition, so
        // with counts 2 and 3, group 1 child 1 gives 3.
        int i, childId = 0;
        for(i=0; i<groupPosition; i++) {
            childId = childId + getChildrenCount(i);
        }
        childId += childPosition;

        Log.d("XXX", " ");
        return childId;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return monthList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return monthList.get(groupPosition).eventTimeList.get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = inflater.inflate(
                    R.layout.timeline_month_item, null);
            viewHolder.groupPoint = (ImageView) convertView
                    .findViewById(R.id.timeline_month_point);
            viewHolder.goupMonth = (TextView) convertView
                    .findViewById(R.id.timeline_month);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // 设置月份
        viewHolder.goupMonth.setText(((MonthBlock)getGroup(groupPosition)).month);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(
                    R.layout.timeline_event_item, null);
            viewHolder.ItemPoint = (ImageView) convertView
                    .findViewById(R.id.timeline_event_point);

            viewHolder.itemTime = (TextView) convertView
                    .findViewById(R.id.timeline_event_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // 根据传递事件判断是否切换点击事件背景
        if (selectedGroup == groupPosition && selectedChild == childPosition) {
            viewHolder.ItemPoint
                    .setImageResource(R.drawable.timeline_event_point_selected);
            viewHolder.itemTime
                    .setBackgroundResource(R.drawable.timeline_event_bg_selected);
        } else {
                viewHolder.ItemPoint
                        .setImageResource(R.drawable.timeline_event_point_normal);
                viewHolder.itemTime
                        .setBackgroundResource(R.drawable.timeline_event_bg_normal);
        }
        viewHolder.itemTime.setText(monthList.get(groupPosition).eventTimeList.get(childPosition));
        return convertView;
    }

    // 判断一个item是否可选，可以根据需求进行修改
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Returns the block's day string and time string from FormatProvider, or null for a null
     * block.
     */
    private String[] getTimeInfo(BaseBlock noteBlock) {
        String[] timeInfo;
        if (noteBlock == null)
            timeInfo = null;
        else {
            timeInfo = new String[2];
            long time = noteBlock.getDate();
            timeInfo[0] = FormatProvider.getDayInfo(time);
            timeInfo[1] = FormatProvider.getTime(time);
        }

        return timeInfo;
    }

    private class GroupViewHolder {
        public ImageView groupPoint;
        public TextView goupMonth;
    }

    private class ChildViewHolder {
        public ImageView ItemPoint;
        public TextView itemTime;
    }

    /**
     * One group: the shared first getTimeInfo string as its key, plus the time string of each
     * block added to it.
     */
    private class MonthBlock {
        String month;
        List<String> eventTimeList = null;

        public MonthBlock(BaseBlock noteItem) {
            // The constructor only sets the key; the block's own time string is added later
            // through addItem.
            month = getTimeInfo(noteItem)[0];
            eventTimeList = new ArrayList<String>();
        }

        /**
         * Adds the block's time string only when its key equals this group's key; otherwise
         * returns false and leaves the group unchanged.
         */
        public boolean addItem(BaseBlock noteItem) {
            String[] info = getTimeInfo(noteItem);
            if (month.equals(info[0])) {
                if (eventTimeList == null)
                    eventTimeList = new ArrayList<String>();
                eventTimeList.add(info[1]);
                return true;
            } else
                return false;
        }
    }
}
