/*
 * Renders Service rows, each with a service name and a price range. getView recycles rows through
 * a ViewHolder tag. It turns priceFrom and priceTo into ints, formats each with formatPrice, and
 * joins them as "$from - $to".
 */
package com.rentavio.tusalon.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Service;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ServiceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Service> mDataSource;

    public ServiceListAdapter(List<Service> datasource, Context context) {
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
        // A new row is inflated only when none is offered for reuse; the holder kept in its tag
        // saves the lookups later.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_service, parent, false);
            holder = new ViewHolder();
            holder.labService = (TextView) convertView.findViewById(R.id.lab_service);
            holder.labPrice = (TextView) convertView.findViewById(R.id.lab_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Service service = mDataSource.get(position);
        holder.labService.setText(service.getName());
        // intValue() yields an int, so any fractional part is dropped before formatting; the same
        // formatting is applied to both ends of the range.
        holder.labPrice.setText("$" + formatPrice(service.getPriceFrom().intValue()) + " - $" + formatPrice(service.getPriceTo().intValue()));
        return convertView;
    }

    static class ViewHolder {
        TextView labService;
        TextView labPrice;
    }

    /**
     * Creates a NumberFormat from the current default locale on each call, so digit grouping
     * follows the device setting; for example, 1500 becomes "1,500" or "1.500".
     */
    private String formatPrice(int price) {
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        return nf.format(price);
    }
}
