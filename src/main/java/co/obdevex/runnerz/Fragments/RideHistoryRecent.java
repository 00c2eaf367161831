/*
 * Shows the member's recent rides in a pull-to-refresh list and lets them cancel a ride or change
 * its drop-off address. The fragment posts an order-history request when its view is built and on
 * each swipe, and onResponse parses the reply into Model_RideHistoryRecent rows for the inner
 * RecyclerView adapter. Tapping a drop-off address stores that order id in
 * update_drop_location_orderid and opens the place picker, and onActivityResult then sends the new
 * address. The adapter runs its own request cycle: a cancel tap fetches the reasons, lists them,
 * then posts the cancel. A successful update or cancel switches HomeActivity to the ride-request
 * fragment.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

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
 * Fragment that also acts as the ResponseListener for its own two requests; the adapter below
 * listens for the cancel requests separately.
 */
public class RideHistoryRecent extends Fragment implements ResponseListener {
    View root;
    LoadingDialog loadingDialog;
    RecyclerView rv_list;
    TextView tv_error;
    /**
     * Rebuilt from scratch on every history response, so it only ever holds the latest reply's
     * rows.
     */
    ArrayList<Model_RideHistoryRecent> arrayList_MyRidehistory;
    /**
     * Created when the fragment is constructed and bound to that thread's looper; response
     * callbacks post through it so every view change runs there.
     */
    Handler handler = new Handler();
    SwipeRefreshLayout swipeRefreshLayout_dlog;
    /**
     * Carries the order id from the drop-address tap to onActivityResult; only one is kept, so a
     * second tap before the picker returns replaces the first.
     */
    String update_drop_location_orderid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.history_ride_recent, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        rv_list = root.findViewById(R.id.rv_list);
        tv_error = root.findViewById(R.id.tv_error);

