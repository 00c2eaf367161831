/*
 * Lets a signed-in user change their password. The submit button runs validateData, and only when
 * every check passes are the three typed passwords posted, with the stored user_id, to the
 * change-password web service. The reply comes back through onResponse, which posts its work to
 * handler before touching any dialog, toast or activity. The loading dialog is shown when the
 * request starts and hidden on each reply path, so it spans the round trip. A reply whose success
 * field reads true shows its message and finishes the host activity; otherwise the server's error
 * text is toasted.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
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

public class ChangePassword extends Fragment implements ResponseListener {

    View view;
    LoadingDialog loadingDialog;
    TextInputLayout txt_old_password, txt_new_password,txt_con_password;
    EditText et_old_password,et_new_password,et_con_password;
    TextView submit_tv;
    /**
     * Created together with the fragment, so it posts to the Looper of the thread that constructed
     * this fragment; onResponse runs all of its UI work through it.
     */
    Handler handler = new Handler();



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password_layout, container, false);
        loadingDialog=new LoadingDialog(getActivity());
        txt_old_password = (TextInputLayout)view.findViewById(R.id.txt_old_password);
        txt_new_password = (TextInputLayout)view.findViewById(R.id.txt_new_password);
        txt_con_password = (TextInputLayout)view.findViewById(R.id.txt_con_password);
        et_old_password =(EditText)view.findViewById(R.id.et_old_password);
        et_new_password =(EditText)view.findViewById(R.id.et_new_password);
        et_con_password =(EditText)view.findViewById(R.id.et_con_password);
        submit_tv=(TextView) view.findViewById(R.id.submit_tv);

        // Runs while the view is being built, so it always happens before any submit click can
        // lead updatePasswordRunner to read Prefs.getInstance().user_id.
        Prefs.getInstance().loadPrefs(getActivity());

        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When validation fails nothing is sent; the field errors or the alert set by
                // validateData are the only feedback.
                if(validateData()) {

                    String old_password=et_old_password.getText().toString();
                    String new_password=et_new_password.getText().toString();
                    String con_password=et_con_password.getText().toString();

                    updatePasswordRunner(old_password,new_password,con_password);
                }
            }
        });

        return view;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: empty current, empty new,
     * empty confirm, new differing from confirm, then confirm equal to current. Each step that
     * passes clears its own field error, but fields after the failing one keep any error they
     * showed before. Example: current "a", new "b", confirm "b" returns true; current "a", new
     * "a", confirm "a" clears every field error, shows an alert instead, and returns false.
     */
    private boolean validateData() {

        boolean istrue=false;

        if (et_old_password.getText().toString().length() == 0) {
            txt_old_password.setError("Please Enter Current Password");
        } else {
            txt_old_password.setError(null);
            if (et_new_password.getText().toString().length() == 0) {
                txt_new_password.setError("Please Enter New Password");
            } else{
                txt_new_password.setError(null);
                if(et_con_password.getText().toString().length() == 0){
                    txt_con_password.setError("Please enter Confirm Password");
                }else{
                    txt_con_password.setError(null);
                    if(!et_new_password.getText().toString().equals(et_con_password.getText().toString()))
                    {
                        txt_con_password.setError("New Password not matched");
                    }else {
                        txt_con_password.setError(null);

                        // At this point confirm already equals new, so this compares the new
                        // password with the current one. The result is reported through an alert
                        // dialog rather than a field error.
                        if(et_con_password.getText().toString().equals(et_old_password.getText().toString()))
                        {
                            Common.getInstance().showAlert(getActivity(),"New Password can not matched with Old Password");
                        }
                        else{
                            istrue = true;
                        }
                    }

                }
            }
        }

        return istrue;
    }
    /**
     * Both helpers check isShowing first, so repeated show or dismiss calls do nothing extra and
     * never stack dialogs.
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
     * Posts five form pairs with the stored user_id and the fixed action changepassword. Tagging
     * the request with UPDATE_PASSWORD is how onResponse tells this reply apart from others.
     */
    void updatePasswordRunner(String old_password,String new_password,String con_password) {
        showProgressDialog();
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("old_password", old_password));
        nameValuePairs.add(new BasicNameValuePair("new_password",new_password));
        nameValuePairs.add(new BasicNameValuePair("confirm_password", con_password));
        nameValuePairs.add(new BasicNameValuePair("action", "changepassword"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.service.example/web_services/member/changepassword", nameValuePairs,ChangePassword.this, UPDATE_PASSWORD, getActivity());
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        // The dialog, toast and activity calls below run inside this Runnable on handler's thread
        // rather than on the thread that called onResponse.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This branch does not return, so the parsing below still runs for the same
                // response; the isShowing guard makes a second dismiss harmless.
                if (responseObj.isError()) {
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                try {
                    if (responseId == UPDATE_PASSWORD) {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                        // success is compared as a string ignoring case, so "true" and "TRUE" both
                        // pass. If a key is absent, getString throws, and the catch below ends the
                        // Runnable without any message.
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            Toast.makeText(getActivity(), jsonObject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                            // Finishes the whole host activity, not just this fragment, once the
                            // server confirms the change.
                            getActivity().finish();
                        }
                        else {
                            Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (responseId==ONLINE_OFFLINE) {
                        JSONObject jobject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                    }
                }
                catch(JSONException ignored)
                {

                }
            }
        });
    }
}
