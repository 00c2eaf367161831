/*
 * Shows the user's closed ride orders in a swipe-to-refresh list. Creating the view wires up the
 * list, the error text and the refresh gesture, then calls order_Data. order_Data shows a loading
 * dialog and posts user_id, ride_status=closed and action=orders to the orders endpoint, with this
 * fragment as the listener. onResponse hides the dialog and posts the result to the handler. An
 * error shows its message in place of the list, while an ORDER_HISTORY success is parsed as JSON
 * and handed, with the RecyclerView, to the shared httpParsing helper. A swipe repeats the same
 * request.
 */
package co.obdevex.runnerz.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.widget.TextView;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RideHistoryCompleted extends Fragment implements ResponseListener {
    /**
     * Replaced by a new dialog on every order_Data call, so hideProgressDialog acts on the dialog
     * of the most recent request.
     */
    LoadingDialog loadingDialog;
    /**
     * Bound to the looper of the thread that constructs the fragment; onResponse posts its view
     * updates here instead of running them directly in the callback.
     */
    Handler handler = new Handler();
    View root;
    RecyclerView rv_list;
    TextView tv_error;

    SwipeRefreshLayout swipeRefreshLayout_dlog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("RideHistoryCompleted", "onCreateView called...");
        root = inflater.inflate(R.layout.history_ride_complete, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        rv_list=(RecyclerView)root.findViewById(R.id.rv_list);
        tv_error=(TextView)root.findViewById(R.id.tv_error);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout_dlog = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout_dlog);
                /* Listen to swipe refresh event */
        swipeRefreshLayout_dlog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }

        });

        // The first load starts as soon as the views are found. rv_list and tv_error are already
        // assigned, so the response handler can use them.
        order_Data();


        return root;
    }

    void refreshItems() {
        // Load items
        order_Data();
        // Stops the refresh spinner right after the request is sent, not when the response
        // arrives; the loading dialog shown by order_Data covers the wait.
        onItemsLoadComplete();
    }
    void onItemsLoadComplete() {
        swipeRefreshLayout_dlog.setRefreshing(false);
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

    @Override
    public void onResponse(final Response responseObj, final int responseId, final Context context) {
        // Runs directly in the callback, before the view work is posted. The isShowing check means
        // a dialog already dismissed is left alone.
        hideProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached while the request was in flight; with no
                // activity, neither the views nor the parsing helper are touched.
                if (getActivity() == null) return;
                // Errors are checked before the response id, so a failed request shows its message
                // whatever id it carried.
                if (responseObj.isError()) {
                    tv_error.setVisibility(View.VISIBLE);
                    rv_list.setVisibility(View.GONE);
                    tv_error.setText(responseObj.getErrorMsg());
                    Log.i("jsonObject isError", responseObj.toString());
                } else if (responseId == ORDER_HISTORY) {
                    JSONObject jsonObject;
                    try {
                        // Visibility is switched before parsing. A body that is not a JSON object
                        // therefore leaves the list shown and the error hidden, and the exception
                        // is dropped.
                        tv_error.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);


                        jsonObject = new JSONObject(responseObj.getData());

                        // Parsing of the rows happens inside the shared helper; this fragment only
                        // passes it the parsed object, the activity and the RecyclerView.
                        Common.getInstance().httpParsing.setRide_historyCompletedData(jsonObject,
                                getActivity(),rv_list);
                        Log.i("jsondata", "RideHistoryCompleted = " + jsonObject.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    public void order_Data() {
        // A fresh dialog is built for each call, with no title bar and a transparent window
        // background, and it replaces the one created in onCreateView.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();

        ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        // This request filters by ride_status=closed, whereas the later list sends
        // ride_type=later.
        nameValuePair.add(new BasicNameValuePair("ride_status", "closed"));
        nameValuePair.add(new BasicNameValuePair("action", "orders"));
        Log.i("RideHistoryCompleted", "Delivered order_Data url = https://app.example/web_services/member/orders" + nameValuePair);
        // ORDER_HISTORY travels with the request and comes back as responseId, which onResponse
        // checks before parsing.
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://app.example/web_services/member/orders", nameValuePair, this, ORDER_HISTORY, getActivity());

    }

}
