/*
 * Lists the signed-in user's discussion log. order_Data posts the user_id with action
 * discussion_log, once on creation and again on each swipe-to-refresh. The reply arrives in
 * onResponse under id 16. After the loading dialog is hidden, handler's thread either shows the
 * error message instead of the list or passes the parsed JSON to the shared parser that fills
 * rv_list.
 */
package co.obdevex.runnerz.Fragments;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DLogFragment extends Fragment implements ResponseListener {

    View root;
    RecyclerView rv_list;
    LoadingDialog loadingDialog;
    TextView tv_error;
    Handler handler=new Handler();
    /**
     * rv_list ends up with this manager, because it is set after the unnamed one in onCreateView
     * and replaces it.
     */
    private LinearLayoutManager lLayout;
    SwipeRefreshLayout swipeRefreshLayout_dlog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DLogFragment","onCreateView called...");
        root=inflater.inflate(R.layout.d_log,container,false);

        loadingDialog=new LoadingDialog(getActivity());
        lLayout= new LinearLayoutManager(getActivity());
        rv_list=(RecyclerView)root.findViewById(R.id.rv_list);
        tv_error=(TextView)root.findViewById(R.id.tv_error);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that adapter content changes do not alter the list's own size, so it
        // can skip re-measuring itself on updates.
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(lLayout);

        swipeRefreshLayout_dlog= (SwipeRefreshLayout)root.findViewById(R.id.swipeRefreshLayout_dlog);
        swipeRefreshLayout_dlog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });

        order_Data();

        return root;
    }


    /**
     * Sends the request and clears the refresh spinner straight away, without waiting for the
     * reply; the loading dialog shown by order_Data covers the wait instead.
     */
    void refreshItems() {
        // Load items
        order_Data();
        // Load complete
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        swipeRefreshLayout_dlog.setRefreshing(false);
    }


    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        // Dismissed on the calling thread before the post, while the visibility and parser work
        // runs later on handler's thread.
        hideProgressDialog();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(responseObj.isError())
                {
                    tv_error.setVisibility(View.VISIBLE);
                    rv_list.setVisibility(View.GONE);
                    tv_error.setText(responseObj.getErrorMsg());
                    Log.i("jsonObject isError", responseObj.toString());
                }
                else if (responseId == 16) {
                    JSONObject jobject = null;
                    try {
                        tv_error.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);
                        jobject = new JSONObject(responseObj.getData());

                        Common.getInstance().httpParsing.setDLogData(jobject,getActivity(),rv_list);
                        Log.i("jsondata", "DLogFragment = " + jobject.toString());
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

    public void order_Data() {
        showProgressDialog();
        final java.util.ArrayList<NameValuePair> nameValuePairs = new java.util.ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("action", "discussion_log"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.service.example/web_services/member/discussion_log",nameValuePairs, DLogFragment.this, 16, getActivity());
    }

    /**
     * The body is empty, so results delivered to this fragment are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
