/*
 * Adapts a list of NavDrawerItem to the drawer's list view. Each row is inflated from
 * item_list_nav_drawer only when no recycled view is offered. It is then filled with the item's
 * icon and title and tagged with the item, so rows stay correct as they are reused.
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
import com.rentavio.tusalon.domain.NavDrawerItem;

import java.util.ArrayList;

/**
 * Lists the drawer options, each with its icon and title.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<NavDrawerItem> mNavDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        // The inflater is looked up once here and reused for every new row.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        // Only the reference is stored, so getCount and getView see any later change the caller
        // makes to this list.
        this.mNavDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return mNavDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the item, so getItem(2) yields 2.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, as the list attaches rows itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_nav_drawer, parent, false);
        }
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
        TextView labTitle = (TextView) convertView.findViewById(R.id.lab_title);
        NavDrawerItem navDrawerItem = mNavDrawerItems.get(position);
        imgIcon.setImageResource(navDrawerItem.getIcon());
        labTitle.setText(navDrawerItem.getTitle());
        // The drawer click listener reads the item from the row's tag, so a recycled row must get
        // the tag of the item it now shows.
        convertView.setTag(navDrawerItem);
        return convertView;
    }
}
