/*
 * Shows the stored name, email and mobile from Prefs, checks them on submit and posts them to the
 * update_profile service. onResponse receives the answer and moves the work onto the handler. On
 * success it copies the submitted values into Prefs, saves them and closes the activity; on
 * failure it shows the server's message. The name, email and mobile fields carry the submitted
 * values from the click to the response.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Edits what the rider's profile shows: name, email and mobile.
 */
public class UpdateUserInfo extends Fragment implements ResponseListener {

    View view;
    LoadingDialog loadingDialog;
    EditText et_update_name, et_update_email, et_update_mobile;
    TextView update_submit_tv;
    /**
     * Bound to the thread that creates the fragment; onResponse posts to it so the dialog and
     * toasts run there.
     */
    Handler handler = new Handler();
    String name, email, mobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.update_user_info, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        et_update_name = (EditText) view.findViewById(R.id.et_update_name);
        et_update_email = (EditText) view.findViewById(R.id.et_update_email);
        et_update_mobile = (EditText) view.findViewById(R.id.et_update_mobile);
        update_submit_tv = (TextView) view.findViewById(R.id.update_submit_tv);

        // loadPrefs is called before the fields are read, so the form starts with the stored
        // values.
        Prefs.getInstance().loadPrefs(getActivity());
        et_update_name.setText(Prefs.getInstance().name);
        et_update_email.setText(Prefs.getInstance().emailId);
        et_update_mobile.setText(Prefs.getInstance().mobile_no);

        update_submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = et_update_name.getText().toString().trim();
                email = et_update_email.getText().toString().trim();
                mobile = et_update_mobile.getText().toString().trim();

                // Checks run in order and stop at the first failure, so only one message shows; an
                // email that fails checkEmail blocks the request even when the name is filled.
                if (name.length() == 0) {
                    Toast.makeText(getActivity(), "Please enter your name.", Toast.LENGTH_LONG).show();
                } else if (!Common.getInstance().checkEmail(email)) {
                    Toast.makeText(getActivity(), "Please enter valid email ID. ", Toast.LENGTH_LONG).show();
                } else if (mobile.length() == 0) {
                    Toast.makeText(getActivity(), "Please enter your mobile number.", Toast.LENGTH_LONG).show();
                } else {
                    updateProfile();
                }
            }
        });

        return view;
    }

    /**
     * The isShowing guards keep a repeated call from showing or dismissing the dialog twice.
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

    void updateProfile() {
        showProgressDialog();
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // user_id comes from Prefs as loaded in onCreateView.
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
        // UPDATE_ACCOUNT is passed as the request id and comes back as responseId, which
        // onResponse compares before reading the reply.
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.backend.example/web_services/member/update_profile", nameValuePairs, UpdateUserInfo.this, UPDATE_ACCOUNT, getActivity());
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is hidden before the activity check, so it closes even when the
                // fragment has left its activity.
                hideProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                // A transport or server error shows its message and leaves the form open for
                // another try.
                if (responseObj.isError()) {
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (responseId == UPDATE_ACCOUNT) {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                        // success is compared as text, so "true" in any letter case counts; a
                        // reply without success throws JSONException, which is only printed, and
                        // the screen stays unchanged.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Prefs.getInstance().name = name;
                            Prefs.getInstance().emailId = email;
                            Prefs.getInstance().mobile_no = mobile;
                            // The stored profile changes only after the server accepts the update.
                            Prefs.getInstance().savePrefs(getActivity());

                            Toast.makeText(getActivity(), jsonObject.optString("message", "Profile updated"), Toast.LENGTH_SHORT).show();
                            // finish closes the hosting activity, and this form with it.
                            getActivity().finish();
                        } else {
                            // A rejected update shows the server's error text; a reply lacking
                            // error throws JSONException and shows nothing.
                            Toast.makeText(getActivity(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
