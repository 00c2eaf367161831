/*
 * Backs a searchable list. originalData holds every row given to the constructor, and data holds
 * the rows now shown, which getCount, getItem and getView all read. Typed text reaches the
 * ItemFilter returned by getFilter. The filter builds a new matching list from originalData, and
 * publishResults swaps that list into data and refreshes the view. Filtering never changes
 * originalData, so clearing the text brings back every row.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import co.obdevex.runnerz.Model.Location_C_S_C;
import co.obdevex.runnerz.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searchable list of countries, states, cities or car types, showing each dsg_title.
 */
public class Country_State_City_ListAdapter extends BaseAdapter implements Filterable {

    /**
     * The rows as currently shown, after filtering: a list position indexes this list.
     */
    public ArrayList<Location_C_S_C> data;
    /**
     * Never replaced after construction, and every filter pass starts from it, so a narrower
     * search does not lose rows that an earlier search hid.
     */
    private ArrayList<Location_C_S_C> originalData;
    private Context mContext;
    TextView txt;
    private ItemFilter mFilter = new ItemFilter();

    /**
     * txt is the field the caller fills with the picked row.
     */
    public Country_State_City_ListAdapter(Context context, ArrayList<Location_C_S_C> data, TextView txt) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount and the filter never dereference null.
        this.originalData = data != null ? data : new ArrayList<Location_C_S_C>();
        this.data = this.originalData;
        this.txt = txt;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_country_state_city, parent, false);
        }
        title = (TextView) convertView.findViewById(R.id.tv_csc_title);
        title.setText(data.get(position).dsg_title);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Keeps the rows whose title contains the typed text, ignoring case; empty text shows all.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The text is trimmed and lowercased with a fixed locale, so matching does not follow
            // the device language; for example " York " becomes "york" and keeps "New York".
            String filterString = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ENGLISH);

            ArrayList<Location_C_S_C> filtered = new ArrayList<Location_C_S_C>();
            for (int i = 0; i < originalData.size(); i++) {
                Location_C_S_C item = originalData.get(i);
                // A row with no title matches only the empty search.
                String title = item.dsg_title == null ? "" : item.dsg_title.toLowerCase(Locale.ENGLISH);
                if (filterString.length() == 0 || title.contains(filterString)) {
                    filtered.add(item);
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the reference rather than editing the list, so originalData stays whole.
            data = (ArrayList<Location_C_S_C>) results.values;
            notifyDataSetChanged();
        }
    }
}
