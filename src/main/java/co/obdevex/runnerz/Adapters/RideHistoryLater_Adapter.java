/*
 * Shows scheduled rides as recycler rows and runs a ride cancellation in two server round trips.
 * Tapping a row's cancel area asks for confirmation, then getCancelRideReason posts for the reason
 * list. onResponse, under the CANCEL_LIST id, refills cancelList and opens showAlertCancelRide,
 * whose item tap posts the cancel request under id 1. The order id picked at the first tap is kept
 * in the shared orderid field until that second request reads it. Responses are parsed inside a
 * Runnable posted to handler, and the more area opens the package details screen through
 * HomeActivity.
 */
package co.obdevex.runnerz.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.CancelListData;
import co.obdevex.runnerz.Model.Model_RideHistoryRecent;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so both requests it sends come back to onResponse, where the
 * response id tells them apart.
 */
public class RideHistoryLater_Adapter extends RecyclerView.Adapter<RideHistoryLater_Adapter.CustomViewHolder> implements ResponseListener {
    /**
     * Formatted date of the most recently bound row; as a field it keeps its last value when a
     * row's date fails to parse.
     */
    String outputDateStr1 = "";
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * adapter; onResponse uses it to run parsing and dialogs there.
     */
    Handler handler = new Handler();
    /**
     * Reassigned on each bind and on each tap, so it holds the last touched row rather than any
     * fixed one.
     */
    Model_RideHistoryRecent feedItem;
    CustomViewHolder CustomViewHolder2;
    /**
     * Order id of the row whose cancel or more area was last tapped; the cancel request built in
     * showAlertCancelRide sends it.
     */
    public String orderid;
    /**
     * Set by showAlertCancelRide before SetDataToList gives it an adapter.
     */
    ListView lv;
    /**
     * Filled from the CANCEL_LIST response; the reason dialog's ListView adapter reads this same
     * list object, and item taps index it by clicked position.
     */
    ArrayList<CancelListData> cancelList = new ArrayList<>();
    LoadingDialog loadingDialog;
    private ArrayList<Model_RideHistoryRecent> feedItemList;
    private Context mContext;


    /**
     * The loading dialog is built once here and shared by the show and hide helpers.
     */
    public RideHistoryLater_Adapter(Context mContext, ArrayList<Model_RideHistoryRecent> mdl) {
        this.feedItemList = mdl;
        this.mContext = mContext;

        loadingDialog = new LoadingDialog(mContext);
    }

