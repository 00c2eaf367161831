/*
 * Binds each NotificationModel to a row_notification row through its getters for title, message
 * and date.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obdevex.runnerz.Model.NotificationModel;
import co.obdevex.runnerz.R;

import java.util.ArrayList;

/**
 * Lists the rider's notifications: title, message and date. NotificationFragment marks them read
 * on the server after the list is loaded; rows have no tap action.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private ArrayList<NotificationModel> feedItemList;
    private Context mContext;
    /**
     * Overwritten on each bind and read only within onBindViewHolder.
     */
    NotificationModel feedItem;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without attaching; RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        feedItem = feedItemList.get(position);

        // A notification without a title shows only its message.
        if (feedItem.getTitle() == null || feedItem.getTitle().equals("")) {
            // GONE rather than INVISIBLE, so the row closes the gap and the message moves up.
            customViewHolder.tv_notification_title.setVisibility(View.GONE);
        } else {
            // Visibility is set again here because a recycled holder may have hidden the title for
            // an earlier row.
            customViewHolder.tv_notification_title.setVisibility(View.VISIBLE);
            customViewHolder.tv_notification_title.setText(feedItem.getTitle());
        }
        customViewHolder.tv_notification_message.setText(feedItem.getMessage());
        // Message and date are set on every row without checks; a null value shows as empty text.
        customViewHolder.tv_notification_date.setText(feedItem.getDate());
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Finds the three text views once per holder, so binding avoids repeated lookups.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_notification_title, tv_notification_message, tv_notification_date;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_notification_title = (TextView) view.findViewById(R.id.tv_notification_title);
            this.tv_notification_message = (TextView) view.findViewById(R.id.tv_notification_message);
            this.tv_notification_date = (TextView) view.findViewById(R.id.tv_notification_date);
        }
    }
}
