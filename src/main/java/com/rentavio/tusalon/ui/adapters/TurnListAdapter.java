/*
 * Lists Turn bookings. Each row shows the location name, a two-line schedule and the service with
 * its resource. getView recycles rows through a ViewHolder tag and builds the schedule from
 * getStringDate, which reformats the stored timestamp string, and getTime, which turns minute
 * counts into 12-hour text. The same schedule text is also written to the debug log under the tag
 * "Schedule".
 */
package com.rentavio.tusalon.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Turn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TurnListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContex;
    private List<Turn> mDataSource;

    public TurnListAdapter(List<Turn> datasource, Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContex = context;
        this.mDataSource = datasource;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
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
        if (convertView == null) {
            // Inflates a row only when none is offered for reuse; recycled rows get their three
            // labels from the holder in the tag.
            convertView = mInflater.inflate(R.layout.item_list_turn, parent, false);
            holder = new ViewHolder();
            holder.labTitle = (TextView) convertView.findViewById(R.id.lab_title);
            holder.labSchedule = (TextView) convertView.findViewById(R.id.lab_schedule);
            holder.labResource = (TextView) convertView.findViewById(R.id.lab_resource);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Turn turn = mDataSource.get(position);
        holder.labTitle.setText(turn.getLocationName());
        // The newline puts the long-form date and the time range on separate lines within the same
        // TextView.
        holder.labSchedule.setText(getStringDate(turn.getDate()) + "\n" + getTime(turn.getMinuteFrom()) + " - " + getTime(turn.getMinuteTo()));
        holder.labResource.setText(turn.getServiceName() +" con " + turn.getResourceName());
        // Rebuilds the schedule label's string, so getStringDate and getTime each run twice per
        // row.
        Log.d("Schedule",getStringDate(turn.getDate()) + "\n" + getTime(turn.getMinuteFrom()) + " - " + getTime(turn.getMinuteTo())) ;
        return convertView;
    }

    /**
     * The Integer is unboxed for the arithmetic. For example, 600 gives 10 h 0 m, shown as "10:00
     * am", and 1005 gives 16 h 45 m, shown as "4:45 pm".
     */
    private String getTime(Integer time) {
        String finalTime;
        int hours = time / 60;
        int minutes = time % 60;
        String finalMinutes;
        // Pads single-digit minutes with a leading zero, so 7 becomes "07".
        if (minutes <= 9) {
            finalMinutes = "0" + minutes;
        } else {
            finalMinutes = "" + minutes;
        }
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

    /**
     * Parses a timestamp of the form yyyy-MM-dd'T'HH:mm:ss, with no zone or fraction. It reformats
     * it as weekday name, two-digit day, "de", month name, "del" and four-digit year, taking the
     * names from the default locale.
     */
    private String getStringDate(String dateJson) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try
        {
            date = sdf.parse(dateJson);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        // "EEEE" and "MMMM" give full weekday and month names, and the quoted words are printed as
        // written.
        SimpleDateFormat format = new SimpleDateFormat("EEEE dd 'de' MMMM 'del' yyyy");
        return format.format(date);
    }

    static class ViewHolder {
        TextView labTitle;
        TextView labSchedule;
        TextView labResource;
    }
}
