/*
 * Binds each Model_DLog reply to a row_discussion_msg row, filling the reply text from
 * message_reply and the time from posted_date; rows have no click handling.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obdevex.runnerz.Model.Model_DLog;
import co.obdevex.runnerz.R;

import java.util.ArrayList;

/**
 * Lists the replies of one support ticket: the reply text and when it was posted.
 */
public class DiscussionMsg_Adapter extends RecyclerView.Adapter<DiscussionMsg_Adapter.CustomViewHolder> {

    private ArrayList<Model_DLog> feedItemList;
    private Context mContext;
    /**
     * Overwritten on every bind, so it holds only the row bound last.
     */
    Model_DLog feedItem;

    public DiscussionMsg_Adapter(Context context, ArrayList<Model_DLog> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent but not attached; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_discussion_msg, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        // Both text views are set on every bind, so a recycled holder never shows an earlier
        // reply.
        feedItem = feedItemList.get(position);
        customViewHolder.tv_reply_message.setText(feedItem.message_reply);
        customViewHolder.tv_reply_date.setText(feedItem.posted_date);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up its two text views once when created, so binding only sets text.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_reply_message, tv_reply_date;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_reply_message = (TextView) view.findViewById(R.id.tv_reply_message);
            this.tv_reply_date = (TextView) view.findViewById(R.id.tv_reply_date);
        }
    }
}
