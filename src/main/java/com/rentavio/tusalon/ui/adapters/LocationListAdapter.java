/*
 * Binds a list of Location objects to list rows, using the same layout and ViewHolder recycling as
 * the entity-based adapter but reading fields through getters. getCount reports the list size.
 * getView fills the name and address labels and starts a Picasso load of the icon URL into the row
 * image. The list is held by reference and read on every call.
 */
package com.rentavio.tusalon.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Location;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LocationListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Not copied; getCount and getView see the caller's current list contents each time they run.
     */
    private List<Location> mDataSource;
    private Context mContext;

    public LocationListAdapter(List<Location> datasource, Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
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
        // Inflating only when convertView is null, and keeping the looked-up views in a tagged
        // holder, avoids repeated findViewById calls on recycled rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_location, parent, false);
            holder = new ViewHolder();
            holder.labName = (TextView) convertView.findViewById(R.id.lab_name);
            holder.labAddress = (TextView) convertView.findViewById(R.id.lab_address);
            holder.imgLocation = (ImageView) convertView.findViewById(R.id.img_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Location location = mDataSource.get(position);
        holder.labName.setText(location.getName());
        holder.labAddress.setText(location.getAddress());
        // Picasso fetches the icon off the main thread; targeting the recycled ImageView replaces
        // any load still pending for the row's previous position.
        Picasso.with(mContext).load(location.getIconUrl()).into(holder.imgLocation);
        return convertView;
    }

    static class ViewHolder {
        TextView labName;
        TextView labAddress;
        ImageView imgLocation;
    }
}
