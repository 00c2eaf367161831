/*
 * Binds each Model_RideHistoryCancel to a row_ride_history_cancel row. The row shows the
 * reformatted order date, the invoice number, pickup and drop rendered as HTML, and a reason line
 * built from reason_title and reason_message.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obdevex.runnerz.Model.Model_RideHistoryCancel;
import co.obdevex.runnerz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the rider's cancelled orders: date, invoice, pickup, drop and the cancel reason.
 */
public class RideHistoryCancelAdapter extends RecyclerView.Adapter<RideHistoryCancelAdapter.CustomViewHolder> {

    private ArrayList<Model_RideHistoryCancel> feedItemList;
    private Context mContext;
    Model_RideHistoryCancel feedItem;

    /**
     * context is not used here.
     */
    public RideHistoryCancelAdapter(Context context, ArrayList<Model_RideHistoryCancel> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_ride_history_cancel, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        feedItem = feedItemList.get(position);

        // "yyyy-MM-dd HH:mm:ss" is shown as "dd MMM yyyy"; text that does not parse is shown as is.
        String dateText = feedItem.order_received_date;
        // DateFormat.parse reads only from the start of the text, so the time after the day is
        // left unread and causes no error.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // New formatters are made on every bind; the fixed locale keeps month names in English, so
        // month 03 prints as "Mar".
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        try {
            Date date = inputFormat.parse(feedItem.order_received_date);
            dateText = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            dateText = "";
        }
        customViewHolder.tv_cancel_date.setText(dateText);

        customViewHolder.tv_cancel_invoice.setText("Invoice : " + feedItem.invoice_number);
        // fromHtml turns markup in the location text into styled text, so an entity such as &amp;
        // shows as &.
        customViewHolder.tv_cancel_pickup.setText(Html.fromHtml("Pickup : " + feedItem.pickup_location));
        customViewHolder.tv_cancel_drop.setText(Html.fromHtml("Drop : " + feedItem.drop_location));

        String reason = feedItem.reason_title;
        if (feedItem.reason_message != null && !feedItem.reason_message.equals("") && !feedItem.reason_message.equals("null")) {
            // An empty title, or one reading "null", is replaced by the message; otherwise the two
            // are joined, so "Late" and "No driver" give "Late - No driver". When the message is
            // empty or "null", the title stands alone.
            reason = (reason == null || reason.equals("") || reason.equals("null")) ? feedItem.reason_message : reason + " - " + feedItem.reason_message;
        }
        // A title that is null or "null", with no usable message, leaves just "Reason : ".
        customViewHolder.tv_cancel_reason.setText("Reason : " + (reason == null || reason.equals("null") ? "" : reason));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_cancel_date, tv_cancel_invoice, tv_cancel_pickup, tv_cancel_drop, tv_cancel_reason;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_cancel_date = (TextView) view.findViewById(R.id.tv_cancel_date);
            this.tv_cancel_invoice = (TextView) view.findViewById(R.id.tv_cancel_invoice);
            this.tv_cancel_pickup = (TextView) view.findViewById(R.id.tv_cancel_pickup);
            this.tv_cancel_drop = (TextView) view.findViewById(R.id.tv_cancel_drop);
            this.tv_cancel_reason = (TextView) view.findViewById(R.id.tv_cancel_reason);
        }
    }
}
