/*
 * Shows wallet transactions as recycler rows, each showing either a credit block or a debit block
 * picked by the transaction's type. Binding rewrites the yyyy-MM-dd date part as dd MMM yyyy and
 * the 24-hour time as hh:mm a, then fills the picked block's amount, order id, transaction id and
 * date text. Tapping a row's invoice view stores that row's order id in Prefs and opens the
 * invoice screen through HomeActivity.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.WalletHistoryModel;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WalletAllHistoryAdapter extends RecyclerView.Adapter<WalletAllHistoryAdapter.CustomViewHolder> {

    CustomViewHolder CustomViewHolder2;
    Handler handler = new Handler();
    WalletHistoryModel feedItem;
    LoadingDialog loadingDialog;
    /**
     * Formatted date of the last bound row; as a field it keeps its previous value when a row's
     * date fails to parse.
     */
    String outputDateStr1 = "";
    private ArrayList<WalletHistoryModel> feedItemList;
    private Context mContext;


    /**
     * A null list is allowed: getItemCount then reports zero rows.
     */
    public WalletAllHistoryAdapter(Context mContext, ArrayList<WalletHistoryModel> mdl) {
        this.feedItemList = mdl;
        this.mContext = mContext;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_wallet_history_row, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        CustomViewHolder2 = customViewHolder;
        feedItem = feedItemList.get(position);


        // getDate holds a date and a time separated by a space; DateFormat.parse reads only the
        // leading yyyy-MM-dd part, and the date is rewritten as dd MMM yyyy, so month 07 shows as
        // Jul.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        String OrignalStringDate = feedItem.getDate();
        try {
            Date date = originalFormat.parse(OrignalStringDate);
            outputDateStr1 = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String uberTime = feedItem.getDate();
        // The time is the second space-separated part; with no space utTime stays empty, parsing
        // fails and timeStr ends up empty.
        String[] items1 = uberTime.split(" ");
        String utcDate = "";
        String utTime = "";
        try {
            utcDate = items1[0];
            utTime = items1[1];

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // "09:30:00" becomes "09:30 AM" and "12:15:00" "12:15 PM": the input's hour runs 00-23.
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date date = null;
        try {
            date = parseFormat.parse(utTime);
            System.out.println("Time Display: " + displayFormat.format(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // the time part may be missing or unparsable
        String timeStr = date != null ? displayFormat.format(date) : "";


        // A type of cr in any letter case picks the credit block and every other value picks the
        // debit block; both visibilities are set on each bind because holders are recycled.
        if (feedItem.getType().equalsIgnoreCase("cr")) {

            customViewHolder.credit_layout.setVisibility(View.VISIBLE);
            customViewHolder.debit_layout.setVisibility(View.GONE);

            customViewHolder.credit_amt.setText(feedItem.getAmount());
            customViewHolder.wallet_order_id_tv.setText("Wallet order id : "+feedItem.getOrderId());
            customViewHolder.wallet_txn_id_tv.setText("Txn id : "+feedItem.getId());
            // Date and time are joined by a space, giving the dd MMM yyyy text followed by a time
            // such as 09:30 AM; with no time the text ends in a space.
            customViewHolder.wallet_credit_date.setText(outputDateStr1+" "+timeStr);


        } else {
            customViewHolder.debit_layout.setVisibility(View.VISIBLE);
            customViewHolder.credit_layout.setVisibility(View.GONE);

            customViewHolder.debit_amt.setText(feedItem.getAmount());
            customViewHolder.dr_wallet_order_id_tv.setText("Wallet order id : "+feedItem.getOrderId());
            customViewHolder.dr_wallet_txn_id_tv.setText("Txn id : "+feedItem.getId());
            customViewHolder.wallet_debit_date.setText(outputDateStr1+" "+timeStr);

        }

    }


    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView credit_amt, wallet_order_id_tv, wallet_txn_id_tv, wallet_credit_date, pick_loc, drop_loc, debit_amt, dr_wallet_order_id_tv, wallet_debit_date,dr_wallet_txn_id_tv,ride_invoice;

        LinearLayout credit_layout, debit_layout;


        public CustomViewHolder(View view) {
            super(view);
            this.credit_layout = (LinearLayout) view.findViewById(R.id.credit_layout);
            this.debit_layout = (LinearLayout) view.findViewById(R.id.debit_layout);

            this.credit_amt = (TextView) view.findViewById(R.id.credit_amt);
            this.wallet_order_id_tv = (TextView) view.findViewById(R.id.wallet_order_id_tv);
            this.wallet_txn_id_tv = (TextView) view.findViewById(R.id.wallet_txn_id_tv);
            this.wallet_credit_date = (TextView) view.findViewById(R.id.wallet_credit_date);

            this.pick_loc = (TextView) view.findViewById(R.id.pick_loc);
            this.drop_loc = (TextView) view.findViewById(R.id.drop_loc);
            this.debit_amt = (TextView) view.findViewById(R.id.debit_amt);
            this.dr_wallet_order_id_tv = (TextView) view.findViewById(R.id.dr_wallet_order_id_tv);
            this.wallet_debit_date = (TextView) view.findViewById(R.id.wallet_debit_date);
            this.dr_wallet_txn_id_tv = (TextView) view.findViewById(R.id.dr_wallet_txn_id_tv);
            this.ride_invoice = (TextView) view.findViewById(R.id.ride_invoice);

            // The listener is attached once per holder, so it reads getAdapterPosition at tap time
            // to find the row now shown rather than a position captured at bind.
            ride_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Loads prefs, sets orderId to the tapped row's order id and saves before
                    // opening the invoice screen; the cast requires the context to be a
                    // HomeActivity.
                    Prefs.getInstance().loadPrefs(mContext);
                    Prefs.getInstance().orderId=feedItemList.get(pos).getOrderId();
                    Prefs.getInstance().savePrefs2(mContext);
                    ((HomeActivity) mContext).openSubActivity(Common.invoice);

                }
            });
        }
    }
}
