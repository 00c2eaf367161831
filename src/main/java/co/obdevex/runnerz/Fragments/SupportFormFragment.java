/*
 * Collects a support request through five required fields, validates them, and posts them to the
 * server. A tap on rl_intrested runs validateData, which checks every field and marks each failure
 * rather than stopping at the first. Only a fully valid form reaches sendSupportFormDetails, which
 * posts with response id 16. onResponse matches that id to clear the form and show a thank-you
 * dialog, and shows a toast for a server error instead. The loading dialog is shown on send and
 * dismissed when any response arrives.
 */
package co.obdevex.runnerz.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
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

public class SupportFormFragment extends Fragment implements ResponseListener {

    /**
     * Created on the thread building the fragment; response handling is posted through it so the
     * form is changed on that thread.
     */
    Handler handler = new Handler();
    View rootView;
    TextInputLayout txt_title, txt_name, txt_email,txt_comp_name,txt_comment_discuss;
    LoadingDialog loadingDialog;
    EditText input_txt_title, input_txt_name, input_txt_email,input_comp_name,input_comment_discuss;
    RelativeLayout rl_intrested;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.support_form, container, false);
        loadingDialog = new LoadingDialog(getActivity());

        input_txt_title= (EditText) rootView.findViewById(R.id.input_txt_title);
        input_txt_name= (EditText) rootView.findViewById(R.id.input_txt_name);
        input_txt_email= (EditText) rootView.findViewById(R.id.input_txt_email);
        input_comp_name= (EditText) rootView.findViewById(R.id.input_comp_name);
        input_comment_discuss= (EditText) rootView.findViewById(R.id.input_comment_discuss);

        txt_title= (TextInputLayout) rootView.findViewById(R.id.txt_title);
        txt_name= (TextInputLayout) rootView.findViewById(R.id.txt_name);
        txt_email= (TextInputLayout) rootView.findViewById(R.id.txt_email);
        txt_comp_name= (TextInputLayout) rootView.findViewById(R.id.txt_comp_name);
        txt_comment_discuss= (TextInputLayout) rootView.findViewById(R.id.txt_comment_discuss);

        rl_intrested=(RelativeLayout) rootView.findViewById(R.id.rl_intrested);
        rl_intrested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateData must return true, meaning all five fields passed, before anything
                // is sent.
                if(validateData()){
                    sendSupportFormDetails();
                }
            }
        });


        return rootView;
    }

    private void showProgressDialog() {
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }


    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString()+"  ::  "+String.valueOf(responseId));
        hideProgressDialog();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The fragment may be detached by the time the posted task runs; with no activity,
                // nothing is touched.
                if (getActivity() == null) return;
                if (responseObj.isError()) {
                    // Already dismissed above; the isShowing guard makes this second call do
                    // nothing.
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                } else if (responseId == 16) {
                    try {
                        input_txt_title.setText("");
                        input_txt_name.setText("");
                        input_txt_email.setText("");
                        input_comp_name.setText("");
                        input_comment_discuss.setText("");
                        // The form is cleared and thanked before the body is parsed, so a
                        // malformed body still resets the form.
                        showAlertThanks();

                        // The parsed object is discarded; a JSONException only ends in the empty
                        // catch.
                        new JSONObject(responseObj.getData());

                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * Each field is checked in turn and the flag only ever flips to false, so every failure shows
     * its error at once. For example, an empty title and a badly formed email both get errors, the
     * email also raises a toast, and the method returns false.
     */
    private boolean validateData() {
        boolean flag = true;

        if (input_txt_title.getText().toString() == null || input_txt_title.getText().toString().length() == 0) {
            txt_title.setError("Please enter title");
            flag = false;
        } else{
            // Clearing the error on a valid field removes any message left from an earlier
            // attempt.
            txt_title.setErrorEnabled(false);
        }

        if (input_txt_name.getText().toString() == null || input_txt_name.getText().toString().length() == 0) {
            txt_name.setError("Please enter name");
            flag = false;
        } else{
            txt_name.setErrorEnabled(false);
        }

        if (input_txt_email.getText().toString() == null || input_txt_email.getText().toString().length() == 0) {
            txt_email.setError("Please enter email");
            flag = false;
        } else {
            String emailStr = input_txt_email.getText().toString();
            if (emailStr.length() > 0) {
                // Common's checkEmail decides validity; a rejected address gets both a toast and
                // an inline error.
                if (new Common().checkEmail(emailStr)) {
                    txt_email.setErrorEnabled(false);
                } else {
                    Toast.makeText(getActivity(), "Please enter valid email ID. ", Toast.LENGTH_LONG).show();
                    txt_email.setError("Please enter valid email ID");
                    flag = false;
                }
            } else {
                txt_email.setErrorEnabled(false);
            }
        }

        if (input_comp_name.getText().toString() == null || input_comp_name.getText().toString().length() == 0) {
            txt_comp_name.setError("Please enter company");
            flag = false;
        } else{
            txt_comp_name.setErrorEnabled(false);
        }

        if (input_comment_discuss.getText().toString() == null || input_comment_discuss.getText().toString().length() == 0) {
            txt_comment_discuss.setError("Please enter what you discuss");
            flag = false;
        } else{
            txt_comment_discuss.setErrorEnabled(false);
        }

        return flag;
        }



    /**
     * Field text is sent exactly as typed, without trimming.
     */
    public void sendSupportFormDetails() {
        showProgressDialog();
        ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        urlParameters.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        urlParameters.add(new BasicNameValuePair("action", "support"));

        urlParameters.add(new BasicNameValuePair("title", input_txt_title.getText().toString()));
        urlParameters.add(new BasicNameValuePair("name", input_txt_name.getText().toString()));
        urlParameters.add(new BasicNameValuePair("email", input_txt_email.getText().toString()));

        urlParameters.add(new BasicNameValuePair("company_name", input_comp_name.getText().toString()));
        urlParameters.add(new BasicNameValuePair("description", input_comment_discuss.getText().toString()));

        Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/support", urlParameters, this, 16, getActivity());
    }

    public void showAlertThanks() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        FrameLayout view1 = new FrameLayout(getActivity());
        builder.setView(view1);
        AlertDialog dialog = builder.create();
        LayoutInflater inflater1 = dialog.getLayoutInflater();
        // The layout is inflated into view1, the view the created dialog already holds, so the
        // content shows through view1; the builder change comes after create and does not reach
        // this dialog.
        builder.setView(inflater1.inflate(R.layout.alert_thanks_msg, view1));
        dialog.show();
    }

    }
