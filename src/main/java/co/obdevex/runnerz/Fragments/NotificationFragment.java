/*
 * Loads the signed-in user's notifications into a RecyclerView, then asks the server to mark them
 * as read. On view creation the fragment loads Prefs and posts a list request for the stored
 * user_id. Server replies arrive in onResponse, which reposts them onto the fragment's Handler.
 * That Handler parses the "res" array into the shared notificationList and builds a new adapter
 * over it. Handling the list reply always leads to a second request for the read status, and its
 * reply goes through the same onResponse. Each request method replaces the shared loadingDialog
 * with a new one before sending.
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
import android.widget.Toast;

import co.obdevex.runnerz.Adapters.NotificationAdapter;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.NotificationModel;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  NotificationFragment extends Fragment implements ResponseListener {
    View view;
    LoadingDialog loadingDialog;
    /**
     * Created when the fragment is constructed, so posted work runs on that thread's looper;
     * onResponse relies on this to touch views and show toasts there.
     */
    Handler handler = new Handler();
    RecyclerView recycleView;
    /**
     * Refilled in place on each successful list reply and passed by reference to every adapter
     * built in SetDataToList.
     */
    ArrayList<NotificationModel> notificationList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notification_layout,container,false);
        loadingDialog = new LoadingDialog(getActivity());

        recycleView=(RecyclerView)view.findViewById(R.id.recyclerview);
        // Must run before getNotificationMessage, which reads user_id from Prefs.
        Prefs.getInstance().loadPrefs(getActivity());

        getNotificationMessage();
        return view;
    }

    /**
     * Replies to this request come back through onResponse with id NOTIFICATION.
     */
    public void getNotificationMessage(){
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        paramsList.add(new BasicNameValuePair("action","notification"));

        String url1="https://service.example/web_services/member/push_notifications";
        Common.getInstance().connectionRequest.sendPostRequestToServer(url1,paramsList,this,NOTIFICATION, getActivity());
    }

    /**
     * Called from the finally block in onResponse; its reply comes back with id
     * NOTIFICATION_READ_STATUS.
     */
    public void push_notification_change_read_status(){
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        paramsList.add(new BasicNameValuePair("action","change_read_status"));

        String url1="https://service.example/web_services/member/push_notification_change_read_status";
        Common.getInstance().connectionRequest.sendPostRequestToServer(url1,paramsList,this,NOTIFICATION_READ_STATUS, getActivity());
    }

    /**
     * The isShowing guard makes repeated calls harmless.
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

    @Override
    public void onResponse(final Response responseObj, final int responseId, final Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));

        handler.post(new Runnable() {
            @Override
            public void run() {
                // An error reply only hides the dialog here; control still falls through to the
                // branch for its responseId.
                if (responseObj.isError()) {
                    hideProgressDialog();
                }

                if (responseId == NOTIFICATION) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());

                        // Compared as text, case-insensitively, so "true" and "TRUE" both count as
                        // success.
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {

                            JSONArray jsonArray1 = new JSONArray();
                            jsonArray1 = jsonObject.getJSONArray("res");
                            // Cleared first so that reloading does not append duplicates to
                            // entries already shown.
                            notificationList.clear();

                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                                // A title that is empty or the literal text "null" becomes "", so
                                // a row with title "null" shows a blank name.
                                String name = "";
                                if (!jsonObject1.getString("title").equals("") && !jsonObject1.getString("title").equals("null") && !jsonObject1.getString("title").equals(null))
                                    name = jsonObject1.getString("title");

                                // Both keys are required; a missing one throws JSONException and
                                // skips SetDataToList, leaving rows added so far in the list but
                                // not shown.
                                String description = jsonObject1.getString("message");
                                String payment_date = jsonObject1.getString("add_date");

                                notificationList.add(new NotificationModel(name, description, payment_date));
                            }
                            SetDataToList();
                        } else {
                            // If the reply also lacks "error", getString throws and the catch
                            // below shows the alert instead.
                            Toast.makeText(getActivity(), (jsonObject.getString("error").toString()), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Reached for a malformed body or any missing key.
                        new Common().showAlert(getActivity(),"Not Any Notification Found");
                    }finally {
                        // Runs after every NOTIFICATION reply, including failures, and each run
                        // opens another loading dialog.
                        push_notification_change_read_status();
                    }
                }else {
                    try {
                        // Shows the server's "message" on success, otherwise shows "error" only if
                        // that key exists; a parse failure is silently ignored.
                        if (responseId == NOTIFICATION_READ_STATUS) {
                            JSONObject jsonObject = new JSONObject(responseObj.getData());
                            hideProgressDialog();

                            if (jsonObject.getString("success").equals("true")) {
                                Toast.makeText(getActivity(), (jsonObject.getString("message").toString()), Toast.LENGTH_SHORT).show();
                            }else if (jsonObject.has("error")) {
                                Toast.makeText(getActivity(), (jsonObject.getString("error").toString()), Toast.LENGTH_SHORT).show();
                            }

                        } else if (responseId == ONLINE_OFFLINE) {
                            JSONObject jsonObject = new JSONObject(responseObj.getData());

                            hideProgressDialog();



                        }
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * Sets a new vertical LinearLayoutManager and a new adapter on every call, so the view always
     * reflects the current notificationList.
     */
    void SetDataToList() {
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity()); // Setting the layout as Linear for vertical orientation
        ((LinearLayoutManager) recyclerLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(recyclerLayoutManager);
        NotificationAdapter notificationAdapter=new NotificationAdapter(getActivity(),getModel());
        recycleView.setAdapter(notificationAdapter);

    }

    private ArrayList<NotificationModel> getModel() {
        return notificationList;
    }

}
