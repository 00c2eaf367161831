/*
 * Fills a row_peak row for each Peak_Model, showing its time, rs and route strings as given, with
 * no formatting.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.obdevex.runnerz.Model.Peak_Model;
import co.obdevex.runnerz.R;

import java.util.ArrayList;

/**
 * Peak rates of the rate card: the hours, the cost and the locations it applies to.
 */
public class Peak_Adapter extends BaseAdapter {

    private ArrayList<Peak_Model> list;
    private Context mContext;

    public Peak_Adapter(Context context, ArrayList<Peak_Model> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return (null != list ? list.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly; a position past its end throws.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView time, rs, route;
        // On first inflation the three views are found and stored as tags keyed by their own ids,
        // so a recycled row reads them back from its tags instead of searching the layout again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_peak, parent, false);
            time = (TextView) convertView.findViewById(R.id.tv_peak_time);
            rs = (TextView) convertView.findViewById(R.id.tv_peak_rs);
            route = (TextView) convertView.findViewById(R.id.tv_peak_route);
            convertView.setTag(R.id.tv_peak_time, time);
            convertView.setTag(R.id.tv_peak_rs, rs);
            convertView.setTag(R.id.tv_peak_route, route);
        } else {
            time = (TextView) convertView.getTag(R.id.tv_peak_time);
            rs = (TextView) convertView.getTag(R.id.tv_peak_rs);
            route = (TextView) convertView.getTag(R.id.tv_peak_route);
        }

        // Every field is set on each call, so a reused row never keeps text from the row it showed
        // before.
        Peak_Model item = list.get(position);
        time.setText(item.time);
        rs.setText(item.rs);
        route.setText(item.route);
        return convertView;
    }
}
