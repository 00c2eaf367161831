/*
 * Lets the rider choose between cash and wallet payment and stores the choice in the shared Prefs
 * singleton. Choosing wallet also fetches the wallet balance and shows it in a pop-up.
 * onCreateView wires the radio buttons, the coupons link, back and logout, and resets the stored
 * mode to CASH each time the view is built. A wallet click shows the loader and sends a POST
 * tagged GET_WALLET. The reply reaches onResponse, which posts its view work to the handler and
 * hides the loader once the reply is handled.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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

public class PaymentModeFragment extends Fragment implements ResponseListener {

    LinearLayout header_back,back,logout;
    View view;

    LoadingDialog loadingDialog;

    RelativeLayout coupons_layout,rl_wallet_mode;

    RadioButton radio_case,radio_wallet;


    /**
     * Last mode picked on this screen, either "CASH" or "WALLET"; each radio click copies it into
     * Prefs.paymentmode.
     */
    String paymentMode = "CASH";

    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
     * runnables posted from onResponse can touch views.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_mode_layout, container, false);

        loadingDialog = new LoadingDialog(getActivity());

        rl_wallet_mode = (RelativeLayout)view.findViewById(R.id.rl_wallet_mode);

        radio_case = (RadioButton) view.findViewById(R.id.radio_case);
        radio_wallet = (RadioButton) view.findViewById(R.id.radio_wallet);

        coupons_layout = (RelativeLayout)view.findViewById(R.id.coupons_layout);


        header_back = (LinearLayout) view.findViewById(R.id.header_back);
        back = (LinearLayout) view.findViewById(R.id.back);
        logout = (LinearLayout) view.findViewById(R.id.logout);

        header_back.setVisibility(View.VISIBLE);


        // Cash is the default on every view creation: the radio is checked and Prefs is
        // overwritten with CASH and saved, so a wallet choice from an earlier visit does not carry
        // over.
        radio_case.setChecked(true);

        Prefs.getInstance().paymentmode="CASH";
        Prefs.getInstance().savePrefs2(getActivity());


        radio_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are toggled by hand in both listeners, so only one stays checked.
                radio_case.setChecked(true);
                radio_wallet.setChecked(false);

                paymentMode = "CASH";

                // The mode is written into the Prefs singleton and persisted right away, before
                // any other step.
                Prefs.getInstance().paymentmode=paymentMode;
                Prefs.getInstance().savePrefs2(getActivity());


            }
        });
        radio_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_case.setChecked(false);
                radio_wallet.setChecked(true);

                paymentMode = "WALLET";

                Prefs.getInstance().paymentmode=paymentMode;
                Prefs.getInstance().savePrefs2(getActivity());


                // Selecting wallet also starts a balance lookup; the loader stays up until
                // onResponse hides it.
                showProgressDialog();

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
                // from_date is sent empty and type as "none"; the reply is read only for success,
                // error and balance.available_amount.
                nameValuePairs.add(new BasicNameValuePair("from_date", ""));
                nameValuePairs.add(new BasicNameValuePair("type", "none"));

                // The reply comes back through onResponse with GET_WALLET as responseId, which is
                // how that method tells this request apart.
                Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/wallet", nameValuePairs, PaymentModeFragment.this, GET_WALLET, getActivity());
            }
        });


        coupons_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the coupons screen in R.id.secondcontainer; adding it to the back stack
                // under the class name lets Back return to this screen.
                Fragment fragment =  new OfferAndCoupons_Fr2();
                String tag = fragment.getClass().getName();
                getFragmentManager().beginTransaction().replace(R.id.secondcontainer, fragment, "A").addToBackStack(tag).commit();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back finishes the whole hosting activity rather than popping a fragment.
                getActivity().finish();
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Common.getInstance().createAndShowAlertDialog(getActivity());

            }
        });


        if(Prefs.getInstance().user_country.equals("India"))
        {
            rl_wallet_mode.setVisibility(View.GONE);
        }
        else
        {
            rl_wallet_mode.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        // Only logging runs directly here; all dialog, toast and view work is posted to the
        // handler.
        Log.i("jsonObject onResponse ",responseObj.toString()+"  ::  "+String.valueOf(responseId));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached by the time the reply arrives, and the Toast
                // and Dialog calls below need an activity.
                if (getActivity() == null) return;
                // A failed request stops here after hiding the loader and toasting the error text.
                if(responseObj.isError()){
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ",responseObj.toString());
                    Toast toast = Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if(responseId==GET_WALLET){
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ",jsonObject.toString());

                        // success is compared as text, so both a JSON true and the string "true"
                        // pass.
                        String success = jsonObject.getString("success");

                        if(success.toString().equalsIgnoreCase("true"))
                        {

                            JSONObject object = new JSONObject();

                            // Example: a balance of {"available_amount": "250"} produces the
                            // message "Your total wallet balance : 250".
                            String wallet_amount = jsonObject.getJSONObject("balance").getString("available_amount");

                            String strMessage = "Your total wallet balance : "+wallet_amount;

                            /****************************** Pop Up ******************************************/
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Cancelable, so Back or a tap outside also closes the pop-up.
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.wallet_alert_dialog);
                            // The width fills the screen and the height wraps the message.
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                            TextView txtMessage = (TextView) dialog.findViewById(R.id.message_tv);
                            TextView  textview = (TextView) dialog.findViewById(R.id.ok_tv);

                            txtMessage.setText(strMessage);
                            textview.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    // OK only closes the pop-up; the stored mode stays WALLET.
                                    dialog.cancel();
                                }
                            });

                            dialog.show();
                        }
                        else
                        {
                            // On failure the server's error field is shown; if that key is absent,
                            // the catch below shows the parsing toast instead.
                            String error_msg = jsonObject.getString("error");

                            Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        // Malformed JSON or any missing key lands here, and the loader is hidden
                        // so it does not stay on screen.
                        hideProgressDialog();
                        Toast.makeText(getActivity(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(responseId==ONLINE_OFFLINE){
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();

                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * The isShowing checks mean repeated calls leave a single dialog rather than stacking it.
     */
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
}
