/*
 * Shows the user's list of driver ratings and review descriptions. onCreateView sets up a
 * RecyclerView and immediately calls getRatingReviewData, which shows a loading dialog and posts
 * user_id with request id 16. onResponse hides the dialog, then on the handler's thread parses the
 * reply. It passes the parsed reply to showRatingReviewDetails, which builds one
 * Model_RatingReview per entry of the res array and installs a new RatingReviewAdapter.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Adapters.RatingReviewAdapter;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_RatingReview;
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

public class RatingReview_Fragment extends Fragment implements ResponseListener {
    TextView update_tv, change_password_tv;
    View view;
    ImageView rider_image_view;
    TextView mobile_num,ridername_tv,email,tv_error;
    LoadingDialog loadingDialog;
    private CircularImageView circularImageView;
    Context mContext;
    /**
     * Rebuilt from scratch on each reply, so old rows never mix with new ones.
     */
    private ArrayList<Model_RatingReview> arrayList_rating_review;
    RatingReviewAdapter alloperator_adapter;
    private LinearLayoutManager lLayout;

    RecyclerView rv_list;

    /**
     * Bound to the constructing thread's looper; onResponse posts view updates through it.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rating_review, container, false);
        mContext = getActivity();

        loadingDialog = new LoadingDialog(getActivity());

        lLayout = new LinearLayoutManager(mContext);
        rv_list = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_error = (TextView) view.findViewById(R.id.tv_error);




        // lLayout is set last, so it is the manager in effect.
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        // Tells RecyclerView that its size does not depend on adapter content, so content changes
        // skip a full relayout.
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(lLayout);

        // The request starts as soon as the view exists; the list fills when the reply arrives.
        getRatingReviewData();



        return view;
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        // The dialog is dismissed before posting, so it is gone even if parsing later fails.
        hideProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Errors show a toast but do not return, so the id check below still runs for the
                // same reply.
                if (responseObj.isError()) {
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast toast = Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT);
                    toast.show();
                }
                // 16 matches the id passed in getRatingReviewData.
                if (responseId == 16) {
                    try {
                        // The list is made visible and the error text hidden before parsing, so a
                        // parse failure leaves the list shown with its previous contents.
                        tv_error.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        showRatingReviewDetails(jsonObject);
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

    public void showRatingReviewDetails(JSONObject obj) {
        try {
            arrayList_rating_review = new ArrayList<>();
            // A missing key in any entry throws, and the catch then skips the adapter update, so
            // the list keeps its earlier contents.
            JSONArray dataArray = obj.getJSONArray("res");
            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject dataobj = dataArray.getJSONObject(i);
                Log.i("chhhhh", " " + dataobj);
                Model_RatingReview modelupcoming = new Model_RatingReview(dataobj.getString("driver_name"),
                        dataobj.getString("description"),
                        dataobj.getString("rating"),
                        dataobj.getString("driver_image"),
                        obj.getString("profile_pic_path"));
                arrayList_rating_review.add(modelupcoming);

            }

            alloperator_adapter = new RatingReviewAdapter(mContext, arrayList_rating_review);
            rv_list.setAdapter(alloperator_adapter);


        } catch (JSONException e) {
        }

    }

    public void getRatingReviewData(){
        // A new dialog replaces the one made in onCreateView and is styled with no title and a
        // transparent window background; requestWindowFeature has to run before show.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("action", "rating_and_review"));

        // The reply arrives in onResponse with responseId 16.
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/rating_and_review", nameValuePairs, RatingReview_Fragment.this, 16, getActivity());
    }
}
