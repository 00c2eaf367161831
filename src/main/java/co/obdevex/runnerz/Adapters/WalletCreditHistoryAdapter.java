/*
 * Binds wallet history entries to RecyclerView rows, showing each entry as either a credit block
 * or a debit block. onBindViewHolder turns the entry's date string into a "dd MMM yyyy" date plus
 * a 12-hour time, then fills whichever block matches the entry's type. Each view holder wires its
 * invoice link to store that row's order id in the shared Prefs and then asks the host to open the
 * invoice screen. The host is reached by casting the adapter's Context to HomeActivity, so the
 * adapter must be built with a HomeActivity.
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

public class WalletCreditHistoryAdapter extends RecyclerView.Adapter<WalletCreditHistoryAdapter.CustomViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, and by the invoice click handler at
     * click time, so changes to the list show up once the adapter is notified.
     */
    private ArrayList<WalletHistoryModel> feedItemList;
    private Context mContext;
    LoadingDialog loadingDialog;

    /**
     * These two fields are overwritten on every bind and hold the most recently bound entry and
     * holder, not the one a click refers to.
     */
    WalletHistoryModel feedItem;
    CustomViewHolder customViewHolder;

    Handler handler = new Handler();
    /**
     * Kept as a field, so it carries the last successfully formatted date from one bind to the
     * next.
     */
    String outputDateStr = "";

    public WalletCreditHistoryAdapter(Context context, ArrayList<WalletHistoryModel> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

        loadingDialog = new LoadingDialog(mContext);
    }


    @Override
    public WalletCreditHistoryAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_wallet_history_row, null);

        WalletCreditHistoryAdapter.CustomViewHolder viewHolder = new WalletCreditHistoryAdapter.CustomViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        customViewHolder = holder;

        // Each row is built from the entry at the position RecyclerView asks for; rows are
        // recycled, so every view set below is set on every bind.
        feedItem = feedItemList.get(position);

        DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String inputDateStr = feedItem.getDate();

        try {
            // DateFormat.parse(String) reads from the start of the text and ignores what follows,
            // so the time after the space does not make the date part fail.
            Date date = inputDateFormat.parse(inputDateStr);
            outputDateStr = outputDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // the time part follows the date, separated by a space
        String final_date_time;
        String timeStamp = feedItem.getDate();
        // For a value like "yyyy-MM-dd HH:mm:ss", split[1] is the time; a value with no space
        // yields one element, so split[1] throws and the time becomes empty.
        String[] split = timeStamp.split(" ");
        try
        {
            String date1 = split[0];
            final_date_time = split[1];
        }
        catch ( IndexOutOfBoundsException e )
        {
            e.printStackTrace();
            final_date_time ="";
        }

        // The input's hour runs 00-23, so 14:30:00 formats as 02:30 PM and 12:15:00 as 12:15 PM.
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        Date dt1 = null;
        try {
            dt1 = sdf1.parse(final_date_time);
            System.out.println("Time Display: " + sdf2.format(dt1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An empty or malformed time makes sdf1.parse throw, leaving dt1 null, so the row shows
        // only the date followed by a trailing space.
        String timeStr = dt1 != null ? sdf2.format(dt1) : "";

        // Only "cr" in any letter case counts as a credit; every other type value, including an
        // unknown one, is shown as a debit.
        if (feedItem.getType().equalsIgnoreCase("cr"))
        {
            // Both blocks get an explicit visibility so that a recycled row that last showed the
            // other type does not keep both visible.
            holder.credit_layout.setVisibility(View.VISIBLE);
            holder.debit_layout.setVisibility(View.GONE);
            holder.credit_amt.setText(feedItem.getAmount());
            holder.wallet_order_id_tv.setText("Wallet order id : "+feedItem.getOrderId());
            holder.wallet_txn_id_tv.setText("Txn id : "+feedItem.getId());
            holder.wallet_credit_date.setText(outputDateStr+" "+timeStr);
        }
        else
        {
            holder.debit_layout.setVisibility(View.VISIBLE);
            holder.credit_layout.setVisibility(View.GONE);
            holder.debit_amt.setText(feedItem.getAmount());
            holder.dr_wallet_order_id_tv.setText("Wallet order id : "+feedItem.getOrderId());
            holder.dr_wallet_txn_id_tv.setText("Txn id : "+feedItem.getId());
            holder.wallet_debit_date.setText(outputDateStr+" "+timeStr);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView credit_amt, wallet_order_id_tv, pick_loc, drop_loc, debit_amt, dr_wallet_order_id_tv, wallet_debit_date, dr_wallet_txn_id_tv, wallet_txn_id_tv, wallet_credit_date, ride_invoice;
        LinearLayout credit_layout, debit_layout;

        public CustomViewHolder(View view) {
            super(view);

            credit_layout = (LinearLayout) view.findViewById(R.id.credit_layout);
            debit_layout = (LinearLayout) view.findViewById(R.id.debit_layout);

            credit_amt = (TextView) view.findViewById(R.id.credit_amt);
            wallet_order_id_tv = (TextView) view.findViewById(R.id.wallet_order_id_tv);
            wallet_txn_id_tv = (TextView) view.findViewById(R.id.wallet_txn_id_tv);
            wallet_credit_date = (TextView) view.findViewById(R.id.wallet_credit_date);
            pick_loc = (TextView) view.findViewById(R.id.pick_loc);
            drop_loc = (TextView) view.findViewById(R.id.drop_loc);

            debit_amt = (TextView) view.findViewById(R.id.debit_amt);
            dr_wallet_order_id_tv = (TextView) view.findViewById(R.id.dr_wallet_order_id_tv);
            wallet_debit_date = (TextView) view.findViewById(R.id.wallet_debit_date);
            dr_wallet_txn_id_tv = (TextView) view.findViewById(R.id.dr_wallet_txn_id_tv);

            ride_invoice = (TextView) view.findViewById(R.id.ride_invoice);
            ride_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read when the link is clicked rather than captured at bind time, so the
                    // order id matches the row's current place in the list.
                    int position = getAdapterPosition();
                    // Order is load, set the order id, save, then open the invoice screen,
                    // so the stored value is in place before that screen starts.
                    Prefs.getInstance().loadPrefs(mContext);
                    Prefs.getInstance().orderId = feedItemList.get(position).getOrderId();
                    Prefs.getInstance().savePrefs2(mContext);
                    ((HomeActivity)mContext).openSubActivity(Common.invoice);
                }
            });
        }
    }
}
