/*
 * Binds a list of EntityLocation records to the rows of a list widget. getCount reports the size
 * of the list given to the constructor. getView inflates or recycles a row, sets its name and
 * address text, then starts a Picasso load of the icon URL into the row image. A ViewHolder is
 * stored as each row's tag, so findViewById runs only when a row is first inflated.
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
import com.rentavio.tusalon.entity.EntityLocation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EntityLocationListAdapter extends BaseAdapter {

    /**
     * Fetched once from the context's system service in the constructor and reused for every row
     * inflation.
     */
    private LayoutInflater mInflater;
    /**
     * Held by reference; getCount and getView read it directly on every call.
     */
    private List<EntityLocation> mDataSource;
    private Context mContext;

    public EntityLocationListAdapter(List<EntityLocation> datasource, Context context) {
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
        // A null convertView means there is no row to recycle; the new row's holder is stored as
        // its tag so later recycled calls skip the view lookups.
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
        EntityLocation entityLocation = mDataSource.get(position);
        holder.labName.setText(entityLocation.name);
        holder.labAddress.setText(entityLocation.address);
        // Picasso loads asynchronously, and reusing the same ImageView as target lets it replace a
        // pending load left from the row's previous position.
        Picasso.with(mContext).load(entityLocation.iconUrl).into(holder.imgLocation);
        return convertView;
    }

    static class ViewHolder {
        TextView labName;
        TextView labAddress;
        ImageView imgLocation;
    }
}
