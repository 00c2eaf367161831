/*
 * Shows the user's wallet transactions in a RecyclerView, loading them when the view is created
 * and again each time a date is picked. Both loads post user_id, from_date and type to the wallet
 * service with request id 16. onResponse then either shows the error text in place of the list, or
 * hands the reply to Common's httpParsing.setWalletHistory and the available balance to
 * WalletHistoryFragment. datestr links the date picker to the requests: onDateSet fills it just
 * before getWalletHistory2 sends it.
 */
package co.obdevex.runnerz.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AllWalletHistory extends Fragment implements ResponseListener {
    View root;

    LoadingDialog loadingDialog;
    RecyclerView rv_list;
    TextView tv_error;
    Handler handler = new Handler();
    /**
     * Sent as from_date in year-month-day form without zero padding. The first load in
     * onCreateView runs before it is ever assigned, so that request carries null.
     */
    String datestr;
    TextView datetv;
    ImageView getdate;
    private int mYear, mMonth, mDay;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.wallet_history_listview, container, false);

        loadingDialog = new LoadingDialog(getActivity());
        rv_list =(RecyclerView) root.findViewById(R.id.rv_list);

        tv_error = (TextView) root.findViewById(R.id.tv_error);
        datetv = (TextView) root.findViewById(R.id.datetv);
        getdate = (ImageView) root.findViewById(R.id.getdate);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        getWalletHistory();

        getdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datestr = "";
                // The picker opens on today's date, read from a fresh Calendar each time the icon
                // is tapped.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR); // current year
                mMonth = c.get(Calendar.MONTH); // current month
                mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // set day of month , month and year value in the edit text
                        datestr = year+ "-"+(monthOfYear+1)+"-"+dayOfMonth;
                        // monthOfYear is zero-based, so the fourth month arrives as 3. datestr
                        // gets 4, while the label uses getMonthName(3), giving day, "April" and
                        // year joined by hyphens.
                        datetv.setText(dayOfMonth +"-"+getMonthName(monthOfYear)+"-"+year );
                        // Reloads with the new datestr, using a fresh titleless dialog.
                        getWalletHistory2();
                    }
                }, mYear, mMonth, mDay);
                dpd.show();
            }
        });
        datetv.setText(""+getDate());
        return root;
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

    /**
     * Receives the wallet reply: the dialog is dismissed immediately, and the view updates are
     * posted to the handler created with the fragment.
     */
    @Override
    public void onResponse(Response response, final int id, Context context) {
        Log.i("jsonObject onResponse ", response.toString() + "  ::  " + String.valueOf(id));
       hideProgressDialog();
        final Response responseObj = response;

        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any error reply replaces the list with the error text, whatever the id.
                    if (responseObj.isError()) {
                        tv_error.setVisibility(View.VISIBLE);
                        rv_list.setVisibility(View.GONE);
                        tv_error.setText(responseObj.getErrorMsg());
                        Log.i("jsonObject isError", responseObj.toString());
                    }
                    else if (id == 16) {
                        tv_error.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);
                        JSONObject json = new JSONObject(responseObj.getData());

                        Log.i("jsondata", "RideHistoryRecent = " + json.toString());

                        String success =json.getString("success").toString();
                        // Only a success value of "true", in any letter case, updates the balance;
                        // the list is filled from the reply either way.
                        if(success.equalsIgnoreCase("true"))
                        {
                            // A missing balance object or field throws JSONException, which skips
                            // setWalletHistory and is ignored by the empty catch.
                            JSONObject balance =  json.getJSONObject("balance");
                            String availableamt = balance.getString("available_amount");
                            // setDataBalance is static, so the balance reaches
                            // WalletHistoryFragment without a reference to that fragment.
                            WalletHistoryFragment.setDataBalance(availableamt);
                            String totalamt = balance.getString("total_amount");
                            String usedamt = balance.getString("used_amount");
                        }

                        Common.getInstance().httpParsing.setWalletHistory(json,getActivity(),rv_list);

                        Log.i("jsondata", "RideHistoryRecent = " + json.toString());


                    }
                } catch (JSONException e) {

                }

            }
        });
    }

    /**
     * Uses the dialog made in onCreateView and shows it only if it is not already showing.
     */
    public void getWalletHistory() {
        showProgressDialog();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        params.add(new BasicNameValuePair("from_date", datestr));
        params.add(new BasicNameValuePair("type", "none"));
        Log.i("AllWalletHistory", "getWalletHistory url = https://service.example/web_services/member/wallet" + params);

        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/member/wallet", params, this, 16, getActivity());

    }
    /**
     * Unlike getWalletHistory, this builds and shows a new dialog each time, without a title and
     * with a transparent background; the request itself is identical.
     */
    public void getWalletHistory2() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        params.add(new BasicNameValuePair("from_date", datestr));
        params.add(new BasicNameValuePair("type", "none"));
        Log.i("AllWalletHistory", "getWalletHistory2 url = https://service.example/web_services/member/wallet" + params);

        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/member/wallet", params, this, 16, getActivity());
    }
    /**
     * Builds the initial label from the current time in the device's zone: day, two spaces, month
     * name, a space, then the year. This differs from the hyphenated label set after picking.
     */
    public static String getDate() {
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        System.out.println(today.month);
        return today.monthDay +"  "+ getMonthName(today.month)+ " "+ today.year;
    }

    public static String getMonthName(int month) {
        // The switch is on month+1, so the zero-based month from Time or DatePicker maps to cases
        // 1 to 12.
        switch (month+1) {

            // If month is equal to 0 return
            // "January".
            case 1: return "January";

            // If month is equal to 1 return
            // "February".
            case 2: return "February";

            // If month is equal to 2 return "March".
            case 3: return "March";

            // If month is equal to 3 return "April".
            case 4: return "April";

            // If month is equal to 4 return "May".
            case 5: return "May";

            // If month is equal to 5 return "June".
            case 6: return "June";

            // If month is equal to 6 return "July".
            case 7: return "July";

            // If month is equal to 7 return
            // "August".
            case 8: return "August";

            // If month is equal to 8 return
            // "September".
            case 9: return "September";

            // If month is equal to 9 return
            // "October".
            case 10: return "October";

            // If month is equal to 10 return
            // "November".
            case 11: return "November";

            // If month is equal to 11 return
            // "December".
            case 12: return "December";

            // Anything outside 0 to 11 gives an empty string.
            default: return "";
        }
    }
}