    /**
     * Leaves the list and context unset; getItemCount's null check makes such an adapter report
     * zero rows.
     */
    public RideHistoryLater_Adapter(Object o) {
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row is not attached here and RecyclerView attaches it
        // later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ride_list_row_all, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        CustomViewHolder2 = customViewHolder;
        feedItem = feedItemList.get(position);
        // Holders are recycled, so every bind resets the section visibilities: rating and cancel
        // areas shown, coupon, driver info, divider and not-allocated areas hidden.
        customViewHolder.rl_rate_driver.setVisibility(View.VISIBLE);
        customViewHolder.ll_Coupan.setVisibility(View.GONE);
        customViewHolder.rl_driver_info.setVisibility(View.GONE);
        customViewHolder.view1.setVisibility(View.GONE);
        customViewHolder.rl_driver_not_allocated.setVisibility(View.GONE);
        customViewHolder.ll_cancle_ride.setVisibility(View.VISIBLE);

        // ride_later_date_time holds a date and a time separated by a space; DateFormat.parse
        // reads only the leading yyyy-MM-dd part and ignores the rest, and the date is rewritten
        // as dd MMM yyyy, so month 07 shows as Jul.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        String OrignalStringDate = feedItem.ride_later_date_time;
        try {
            Date date = originalFormat.parse(OrignalStringDate);
            outputDateStr1 = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String uberTime = feedItem.ride_later_date_time;
        // Splitting on the space puts the date in items1[0] and the time in items1[1]; a value
        // without a space leaves utTime empty, which then fails to parse below.
        String[] items1 = uberTime.split(" ");
        String utcDate = "";
        String utTime = "";
        try {
            utcDate = items1[0];
            utTime = items1[1];

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // The reformatted time is only printed; the row's date text is set inside this try, so
        // tv_ride_date is written only when the time part parses and is otherwise left as it was.
        SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date date = null;
        try {
            date = parseFormat.parse(utTime);
            System.out.println("Time Display: " + displayFormat.format(date));
            customViewHolder.tv_ride_date.setText(outputDateStr1);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Joins driver id and name with a period, so id 12 gives "12. " followed by the name; the
        // amount text is the fixed word Unpaid.
        customViewHolder.tv_driver_name.setText(feedItem.driver_id + ". " + feedItem.driver_name);
        customViewHolder.tv_contct_no.setText(feedItem.mobile_number);
        customViewHolder.drop_loc.setText(feedItem.drop_location);
        customViewHolder.pick_loc.setText(feedItem.pickup_location);
        customViewHolder.tv_vehicle_desc.setText(feedItem.vehicle_type);
        customViewHolder.tv_ride_amount.setText("Unpaid");
        customViewHolder.tv_rating.setText(feedItem.driver_total_rating);


        // The handler uses the position captured at bind time and records that row's order id
        // before asking for confirmation.
        customViewHolder.ll_cancle_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                feedItem = feedItemList.get(position);
                orderid = feedItemList.get(position).order_id;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                // Setting Dialog Message
                builder.setMessage("Do you want to cancel ride ?");

                builder.setCancelable(true);


                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                dialog.cancel();
                                // Only the Yes button goes on to fetch cancel reasons from the
                                // server; No just closes the dialog.
                                getCancelRideReason();

                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();


            }

        });

        // Loads the stored prefs, replaces orderId with this row's order id and saves, then opens
        // the package details screen; the cast requires the adapter's context to be a
        // HomeActivity.
        customViewHolder.ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                feedItem = feedItemList.get(position);
                orderid = feedItemList.get(position).order_id;
                Prefs.getInstance().loadPrefs(mContext);
                Prefs.getInstance().orderId = feedItemList.get(position).order_id;
                Prefs.getInstance().savePrefs2(mContext);

                ((HomeActivity) mContext).openSubActivity(Common.package_details);


            }
        });


    }

    /**
     * The isShowing checks keep a second request from showing the dialog twice and a second
     * response from dismissing one that is not shown.
     */
    private void showProgressDialog() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the user id with the ride_cancel_list action; the answer arrives in onResponse under
     * CANCEL_LIST, which fills cancelList and then opens the reason dialog.
     */
    public void getCancelRideReason() {

        showProgressDialog();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));

        nameValuePairs.add(new BasicNameValuePair("action", "ride_cancel_list"));


        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/ride_cancel_list", nameValuePairs, this, CANCEL_LIST, mContext);

    }

    /**
     * Called from onResponse only after cancelList has been refilled, so the list shows the
     * reasons just received; the layout is inflated into the FrameLayout that is already the
     * dialog's view.
     */
    public void showAlertCancelRide() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        FrameLayout container = new FrameLayout(mContext);
        alert.setView(container);
        final android.app.AlertDialog dialog = alert.create();
        View view = dialog.getLayoutInflater().inflate(R.layout.alert_cancel_ride, container);
        alert.setView(view);
        lv = (ListView) view.findViewById(R.id.listView1);
        SetDataToList();
        // A tapped reason sends its id and title with orderid as a ride_cancel_request under
        // response id 1, then closes the reason dialog; onResponse handles the result.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String reasonId = cancelList.get(arg2).getId();
                String reason_message = cancelList.get(arg2).getTitle();


                showProgressDialog();
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
                nameValuePairs.add(new BasicNameValuePair("order_id", orderid));
                nameValuePairs.add(new BasicNameValuePair("reason_id", reasonId));
                nameValuePairs.add(new BasicNameValuePair("status", "cancel"));
                nameValuePairs.add(new BasicNameValuePair("reason_message", reason_message));
                nameValuePairs.add(new BasicNameValuePair("action", "ride_cancel_request"));


                Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/ride_cancel_request", nameValuePairs, RideHistoryLater_Adapter.this, 1, mContext);
                dialog.cancel();

            }
        });
        dialog.show();


    }


    @Override
    public int getItemCount() {
        // Zero when the adapter was built without a list.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    @Override
    public void onResponse(Response jsonObject, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", jsonObject.toString() + "  ::  " + String.valueOf(responseId));
        hideProgressDialog();

        final Response responseObj = jsonObject;

        handler.post(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject1;
                // An error response shows its message and leaves cancelList untouched.
                if (responseObj.isError()) {

                    Common.getInstance().showAlert(mContext, responseObj.getErrorMsg());
                    Log.i("jsonObject isError", responseObj.toString());

                } else {
                    try {
                        switch (responseId) {
                            case CANCEL_LIST:
                                // Cleared before parsing so repeated cancel attempts do not pile
                                // up reasons; if success is not "true" (case ignored) the list
                                // stays empty and no dialog opens.
                                cancelList.clear();
                                jsonObject1 = new JSONObject(responseObj.getData());
                                String success = jsonObject1.getString("success");

                                if (success.equalsIgnoreCase("true")) {

                                    JSONArray jsonArray = new JSONArray();
                                    jsonArray = jsonObject1.getJSONArray("res");
                                    // Each entry's id and title become one CancelListData; a
                                    // missing key throws JSONException, which the empty catch
                                    // absorbs, so no dialog opens and cancelList keeps the entries
                                    // read so far.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        String stMemberid = obj.getString("id");
                                        String stMemberName = obj.getString("title");

                                        cancelList.add(new CancelListData(stMemberid, stMemberName));
                                    }

                                    showAlertCancelRide();


                                }
                                break;

                            // Id 1 is the cancel request sent from the reason dialog.
                            case 1:
                                jsonObject1 = new JSONObject(responseObj.getData());
                                String success1 = jsonObject1.getString("success");

                                if (success1.equalsIgnoreCase("true")) {

                                    new Common().showAlert(mContext, jsonObject1.getString("message"));

                                    // selectFrag takes a view whose tag names the target. After a
                                    // successful cancel from a list this switches to the ride request screen
                                    // (the package details screen, not a HomeActivity, stays).
                                    View v1 = new View(mContext);
                                    v1.setTag(Common.fr_ride_req);
                                    if (mContext instanceof HomeActivity) ((HomeActivity) mContext).selectFrag(v1);

                                }
                                break;


                        }


                    } catch (JSONException e) {
                    }
                }


            }
        });


    }


    /**
     * Gives lv a CancelListAdapter over the cancelList object itself, since getModel returns the
     * field and not a copy; lv must be set before this runs.
     */
    void SetDataToList() {

        CancelListAdapter cancelListAdapter = new CancelListAdapter(mContext, getModel());
        lv.setAdapter(cancelListAdapter);

    }

    private List<CancelListData> getModel() {
        return cancelList;


    }

    /**
     * Looks up each row's views once so binds only set text and visibility; findViewById gives
     * null for any id the row layout lacks.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_driver_name, tv_vehicle_desc, tv_vehicle_no, tv_contct_no, pick_loc, drop_loc, tv_ride_date, tv_ride_amount, tv_rating;
        protected LinearLayout ll_more, ll_Coupan, ll_cancle_ride;
        protected ImageView image_view;
        RelativeLayout rl_driver_info, rl_driver_not_allocated, rl_rate_driver;
        View view1;


        public CustomViewHolder(View view) {
            super(view);

            rl_driver_info = (RelativeLayout) view.findViewById(R.id.rl_driver_info);
            image_view = (ImageView) view.findViewById(R.id.image_view);
            this.tv_driver_name = (TextView) view.findViewById(R.id.tv_driver_name);
            this.tv_vehicle_desc = (TextView) view.findViewById(R.id.tv_vehicle_desc);
            this.tv_vehicle_no = (TextView) view.findViewById(R.id.tv_vehicle_no);
            this.tv_contct_no = (TextView) view.findViewById(R.id.tv_contct_no);

            rl_driver_not_allocated = (RelativeLayout) view.findViewById(R.id.rl_driver_not_allocated);
            rl_rate_driver = (RelativeLayout) view.findViewById(R.id.rl_rate_driver);
            this.pick_loc = (TextView) view.findViewById(R.id.pick_loc);
            this.drop_loc = (TextView) view.findViewById(R.id.drop_loc);
            view1 = view.findViewById(R.id.view1);
            this.ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
            this.tv_ride_date = (TextView) view.findViewById(R.id.tv_ride_date);
            this.tv_ride_amount = (TextView) view.findViewById(R.id.tv_ride_amount);
            this.tv_rating = (TextView) view.findViewById(R.id.tv_rating);
            this.ll_Coupan = (LinearLayout) view.findViewById(R.id.ll_Coupan);
            this.ll_cancle_ride = (LinearLayout) view.findViewById(R.id.ll_cancle_ride);


        }
    }

    /**
     * Shows each cancel reason's title in the reason dialog's ListView, reading the list it was
     * given, which here is cancelList itself, so later changes to that list show in it.
     */
    public class CancelListAdapter extends BaseAdapter {

        private final List<CancelListData> list;
        TextView title;
        private Context mContext;

        public CancelListAdapter(Context mContext, List<CancelListData> list) {

            this.mContext = mContext;
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; the reason dialog reads items by position, not by id.
            return 0;
        }

        @Override
        public View getView(final int i, View arg1, ViewGroup arg2) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = null;

            if (arg1 == null) {
                root = new View(mContext);

                root = inflater.inflate(R.layout.single_cancel_order_row, null);

                title = (TextView) root.findViewById(R.id.title);

                root.setTag(R.id.title, title);

            } else {
                root = arg1;
                title = (TextView) root.getTag(R.id.title);
            }

            title.setText(list.get(i).getTitle());

            return root;

        }
    }
}
