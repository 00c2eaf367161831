/*
 * A form for a wallet request: the user enters an amount, picks CREDIT or DEBIT, and submits. The
 * submit handler accepts only text that parses as a positive int. AddAmountToWallet then shows the
 * loader and posts the amount, mode, user_id and action under the ADDTOWALLET id. onResponse hides
 * the loader, then on the handler's thread shows the server message and clears the field when
 * success is true.
 */
package co.obdevex.runnerz.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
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
 * Uses the support-library Fragment and is hosted by a support fragment manager.
 */
public class RequestForWallet extends Fragment implements ResponseListener {

    TextView submit_btn;
    EditText edit_amount;
    View root;

    RadioButton radio_credit,radio_debit;

    LoadingDialog loadingDialog;

    Handler handler = new Handler();

    /**
     * Starts as "CREDIT" to match radio_credit, which onCreateView checks by default.
     */
    String paymentMode = "CREDIT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.requestforwallet, container, false);

        loadingDialog = new LoadingDialog(getActivity());

        edit_amount=(EditText)root.findViewById(R.id.edit_amount);
        radio_credit=(RadioButton)root.findViewById(R.id.radio_credit);
        radio_debit=(RadioButton)root.findViewById(R.id.radio_debit);
        submit_btn=(TextView) root.findViewById(R.id.submit_btn);

        // The checked state and paymentMode must agree, because only paymentMode is sent.
        radio_credit.setChecked(true);

        radio_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are toggled by hand in both listeners, so only one stays checked.
                radio_credit.setChecked(true);
                radio_debit.setChecked(false);

                paymentMode = "CREDIT";
            }
        });

        radio_debit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_credit.setChecked(false);
                radio_debit.setChecked(true);

                paymentMode = "DEBIT";
            }
        });


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: "50" parses to 50 and is sent; "0" or "-5" parse but fail amt > 0 and
                // do nothing; "12.5", "abc" or a value beyond the int range throws and shows the
                // invalid-amount toast.
                String ls_amt = edit_amount.getText().toString();


                if(ls_amt.length() > 0 )
                {
                    try {

                        // Parsing only validates; the raw text, not amt, is what gets sent.
                        int amt = Integer.parseInt(ls_amt);

                        if(amt > 0)
                        {
                            AddAmountToWallet();
                        }

                    } catch(Exception e) {

                        Toast.makeText(getActivity(), "Please Enter Valid Amount", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "Please Enter Amount", Toast.LENGTH_LONG).show();
                }


            }


        });


        return root;

    }

    private void showProgressDialog(){
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }
    private void hideProgressDialog(){
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ",responseObj.toString()+"  ::  "+String.valueOf(responseId));
        // The loader is hidden before posting, so it closes whether or not the reply parses.
        hideProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Errors are only logged; the user sees no message.
                if(responseObj.isError()){
                    Log.i("jsonObject isError",responseObj.toString());
                }else{
                    if(responseId==ADDTOWALLET)
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.getData());
                            Log.i("jsondata", "RideHistoryRecent = " + jsonObject.toString());

                            String success = jsonObject.getString("success");

                            // Any success value other than "true" leaves the form unchanged with
                            // no message.
                            if(success.equalsIgnoreCase("true"))
                            {
                                String msg = jsonObject.getString("message");

                                // The alert is shown through a new Common instance, not the shared
                                // getInstance().
                                Common comm = new Common();
                                comm.showAlert(getActivity(), msg);

                                // The field is cleared only on success, so a failed request keeps
                                // the amount for a retry.
                                edit_amount.setText("");
                            }

                        } catch (JSONException e) {

                        }
                    }

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Called only after the submit handler has validated the amount.
     */
    public void AddAmountToWallet()
    {
        showProgressDialog();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        // The field is read again here, so it must still hold the validated text.
        nameValuePairs.add(new BasicNameValuePair("amount", edit_amount.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("payment_method", paymentMode));
        nameValuePairs.add(new BasicNameValuePair("action", "add_wallet"));

        // The reply is routed back to onResponse with ADDTOWALLET as responseId.
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/add_wallet", nameValuePairs, RequestForWallet.this, ADDTOWALLET, getActivity());
    }
}
