/*
 * Binds each Model_DLog ticket to a row_dlog row showing its ticket number, subject, message, Open
 * or Closed status and creation time. Each row's click listener is set once when the holder is
 * made. On a tap it looks up the ticket at the holder's current position, saves its message_id to
 * preferences and asks the hosting HomeActivity to switch to the support discussion screen.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.Model.Model_DLog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;

import java.util.ArrayList;

/**
 * Lists the rider's support tickets. A tap stores the ticket's message_id under "ID" in the
 * "prefs_Dlog" preferences, where SupportDicussionFragment reads it, and opens the discussion.
 */
public class DLog_Adapter extends RecyclerView.Adapter<DLog_Adapter.CustomViewHolder> {

    private ArrayList<Model_DLog> feedItemList;
    private Context mContext;
    /**
     * Holds the ticket bound most recently; the click handler does not read it, because by then it
     * may belong to another row.
     */
    Model_DLog feedItem;

    /**
     * context must be the HomeActivity the ticket log is shown in.
     */
    public DLog_Adapter(Context context, ArrayList<Model_DLog> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_dlog, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        feedItem = feedItemList.get(position);

        customViewHolder.tv_dlog_ticket_id.setText("Ticket : " + feedItem.ticket_id);
        customViewHolder.tv_dlog_subject.setText(feedItem.subject);
        customViewHolder.tv_dlog_message.setText(feedItem.message);
        // Only the exact string "1" means closed; "0", null or any other value shows Open.
        customViewHolder.tv_dlog_status.setText("1".equals(feedItem.closed_issue) ? "Closed" : "Open");
        customViewHolder.tv_dlog_date.setText(feedItem.created_at);
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_dlog_ticket_id, tv_dlog_subject, tv_dlog_message, tv_dlog_status, tv_dlog_date;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_dlog_ticket_id = (TextView) view.findViewById(R.id.tv_dlog_ticket_id);
            this.tv_dlog_subject = (TextView) view.findViewById(R.id.tv_dlog_subject);
            this.tv_dlog_message = (TextView) view.findViewById(R.id.tv_dlog_message);
            this.tv_dlog_status = (TextView) view.findViewById(R.id.tv_dlog_status);
            this.tv_dlog_date = (TextView) view.findViewById(R.id.tv_dlog_date);

            // Set once per holder rather than on each bind; the position is read at click time, so
            // a recycled holder opens the ticket it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back while the row is being removed or the list is being
                    // laid out again, and it would fail as a list index.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SharedPreferences prefs_Dlog = mContext.getSharedPreferences("prefs_Dlog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs_Dlog.edit();
                    editor.putString("ID", feedItemList.get(position).message_id);
                    // commit writes before returning, so the ID is in place when the discussion
                    // screen reads it.
                    editor.commit();

                    // A bare View carries the Common.fr_supportDiscussion tag because selectFrag
                    // takes a View as its argument.
                    View view1 = new View(mContext);
                    view1.setTag(Common.fr_supportDiscussion);
                    ((HomeActivity) mContext).selectFrag(view1);
                }
            });
        }
    }
}
