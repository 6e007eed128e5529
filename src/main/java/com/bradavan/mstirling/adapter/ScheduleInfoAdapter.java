/*
 * Adapts the calendar screen's notes to an ExpandableListView. group and child are parallel lists:
 * child.get(i) holds the notes for the date in group.get(i). The adapter keeps the caller's list
 * objects, not copies. getGroupView and getChildView reuse recycled rows and set every field
 * again, so a reused row never keeps an old note. isSelectedDay uses selectDate and nowWeek to add
 * the weekday to the selected day's header.
 */
package com.bradavan.mstirling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bradavan.mstirling.result.ScheduleData;
import com.bradavan.smartshoe.R;

import java.util.List;

/**
 * The calendar screen's notes. Each group is a note's date ("yyyy-MM-dd HH:mm"), shown as its date
 * part; the group of the day selected in the calendar also shows that day's weekday. Each child
 * is a note with its title, content, time and a delete control, which reports
 * (groupPosition, childPosition) to the DeleteClickListener.
 */
public class ScheduleInfoAdapter extends BaseExpandableListAdapter {

    /**
     * Each entry is a full date-time string. Only its date part is shown.
     */
    private List<String> group;
    private List<List<ScheduleData>> child;
    private Context context;
    /** The selected day as {year, month, day}. */
    private String[] selectDate;
    /** The selected day's weekday, e.g. "星期二". */
    private String nowWeek;
    /**
     * When this is null, delete taps are ignored.
     */
    private DeleteClickListener onDeleteClickListener;

    public ScheduleInfoAdapter(List<String> group, List<List<ScheduleData>> child, Context context, String[] selectDate, String nowWeek) {
        this.group = group;
        this.child = child;
        this.context = context;
        this.selectDate = selectDate;
        this.nowWeek = nowWeek;
    }

    public void setOnDeleteClickListener(DeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // If child is shorter than group, the extra groups show as empty instead of throwing
        // IndexOutOfBoundsException.
        if (groupPosition >= child.size()) {
            return 0;
        }
        return child.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Both ids are plain positions. hasStableIds returns false, so the list does not rely on
        // them after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_group, parent, false);
        }
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_schedule_group_date);
        String date = datePart(group.get(groupPosition));
        // When nowWeek is null, even the selected day shows only its date.
        if (isSelectedDay(date) && nowWeek != null) {
            tvDate.setText(date + "  " + nowWeek);
        } else {
            tvDate.setText(date);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_child, parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_schedule_child_title);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_schedule_child_content);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_schedule_child_time);
        TextView tvDelete = (TextView) convertView.findViewById(R.id.tv_schedule_child_delete);

        ScheduleData data = child.get(groupPosition).get(childPosition);
        tvTitle.setText(data.title);
        tvContent.setText(data.content);
        tvTime.setText(timePart(data.date));
        // A new listener is set on every bind because it captures the positions. A recycled row
        // must report its current group and child, not the ones it was first built for.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDeleteClick(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** "2024-03-05 08:30" gives "2024-03-05". */
    private static String datePart(String date) {
        if (date == null) {
            return "";
        }
        // The string is trimmed and split on single spaces. A null date gives "", which
        // isSelectedDay then rejects because splitting it on "-" gives one piece, not three.
        return date.trim().split(" ")[0];
    }

    /** "2024-03-05 08:30" gives "08:30"; a date without a time gives "". */
    private static String timePart(String date) {
        if (date == null) {
            return "";
        }
        String[] fs = date.trim().split(" ");
        // Only an exact date-space-time form gives a time. For example, "2024-03-05  08:30" with
        // two spaces splits into three pieces and returns "".
        return fs.length == 2 ? fs[1] : "";
    }

    /** Compares numerically, so "2024-3-5" and "2024-03-05" are the same day. */
    private boolean isSelectedDay(String date) {
        // selectDate must hold exactly year, month and day.
        if (selectDate == null || selectDate.length != 3) {
            return false;
        }
        String[] ymd = date.split("-");
        if (ymd.length != 3) {
            return false;
        }
        try {
            for (int i = 0; i < 3; i++) {
                // Any part that is not a number, such as "2024-03-xx", throws
                // NumberFormatException, and the day counts as not selected.
                if (Integer.parseInt(ymd[i].trim()) != Integer.parseInt(selectDate[i].trim())) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
