/*
 * Lists the user's cancelled rides in a RecyclerView with pull-to-refresh. onCreateView and each
 * swipe call getCancelRideData, which posts the user id with action ride_canceled under response
 * id 16. onResponse hands the reply to the handler, and showRideCancelDetails turns it into a new
 * Model_RideHistoryCancel list with a new RideHistoryCancelAdapter. The loading dialog opens for
 * each request and is dismissed when a reply comes back.
 */
package co.obdevex.runnerz.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Adapters.RideHistoryCancelAdapter;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_RideHistoryCancel;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageCancel_Fragment extends Fragment implements ResponseListener {

    LoadingDialog loadingDialog;
    View view;
    SwipeRefreshLayout swipeRefreshLayout_dlog;
    /**
     * Created on the thread that builds the fragment; replies are posted to it before any view is
     * touched.
     */
    Handler handler = new Handler();
    RecyclerView rv_list;
    ImageView rider_image_view;
    TextView ridername_tv, mobile_num, email, change_password_tv, update_tv,tv_error;
    RideHistoryCancelAdapter alloperator_adapter;
    /**
     * Replaced with a new list on each parsed reply rather than cleared.
     */
    private ArrayList<Model_RideHistoryCancel> arrayList_all_ride_cancel;
    private CircularImageView circularImageView;
    private LinearLayoutManager lLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.package_cancel, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        lLayout = new LinearLayoutManager(getActivity());
        rv_list = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_error=(TextView) view.findViewById(R.id.tv_error);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setHasFixedSize(true);
        // lLayout is the manager in effect, because it is set last.
        rv_list.setLayoutManager(lLayout);

// set pull to refresh
        swipeRefreshLayout_dlog = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_dlog);
        // Setting the listener to on refresh the listener
        swipeRefreshLayout_dlog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PackageCancel_Fragment.this.refreshItems();
            }
        });

        getCancelRideData();
        return view;
    }
    /**
     * Stops the refresh spinner right after sending the request instead of waiting for the reply;
     * the loading dialog shows progress in the meantime.
     */
    void refreshItems() {
// Load items
        getCancelRideData();
// Load complete
        onItemsLoadComplete();
    }
    void onItemsLoadComplete() {
// Stop refresh animation
        swipeRefreshLayout_dlog.setRefreshing(false);
    }
    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        // Dismissed here, before the posted code runs, so the dialog closes even when the fragment
        // is detached and the posted code returns early.
        hideProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A reply can arrive after the fragment is detached; with no activity, the toasts
                // and the adapter could not be built.
                if (getActivity() == null) return;
                // Does not return, so an error reply with id 16 still goes on to hide tv_error and
                // try to parse its data.
                if (responseObj.isError()) {
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                // request id 16: cancelled rides
                if (responseId == 16) {
                    try {
                        // The error view is hidden and the list shown before parsing, so a reply
                        // that fails to parse leaves the previous list, or an empty one, on
                        // screen.
                        tv_error.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                         showRideCancelDetails(jsonObject);
                        Log.i("jsondata", jsonObject.toString());
                    } catch (JSONException je) {
                    }
                }
            }
        });
    }
    /**
     * Each entry needs all fourteen keys, and the reply needs "res". A missing key throws, and the
     * catch leaves the earlier adapter in place because setAdapter is never reached.
     */
    public void showRideCancelDetails(JSONObject jsonObject_) {
        try {
            arrayList_all_ride_cancel = new ArrayList<Model_RideHistoryCancel>();
            JSONArray jsonArray = jsonObject_.getJSONArray("res");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Log.i("chhhhh", " " + obj);
                Model_RideHistoryCancel model = new Model_RideHistoryCancel(obj.getString("drop_location"),
                        obj.getString("order_received_date"),obj.getString("reason_title"),
                        obj.getString("invoice_number"),obj.getString("reason_message"),obj.getString("order_id"),
                        obj.getString("first_name"),obj.getString("mobile_number"),obj.getString("seat"),
                        obj.getString("email"),obj.getString("ride_for"),obj.getString("ride_type"),obj.getString("pickup_location"),
                        obj.getString("user_image"));
                arrayList_all_ride_cancel.add(model);
            }
            alloperator_adapter = new RideHistoryCancelAdapter(getActivity(),arrayList_all_ride_cancel);
            rv_list.setAdapter(alloperator_adapter);
        } catch (JSONException je) {
        }
    }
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

    public void getCancelRideData() {
        showProgressDialog();
        final ArrayList<NameValuePair> districKey = new ArrayList<NameValuePair>();
        districKey.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        districKey.add(new BasicNameValuePair("action", "ride_canceled"));
        // Logs the URL followed by the parameter list's toString.
        Log.i("PackageCancel_Fragment", "Cancelled getCancelRideData url = "+ "https://service.example/web_services/member/ride_canceled"+districKey);
        // The literal 16 must match the id checked in onResponse, or the reply is ignored.
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/member/ride_canceled",
                districKey, PackageCancel_Fragment.this, 16, getActivity());
    }

}
