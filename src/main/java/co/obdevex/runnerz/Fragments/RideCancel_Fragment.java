/*
 * Lists the user's cancelled rides. onCreateView prepares the RecyclerView and calls
 * getCancelRideData, which shows the loader and posts user_id with action ride_canceled under
 * request id 16. onResponse cancels the loader, then on the handler's thread parses the reply. It
 * passes the parsed reply to showRideCancelDetails, which maps each res entry to a
 * Model_RideHistoryCancel and installs a fresh RideHistoryCancelAdapter.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

public class RideCancel_Fragment extends Fragment implements ResponseListener {
    TextView update_tv, change_password_tv;
    View view;
    ImageView rider_image_view;
    TextView mobile_num,ridername_tv,email, tv_error;
    LoadingDialog loadingDialog;
    private CircularImageView circularImageView;
    Context mContext;
    /**
     * Rebuilt on each reply, so a second response replaces rather than appends.
     */
    private ArrayList<Model_RideHistoryCancel> arrayList_all_ride_cancel;
    RideHistoryCancelAdapter alloperator_adapter;
    private LinearLayoutManager lLayout;

    RecyclerView rv_list;

    /**
     * Bound to the constructing thread's looper; onResponse posts view updates through it.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ride_cancel, container, false);
        mContext = getActivity();

        loadingDialog = new LoadingDialog(getActivity());

        lLayout = new LinearLayoutManager(mContext);
        rv_list = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_error = (TextView) view.findViewById(R.id.tv_error);

        // lLayout is set last, so it is the manager in effect.
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(lLayout);

        // Runs after loadingDialog is created, because getCancelRideData shows that dialog.
        getCancelRideData();

        return view;
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        // cancel() is called directly before posting, so the loader closes even if parsing fails.
        loadingDialog.cancel();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Errors toast but do not return, so the id check below still runs for the same
                // reply.
                if (responseObj.isError()) {
                    loadingDialog.cancel();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast toast = Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT);
                    toast.show();
                }
                // 16 matches the id sent by getCancelRideData.
                if (responseId == 16) {
                    try {
                        // The list is shown and the error text hidden before parsing; a failed
                        // parse leaves the list with its previous contents.
                        tv_error.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        showRideCancelDetails(jsonObject);
                        Log.i("jsondata", jsonObject.toString());

                    } catch (JSONException e) {

                    }

                }
            }
        });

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

    public void showRideCancelDetails(JSONObject obj) {
        try {
            arrayList_all_ride_cancel = new ArrayList<>();

            // The rides are expected under the res array of the top-level object.
            JSONArray dataArray = obj.getJSONArray("res");
            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject dataobj = dataArray.getJSONObject(i);
                Log.i("chhhhh", " " + dataobj);
                // Arguments follow the Model_RideHistoryCancel constructor order; all fourteen
                // keys are required, and one missing key in any entry throws before the adapter is
                // set.
                Model_RideHistoryCancel modelupcoming = new Model_RideHistoryCancel(dataobj.getString("drop_location"),
                        dataobj.getString("order_received_date"),
                        dataobj.getString("reason_title"),
                        dataobj.getString("invoice_number"),
                        dataobj.getString("reason_message"),
                        dataobj.getString("order_id"),
                        dataobj.getString("first_name"),
                        dataobj.getString("mobile_number"),
                        dataobj.getString("seat"),
                        dataobj.getString("email"),
                        dataobj.getString("ride_for"),
                        dataobj.getString("ride_type"),
                        dataobj.getString("pickup_location"),
                        dataobj.getString("user_image"));
                arrayList_all_ride_cancel.add(modelupcoming);

            }

            // A new adapter is created each time rather than updating the old one, so the view
            // always reflects the latest reply.
            alloperator_adapter = new RideHistoryCancelAdapter(mContext, arrayList_all_ride_cancel);
            rv_list.setAdapter(alloperator_adapter);


        } catch (JSONException e) {
        }

    }

    public void getCancelRideData(){
        // Shows the dialog created in onCreateView; onResponse closes it.
        showProgressDialog();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("action", "ride_canceled"));

        // The reply arrives in onResponse with responseId 16.
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/ride_canceled", nameValuePairs, RideCancel_Fragment.this, 16, getActivity());
    }
}
