package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import co.obdevex.runnerz.Model.ModelDropDown;
import co.obdevex.runnerz.R;

import java.util.ArrayList;

/**
 * Drop-down choices, each a title with a radio button checked when the entry isSelected. The
 * radio does not take clicks, so a tap reaches the list's item click listener.
 */
public class AllDropdownListWithRadioAdapter extends BaseAdapter {

    private ArrayList<ModelDropDown> list;
    private Context mContext;

    public AllDropdownListWithRadioAdapter(Context context, ArrayList<ModelDropDown> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return (null != list ? list.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        RadioButton radioButton;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dropdown_with_radio, parent, false);
            title = (TextView) convertView.findViewById(R.id.tv_dropdown_title);
            radioButton = (RadioButton) convertView.findViewById(R.id.rb_dropdown);
            convertView.setTag(R.id.tv_dropdown_title, title);
            convertView.setTag(R.id.rb_dropdown, radioButton);
        } else {
            title = (TextView) convertView.getTag(R.id.tv_dropdown_title);
            radioButton = (RadioButton) convertView.getTag(R.id.rb_dropdown);
        }

        title.setText(list.get(position).getTitle());
        // Set both ways: a recycled row may still show the previous row's state.
        radioButton.setChecked(list.get(position).isSelected());
        return convertView;
    }
}
