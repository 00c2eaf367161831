/*
 * Lists the user's closed orders. On creation it shows a loading dialog and posts user_id,
 * ride_status "closed" and action "orders" to the orders service. The reply is handled in
 * onResponse: an error shows its message in place of the list, and an ORDER_HISTORY reply is
 * parsed to JSON and passed to Common's httpParsing.history together with the activity and the
 * RecyclerView.
 */
package co.obdevex.runnerz.Fragments;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HistoryFragment extends Fragment implements ResponseListener {
    View root;
    LoadingDialog loadingDialog;
    RecyclerView rv_list;
    Handler handler = new Handler();
    TextView tv_error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("RideHistoryCompleted", "onCreateView called...");
        root = inflater.inflate(R.layout.history_ride_complete, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        rv_list = (RecyclerView) root.findViewById(R.id.rv_list);
        tv_error = (TextView) root.findViewById(R.id.tv_error);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts the history request as soon as the view exists; the RecyclerView has no adapter
        // until the parsed reply is handed to httpParsing.
        order_Data();

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, final Context context) {
        // The dialog is cancelled on the calling thread, before the view updates are posted, for
        // both error and success replies.
        loadingDialog.cancel();
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Errors hide the list and show the server's message in tv_error instead.
                if (responseObj.isError()) {
                    tv_error.setVisibility(View.VISIBLE);
                    rv_list.setVisibility(View.GONE);
                    tv_error.setText(responseObj.getErrorMsg());
                    Log.i("jsonObject isError", responseObj.toString());
                } else if (responseId == ORDER_HISTORY) {
                    try {
                        // The list is made visible before parsing; on a JSONException it stays
                        // visible with whatever it showed before, and no message is given.
                        tv_error.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);
                        JSONObject jsonObject2 = new JSONObject(responseObj.getData());
                        Common.getInstance().httpParsing.history(jsonObject2, getActivity(), rv_list);
                        Log.i("jsondata", "RideHistoryCompleted = " + jsonObject2.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    private void showProgressDialog() {
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }


    /**
     * Shows the loading dialog and posts the closed-orders query, which comes back to onResponse
     * under ORDER_HISTORY.
     */
    public void order_Data() {
        showProgressDialog();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("ride_status", "closed"));
        nameValuePairs.add(new BasicNameValuePair("action", "orders"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/member/orders", nameValuePairs, this, ORDER_HISTORY, getActivity());
    }

    /**
     * Returns true when storage writing is allowed. On API 23 or later, if permission is missing,
     * it requests it with code 1 and returns false immediately.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }
}
