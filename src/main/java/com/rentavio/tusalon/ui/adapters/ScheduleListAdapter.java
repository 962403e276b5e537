/*
 * Shows a list of Schedule time slots, each row with a start time, an end time and an availability
 * label. getView recycles rows through a ViewHolder tag and converts the minute-of-day fields to
 * 12-hour text with getTime. It then sets the label's text and color from the slot's available
 * flag.
 */
package com.rentavio.tusalon.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Schedule;

import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Schedule> mDatasource;

    public ScheduleListAdapter(List<Schedule> mDatasource, Context mContext) {
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
        this.mDatasource = mDatasource;
    }

    @Override
    public int getCount() {
        return mDatasource.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when none is offered for reuse; otherwise the holder saved in the
        // tag supplies the three labels.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_schedule, parent, false);
            holder = new ViewHolder();
            holder.labMinuteFrom = (TextView) convertView.findViewById(R.id.lab_minute_from);
            holder.labMinuteTo = (TextView) convertView.findViewById(R.id.lab_minute_to);
            holder.labAvailable = (TextView) convertView.findViewById(R.id.lab_available);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Schedule schedule = mDatasource.get(position);
        holder.labMinuteFrom.setText(getTime(schedule.getMinuteFrom()));
        holder.labMinuteTo.setText(getTime(schedule.getMinuteTo()));
        // Both branches set text and color, because a recycled row may still show the other state
        // from its previous position.
        if (schedule.getAvailable()) {
            holder.labAvailable.setText("Disponible");
            holder.labAvailable.setTextColor(Color.parseColor("#5EEEE9"));
        } else {
            holder.labAvailable.setText("No Disponible");
            holder.labAvailable.setTextColor(Color.parseColor("#DF3636"));
        }
        return convertView;
    }

    /**
     * Treats time as minutes since midnight: hours is the integer quotient by 60 and minutes the
     * remainder. For example, 810 gives 13 h 30 m, shown as "1:30 pm", and 545 gives "9:05 am".
     */
    private String getTime(int time) {
        String finalTime;
        int hours = time / 60;
        int minutes = time % 60;
        String finalMinutes;
        // Pads single-digit minutes with a leading zero, so 5 becomes "05"; the hour is never
        // padded.
        if (minutes <= 9) {
            finalMinutes = "0" + minutes;
        } else {
            finalMinutes = "" + minutes;
        }
        // Hours 12 to 23 get "pm", and 13 to 23 drop by 12, so 1110 minutes (18 h 30 m) reads
        // "6:30 pm".
        if (hours >= 12) {
            // noon stays "12", later hours wrap to the 12-hour clock
            if (hours > 12) {
                hours = hours - 12;
            }
            finalTime = hours + ":" + finalMinutes + " pm";
        } else {
            finalTime = hours + ":" + finalMinutes + " am";
        }
        return finalTime;
    }

    static class ViewHolder {
        TextView labMinuteFrom;
        TextView labMinuteTo;
        TextView labAvailable;
    }
}