        // RecyclerView lays out no rows without a layout manager, so this must be set before any
        // adapter arrives.
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A swipe calls refreshItems, which sends a fresh history request.
        swipeRefreshLayout_dlog = root.findViewById(R.id.swipeRefreshLayout_dlog);
        swipeRefreshLayout_dlog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        // The first load starts as soon as the view exists; rows appear later, when onResponse
        // handles the reply.
        order_Data();
        return root;
    }


    /**
     * Only sends the request; the swipe spinner is stopped straight away and the loading dialog
     * shown by order_Data covers the wait instead.
     */
    void refreshItems() {
        // Load items
        order_Data();

        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        swipeRefreshLayout_dlog.setRefreshing(false);
    }

    /**
     * The shared connection request calls back here with the reqType given to
     * sendPostRequestToServer, ORDER_HISTORY or update_drop_location. The loading dialog is hidden
     * first whatever the outcome; an error response swaps the list for tv_error showing the server
     * message.
     */
    @Override
    public void onResponse(final Response responseObj, final int reqType, Context mContext) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(reqType));
        hideProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the reply arrived; with no activity
                // the views and the HomeActivity cast below cannot be used, so the reply is
                // dropped.
                if (getActivity() == null) return;
                if (responseObj.isError()) {
                    tv_error.setVisibility(View.VISIBLE);
                    rv_list.setVisibility(View.GONE);
                    tv_error.setText(responseObj.getErrorMsg());
                    Log.i("jsonObject isError", responseObj.toString());
                } else {
                    switch (reqType) {
                        case ORDER_HISTORY:
                            try {
                                // The list is made visible before parsing, so if the JSON fails to
                                // parse it stays visible with whatever adapter it already had.
                                tv_error.setVisibility(View.GONE);
                                rv_list.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = new JSONObject(responseObj.getData());
                                Log.i("jsondata", "RideHistoryRecent = " + jsonObject.toString());
                                setRide_historyRecentData(jsonObject, getActivity(), rv_list);
                                Log.i("jsondata", "RideHistoryRecent = " + jsonObject.toString());
                            } catch (JSONException e) {
                            }
                            break;
                        case update_drop_location:
                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.getData());
                                // Only a success value of "true" (any case) acts; any other value
                                // leaves the screen as it is, and a missing key throws
                                // JSONException, which is ignored.
                                if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                    new Common().showAlert(getActivity(), jsonObject.getString("message"));
                                    // selectFrag takes a View, so a bare View carries the target
                                    // tag Common.fr_ride_req.
                                    View view = new View(getActivity());
                                    view.setTag(Common.fr_ride_req);
                                    ((HomeActivity) getActivity()).selectFrag(view);
                                }
                                Log.i("jsondata", "RideHistoryRecent = " + jsonObject.toString());
                            } catch (JSONException e) {
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * The isShowing check keeps repeated calls from showing the dialog twice; one dialog serves
     * both requests, so the first reply to come back hides it.
     */
    private void showProgressDialog() {
        if (!loadingDialog.isShowing()) loadingDialog.show();

    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }


    /**
     * Posts user_id from Prefs with ride_status "recent" and action "orders"; the reply reaches
     * onResponse as ORDER_HISTORY.
     */
    public void order_Data() {
        showProgressDialog();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        params.add(new BasicNameValuePair("ride_status", "recent"));
        params.add(new BasicNameValuePair("action", "orders"));
        Log.i("RideHistoryRecent", "Undelivered order_Data url = https://runnerz.example/web_services/member/orders" + params);
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/orders", params, this, ORDER_HISTORY, getActivity());
    }

    /**
     * Coordinates travel as strings; the reply comes back as update_drop_location and, on success,
     * leaves this screen.
     */
    public void update_drop_location(String order_id, String drop_location, String dlatitude, String dlongitude) {
        showProgressDialog();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        params.add(new BasicNameValuePair("order_id", order_id));
        params.add(new BasicNameValuePair("drop_location", drop_location));
        params.add(new BasicNameValuePair("dlatitude", dlatitude));
        params.add(new BasicNameValuePair("dlongitude", dlongitude));
        params.add(new BasicNameValuePair("action", "update_drop_location"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/update_drop_location", params, this, update_drop_location, getActivity());
    }

    /**
     * Expects a "res" array of ride objects. The JSONException catch sits outside the loop, so one
     * ride missing a required key drops the whole batch and the adapter is not replaced.
     */
    public void setRide_historyRecentData(JSONObject jsonObject, Context mContext, RecyclerView rv_list) {
        try {
            arrayList_MyRidehistory = new ArrayList<Model_RideHistoryRecent>();
            Model_RideHistoryRecent model_myRidehistory;
            JSONArray jsonArray = jsonObject.getJSONArray("res");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                Log.i("chhhhh", " " + jsonArrayObject);
                Log.i("chhhhh", " " + jsonArrayObject);
                // Both start empty so a row can still be built when the decoding below fails.
                String pickup_location = "";
                String drop_location = "";
                try {
                    // Takes the string's ISO-8859-1 bytes and reads them again as UTF-8, undoing
                    // text whose UTF-8 bytes were decoded as Latin-1; for example "Ã©" becomes
                    // bytes C3 A9 and then "é".
                    pickup_location = new String(jsonArrayObject.getString("pickup_location").getBytes("ISO-8859-1"), "UTF-8");
                    // Characters outside ISO-8859-1 turn into '?' during getBytes, and every '?'
                    // is then removed; this is done for the pickup address only, not the drop
                    // address.
                    pickup_location = pickup_location.replaceAll("\\?","");
                    drop_location = new String(jsonArrayObject.getString("drop_location").getBytes("ISO-8859-1"), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                model_myRidehistory = new Model_RideHistoryRecent(
                        jsonArrayObject.getString("user_id")
                        , jsonArrayObject.getString("order_id")
                        , jsonArrayObject.getString("driver_id")
                        , jsonArrayObject.getString("driver_name")
                        , jsonArrayObject.getString("vehicle_type")
                        , pickup_location
                        , drop_location
                        , jsonArrayObject.getString("order_received_date")
                        , jsonArrayObject.getString("reached_date_time")
                        , jsonArrayObject.getString("end_date_time")
                        , jsonArrayObject.getString("mobile_number")
                        , jsonArrayObject.getString("driver_total_rating")
                        , jsonArrayObject.getString("rating")
                        , jsonArrayObject.getString("coupon_code")
                        , jsonArrayObject.getString("driver_user_image")
                        , jsonObject.getString("profile_pic")
                        , jsonArrayObject.getString("total_amount")
                        , jsonArrayObject.getString("payment_status")
                        , jsonArrayObject.getString("payment_method")
                        , jsonArrayObject.getString("latitude")
                        , jsonArrayObject.getString("longitude")
                        , jsonArrayObject.getString("drop_latitude")
                        , jsonArrayObject.getString("drop_longitude")
                        , jsonArrayObject.getString("vehicle_number")

                );
                arrayList_MyRidehistory.add(model_myRidehistory);
            }
            // A new adapter is set on every load, which replaces the previous adapter and resets
            // its cancel state.
            rv_list.setAdapter(new RideHistoryRecent_Adapter(mContext, arrayList_MyRidehistory));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.e("Tag", "Place: " + place.getAddress() + place.getPhoneNumber());
                LatLng queriedLocation = place.getLatLng();
                // Both coordinates and a non-empty address are needed; otherwise nothing is sent.
                if (queriedLocation != null && (!place.getAddress().equals("")))
                    update_drop_location(update_drop_location_orderid, place.getName() + "," + "\n" + place.getAddress() + "\n" + "" + place.getPhoneNumber(), queriedLocation.latitude + "", queriedLocation.longitude + "");
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Log.e("Tag", PlaceAutocomplete.getStatus(getActivity(), data).getStatusMessage());
            }
        }
    }

    /**
     * Binds ride rows and runs the cancel flow. It keeps its own loading dialog and handler and is
     * registered as the listener for the reason list and cancel requests, so those replies come
     * here, not to the fragment.
     */
    public class RideHistoryRecent_Adapter extends RecyclerView.Adapter<RideHistoryRecent_Adapter.CustomViewHolder> implements ResponseListener {
        /**
         * Overwritten on every bind and click, so it only holds the row touched last; the click
         * handlers read their item from the list again by their captured index.
         */
        Model_RideHistoryRecent feedItem;
        private ArrayList<Model_RideHistoryRecent> feedItemList;
        private Context mContext;
        String outputDateStr1 = "";
        Handler handler = new Handler();
        LoadingDialog loadingDialog;
        /**
         * Set by a cancel tap and read later by sendCancelRideRequest, which links the chosen
         * reason to that ride.
         */
        String orderid;
        /**
         * Refilled on each CANCEL_LIST reply and shared by reference with CancelListAdapter, so
         * list positions match dialog rows.
         */
        ArrayList<CancelListData> cancelList = new ArrayList<CancelListData>();
        ListView lv;
        RideHistoryRecent_Adapter.CustomViewHolder customViewHolder;
        Activity origin;

        public RideHistoryRecent_Adapter(Context context, ArrayList<Model_RideHistoryRecent> feedItemList) {
            this.feedItemList = feedItemList;
            this.mContext = context;
            // Built on the fragment's activity through the outer getActivity, not on the context
            // passed in.
            loadingDialog = new LoadingDialog(getActivity());
        }

        @Override
        public RideHistoryRecent_Adapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ride_list_row_all, null);
            RideHistoryRecent_Adapter.CustomViewHolder viewHolder = new RideHistoryRecent_Adapter.CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RideHistoryRecent_Adapter.CustomViewHolder customViewHolder, final int i) {
            this.customViewHolder = customViewHolder;
            feedItem = feedItemList.get(i);
            // Recent rides hide rating and coupon and show cancel; this is set on each bind
            // because holders are reused for other rows.
            customViewHolder.rl_rate_driver.setVisibility(View.INVISIBLE);
            customViewHolder.ll_Coupan.setVisibility(View.GONE);
            customViewHolder.ll_cancle_ride.setVisibility(View.VISIBLE);
            // parse reads the leading "yyyy-MM-dd" part and ignores a trailing time; the output is
            // day, short English month name, and year.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            String inputDateStr = feedItem.ride_later_date_time;
            // On a ParseException outputDateStr1 keeps the text from an earlier bind, because it
            // is a field.
            try {
                Date date = inputFormat.parse(inputDateStr);
                outputDateStr1 = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The value is split at spaces into date and time; with no space there is no second
            // element and Time1 becomes "".
            String date_time[] = feedItem.ride_later_date_time.split(" "); // get date time
            String Date1, Time1;
            try {
                Date1 = date_time[0];
                Time1 = date_time[1];
            } catch (IndexOutOfBoundsException e) {
                Time1 = "";
                e.printStackTrace();
            }
            // For time
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
            SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date dt;
            try {
                dt = sdf.parse(Time1);
                System.out.println("Time Display: " + sdfs.format(dt));
                customViewHolder.tv_ride_date.setText(outputDateStr1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A driver_id of "0" shows the not-allocated panel instead of the driver details.
            if (feedItem.driver_id.equals("0")) {
                customViewHolder.rl_driver_info.setVisibility(View.GONE);
                customViewHolder.rl_driver_not_allocated.setVisibility(View.VISIBLE);
            } else {
                customViewHolder.rl_driver_info.setVisibility(View.VISIBLE);
                customViewHolder.rl_driver_not_allocated.setVisibility(View.GONE);
                customViewHolder.tv_driver_name.setText(feedItem.driver_name);
                customViewHolder.tv_vehicle_desc.setText(feedItem.vehicle_type);
                customViewHolder.tv_contct_no.setText(feedItem.mobile_number);
                customViewHolder.tv_vehicle_no.setText(feedItem.vehicle_number);
                // The image URL is profile_pic, "/", then driver_user_image; a null or empty name
                // shows the avtar drawable.
                if (feedItem.driver_user_image != null && !feedItem.driver_user_image.isEmpty()) {
                    if (feedItem.driver_user_image.length() > 0) {
                        Picasso.with(mContext).load(feedItem.profile_pic + "/" + feedItem.driver_user_image).placeholder(R.drawable.avtar).into(customViewHolder.image_view);
                        Log.i("ImageUrl", "" + feedItem.profile_pic + "/" + feedItem.driver_user_image);
                    } else {
                        customViewHolder.image_view.setImageResource(R.drawable.avtar);
                    }
                } else {
                    customViewHolder.image_view.setImageResource(R.drawable.avtar);
                }
            }
            customViewHolder.drop_loc.setText(feedItem.drop_location);
            customViewHolder.pick_loc.setText(feedItem.pickup_location);
            // This label shows payment_status, not total_amount.
            customViewHolder.tv_ride_amount.setText(feedItem.payment_status);
            customViewHolder.tv_rating.setText(feedItem.driver_total_rating);

            // A cancel tap records the ride's order id and asks for confirmation; Yes requests the
            // reason list, and the CANCEL_LIST reply opens the reason picker.
            customViewHolder.ll_cancle_ride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is the position at bind time, captured by the listener.
                    feedItem = feedItemList.get(i);
                    orderid = feedItemList.get(i).order_id;
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mContext);
                    dlgAlert.setMessage("Do you want to cancel ride ?");
                    dlgAlert.setCancelable(true);

                    dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            getCancelRideReason();
                        }
                    });

                    dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Just close the dialog
                            dialog.cancel();


                        }
                    });
                    AlertDialog alertDialog = dlgAlert.create();
                    alertDialog.show();
                }
            });

            // Writes this ride's order id to Prefs after loading it, saves with savePrefs2, then
            // opens the package-details screen.
            customViewHolder.ll_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedItem = feedItemList.get(i);
                    orderid = feedItemList.get(i).order_id;
                    Prefs.getInstance().loadPrefs(mContext);
                    Prefs.getInstance().orderId = feedItemList.get(i).order_id;
                    Prefs.getInstance().savePrefs2(mContext);
                    ((HomeActivity) getActivity()).openSubActivity(Common.package_details);
                }
            });

            // Records the order id on the outer fragment, not the adapter, because the picker
            // result returns to the fragment's onActivityResult.
            customViewHolder.drop_loc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedItem = feedItemList.get(i);
                    update_drop_location_orderid = feedItemList.get(i).order_id;

                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mContext);
                    dlgAlert.setMessage("Do you want to update Address ?");
                    dlgAlert.setCancelable(true);

                    dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // If Play Services is missing or needs repair, the exceptions are
                            // ignored and the tap does nothing.
                            try {
                                Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                        .build(getActivity());
                                // Called on the fragment, so the result comes back to this
                                // fragment with request code 2.
                                startActivityForResult(intent, 2);
                            } catch (GooglePlayServicesRepairableException e) {
                            } catch (GooglePlayServicesNotAvailableException e) {
                            }
                        }
                    });

                    dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Just close the dialog
                            dialog.cancel();


                        }
                    });
                    AlertDialog alertDialog = dlgAlert.create();
                    alertDialog.show();
                }
            });
        }

        /**
         * The adapter's own dialog, separate from the fragment's; the guards stop a double show or
         * dismiss.
         */
        private void showProgressDialog() {
            if (!loadingDialog.isShowing()) loadingDialog.show();
        }

        private void hideProgressDialog() {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
        }

        /**
         * The dialog is created with an empty FrameLayout; inflating with that container as root
         * attaches the layout into it and returns the container, so findViewById finds listView1.
         * The later builder.setView does not change the dialog already created.
         */
        public void showAlertCancelRide() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            FrameLayout container = new FrameLayout(mContext);
            builder.setView(container);
            final AlertDialog alertDialog = builder.create();
            LayoutInflater inflater = alertDialog.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.alert_cancel_ride, container);
            builder.setView(dialogLayout);

            lv = dialogLayout.findViewById(R.id.listView1);
            // Fills the list from cancelList, so this must run after the CANCEL_LIST reply has
            // filled it.
            SetDataToList();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String title, ID;
                    // Positions index cancelList directly because the list adapter wraps that same
                    // list.
                    ID = cancelList.get(position).getId();
                    title = cancelList.get(position).getTitle();
                    // "100" is the locally added "Other Reason" entry, which asks for a free-text reason
                    if (ID.equalsIgnoreCase("100"))
                        showAlertReasonOfCancelRide(ID);
                    else {
                        // sendCancelRideRequest calls showProgressDialog again; the isShowing
                        // guard stops a second show.
                        showProgressDialog();
                        sendCancelRideRequest(ID, title);
                    }
                    // The reason dialog closes on either path, including when the free-text dialog
                    // opens.
                    alertDialog.cancel();
                }
            });
            alertDialog.show();
        }

        /**
         * Collects a typed reason; the caller passes the id "100", and the text is sent as
         * reason_message.
         */
        public void showAlertReasonOfCancelRide(final String Id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            FrameLayout container = new FrameLayout(mContext);
            builder.setView(container);
            final AlertDialog alertDialog = builder.create();
            LayoutInflater inflater = alertDialog.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.alert_cancel_ride_other_reson, container);
            builder.setView(dialogLayout);
            final EditText et_description = (EditText) dialogLayout.findViewById(R.id.et_description);
            Button btn_cancle = (Button) dialogLayout.findViewById(R.id.btn_cancle);
            Button btn_ok = (Button) dialogLayout.findViewById(R.id.btn_ok);

            btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is sent as typed, an empty string included.
                    String reason = et_description.getText().toString();
                    sendCancelRideRequest(Id, reason);

                    alertDialog.cancel();
                }
            });

            alertDialog.show();
        }

        /**
         * REASON is the reason id and Other_Reasone the message: the list title for server reasons
         * or the typed text for "100". The ride is orderid from the latest cancel tap, and the
         * reply arrives as cancel_ride_request.
         */
        public void sendCancelRideRequest(String REASON, String Other_Reasone) {
            showProgressDialog();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
            params.add(new BasicNameValuePair("order_id", orderid));
            params.add(new BasicNameValuePair("reason_id", REASON));
            params.add(new BasicNameValuePair("status", "cancel"));
            params.add(new BasicNameValuePair("reason_message", Other_Reasone));
            params.add(new BasicNameValuePair("action", "ride_cancel_request"));
            Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/ride_cancel_request", params, this, cancel_ride_request, mContext);
        }



        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return (null != feedItemList ? feedItemList.size() : 0);
        }

        /**
         * Posts action "ride_cancel_list" for the user; the reply arrives in onResponse as
         * CANCEL_LIST.
         */
        public void getCancelRideReason() {
            showProgressDialog();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
            params.add(new BasicNameValuePair("action", "ride_cancel_list"));
            Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/ride_cancel_list", params, this, CANCEL_LIST, mContext);
        }

        @Override
        public void onResponse(final Response responseObj, final int reqType, Context context) {
            Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(reqType));
            hideProgressDialog();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (responseObj.isError()) {
                        Common.getInstance().showAlert(mContext, responseObj.getErrorMsg());
                        Log.i("jsonObject isError", responseObj.toString());
                    } else {
                        switch (reqType) {
                            case CANCEL_LIST:
                                try {
                                    // Cleared before parsing so repeated cancel taps do not pile
                                    // up entries; if parsing fails or success is not "true", the
                                    // list stays empty and no dialog opens.
                                    cancelList.clear();
                                    JSONObject jsonObject = new JSONObject(responseObj.getData());

                                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                        JSONArray arrayList = new JSONArray();

                                        arrayList = jsonObject.getJSONArray("res");
                                        for (int i = 0; i < arrayList.length(); i++) {
                                            JSONObject object = arrayList.getJSONObject(i);
                                            String id = object.getString("id");
                                            String title = object.getString("title");
                                            cancelList.add(new CancelListData(id, title));
                                        }
                                        // Appended after the server's entries, so it is the last
                                        // row whenever the dialog opens.
                                        cancelList.add(new CancelListData("100", "Other Reason"));

                                        // The dialog opens only after the list is filled, because
                                        // SetDataToList reads it straight away.
                                        showAlertCancelRide();
                                    }
                                } catch (JSONException e) {
                                }
                                break;
                            case cancel_ride_request:
                                try {
                                    JSONObject jsonObject = new JSONObject(responseObj.getData());
                                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                        new Common().showAlert(mContext, jsonObject.getString("message"));
                                        // mContext is the fragment's activity passed in
                                        // setRide_historyRecentData, so this cast needs a
                                        // HomeActivity host.
                                        View view = new View(mContext);
                                        view.setTag(Common.fr_ride_req);
                                        ((HomeActivity) mContext).selectFrag(view);
                                    }
                                } catch (JSONException e) {
                                }
                                break;
                        }
                    }
                }
            });
        }

        /**
         * Binds the reason ListView to cancelList; lv must already be set by showAlertCancelRide.
         */
        void SetDataToList() {
            RideHistoryRecent_Adapter.CancelListAdapter adapter = new RideHistoryRecent_Adapter.CancelListAdapter(mContext, getModel());
            lv.setAdapter(adapter);
        }

        private List<CancelListData> getModel() {
            return cancelList;
        }

        /**
         * Shows only the reason titles, one row each, from the list it was given.
         */
        public class CancelListAdapter extends BaseAdapter {
            private final List<CancelListData> list;
            private Context mContext;
            TextView title;

            public CancelListAdapter(Context context, List<CancelListData> list) {
                mContext = context;
                this.list = list;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every id is 0; the click handler works from position, not id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vi = convertView;

                // A new row is inflated once and its title view stored in a tag keyed by
                // R.id.title; a recycled row reads the view back from that tag instead of looking
                // it up again.
                if (convertView == null) {

                    vi = new View(mContext);

                    // Inflate the layout
                    vi = inflater.inflate(R.layout.single_cancel_order_row, null);

                    title = (TextView) vi.findViewById(R.id.title);

                    vi.setTag(R.id.title, title);
                } else {
                    title = (TextView) vi.getTag(R.id.title);
                }

                title.setText(list.get(position).getTitle());
                return vi;
            }
        }

        /**
         * Holds the row views looked up once per inflated row, so binds do not repeat
         * findViewById.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rl_driver_not_allocated, rl_driver_info, rl_rate_driver;
            protected LinearLayout ll_Coupan, ll_more, ll_cancle_ride;
            protected ImageView image_view;
            protected TextView tv_rating, pick_loc, drop_loc, tv_ride_date, tv_ride_amount, tv_driver_name, tv_vehicle_desc, tv_contct_no, tv_vehicle_no;

            public CustomViewHolder(final View view) {
                super(view);
                rl_driver_info = view.findViewById(R.id.rl_driver_info);
                image_view = view.findViewById(R.id.image_view);
                tv_driver_name = view.findViewById(R.id.tv_driver_name);
                tv_vehicle_desc = view.findViewById(R.id.tv_vehicle_desc);
                tv_vehicle_no = view.findViewById(R.id.tv_vehicle_no);
                tv_contct_no = view.findViewById(R.id.tv_contct_no);


                rl_driver_not_allocated = view.findViewById(R.id.rl_driver_not_allocated);
                rl_rate_driver = view.findViewById(R.id.rl_rate_driver);

                pick_loc = view.findViewById(R.id.pick_loc);
                drop_loc = view.findViewById(R.id.drop_loc);
                tv_ride_date = view.findViewById(R.id.tv_ride_date);
                tv_ride_amount = view.findViewById(R.id.tv_ride_amount);

                tv_rating = view.findViewById(R.id.tv_rating);
                ll_Coupan = view.findViewById(R.id.ll_Coupan);
                ll_cancle_ride = view.findViewById(R.id.ll_cancle_ride);
                ll_more = view.findViewById(R.id.ll_more);


                // A tap on the driver panel opens the en-route screen and writes this ride's
                // coupon, payment mode, order id and pickup and drop coordinates to
                // "CommonPrefs_driverInfo"; the values are committed after openSubActivity has
                // been called.
                rl_driver_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivity) mContext).openSubActivity(Common.enRoute_fragment);
                        // Uses the holder's current adapter position at tap time rather than the
                        // index from its last bind.
                        int position = getAdapterPosition();
                        SharedPreferences settings = mContext.getSharedPreferences("CommonPrefs_driverInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("COUPON", feedItemList.get(position).coupon_code);
                        editor.putString("PAYMENTMODE", feedItemList.get(position).payment_method);

                        editor.putString("ORDERID", feedItemList.get(position).order_id);

                        editor.putString("PICK_LAT", feedItemList.get(position).latitude);
                        editor.putString("PICK_LNG", feedItemList.get(position).longitude);
                        editor.putString("DROP_LAT", feedItemList.get(position).drop_latitude);
                        editor.putString("DROP_LNG", feedItemList.get(position).drop_longitude);
                        // commit writes synchronously, so the values are stored when the click
                        // handler returns.
                        editor.commit();
                    }
                });
            }
        }
    }
}
