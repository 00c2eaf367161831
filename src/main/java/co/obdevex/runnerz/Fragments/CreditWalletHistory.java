/*
 * Shows the signed-in user's credit wallet entries in a list. On creation it posts a wallet
 * request with type cr and an empty from_date, and picking a date from the calendar icon posts the
 * same request with that date. Both requests carry id 16 and share onResponse, which hides the
 * loading dialog and then, on handler's thread, either shows the error text in place of the list
 * or hands the parsed JSON to the shared parser that fills rv_list. The date label starts as
 * today's date and is replaced by the picked one; getDate and getMonthName format these labels.
 */
package co.obdevex.runnerz.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditWalletHistory extends Fragment implements ResponseListener {

    RecyclerView rv_list;
    View root;
    Handler handler=new Handler();
    LoadingDialog loadingDialog;
    TextView tv_error, datetv;
    ImageView getdate;

    /**
     * Sent as from_date by getWalletHistory2, in year-month-day form with a 1-based month and no
     * zero padding. It is reset to empty each time the picker is opened.
     */
    String datestr;

    /**
     * Today's date, read on every icon click and used only as the picker's initial selection;
     * mMonth stays 0-based, as Calendar returns it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.wallet_history_listview, container,false);

        loadingDialog=new LoadingDialog(getActivity());
        rv_list=(RecyclerView)root.findViewById(R.id.rv_list);
        tv_error=(TextView)root.findViewById(R.id.tv_error);
        datetv=(TextView)root.findViewById(R.id.datetv);
        getdate=(ImageView)root.findViewById(R.id.getdate);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fired before the click listener and the date label are set up, so the first load is the
        // list without a date filter.
        order_Data();

        getdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datestr="";
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are 0-based, hence the +1 for the server
                                // string, while getMonthName takes the raw index. Picking day 5 of
                                // month index 2 sends year-3-5 and labels the view 5-March-year.
                                datestr = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                                datetv.setText(dayOfMonth + "-" + getMonthName(monthOfYear)+ "-" + year);
                                getWalletHistory2();
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // The label shows today in getDate's format until a date is picked.
        datetv.setText("" + getDate());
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
    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString()+"  ::  "+String.valueOf(responseId));
        // Called before switching threads, so this dismiss runs on whichever thread delivered the
        // response, while the view changes below run on handler's thread.
        hideProgressDialog();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The error text and the list replace each other. A good reply hides the error and
                // shows the list again, so a later date pick can recover the view after an earlier
                // failure.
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
                        Log.i("jsondata", "RideHistoryRecent = " + jobject.toString());
                        Common.getInstance().httpParsing.setWalletCreditHistory(jobject,getActivity(),rv_list);
                        Log.i("jsondata", "RideHistoryRecent = " + jobject.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Initial load: from_date is sent as an empty string and type cr, so the reply is not narrowed
     * by date.
     */
    public void order_Data() {
        showProgressDialog();
        final java.util.ArrayList<NameValuePair> nameValuePairs = new java.util.ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("from_date",""));
        nameValuePairs.add(new BasicNameValuePair("type","cr"));
        //type=dr(debit)/cr(credit)
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.service.example/web_services/member/wallet",nameValuePairs, CreditWalletHistory.this, 16, getActivity());
    }

    /**
     * The same request as order_Data except that from_date carries datestr, so it depends on
     * onDateSet having filled datestr first.
     */
    public void getWalletHistory2() {
        showProgressDialog();
        final java.util.ArrayList<NameValuePair> nameValuePairs = new java.util.ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("from_date",datestr));
        nameValuePairs.add(new BasicNameValuePair("type","cr"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.service.example/web_services/member/wallet",nameValuePairs, CreditWalletHistory.this, 16, getActivity());
    }

    /**
     * Formats the current local date as day, two spaces, month name, one space, year. For example,
     * monthDay 7 and month 2 give "7  March " followed by the year. Time's months are 0-based,
     * which is the index getMonthName expects.
     */
    public static String getDate() {
        Time t1 = new Time(Time.getCurrentTimezone());
        t1.setToNow();
        System.out.println(t1.month);
        return "" + t1.monthDay + "  " + getMonthName(t1.month) + " " + t1.year;
    }
    /**
     * Maps a 0-based month index to its English name by first shifting it to 1-based. 0 gives
     * January, 11 gives December, and any value outside 0..11 gives an empty string.
     */
    public static String getMonthName(int i) {

        i = i + 1;

        String month = "";
        switch (i) {
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
            default:
                month = "";
                break;
        }

        return month;
    }

    /**
     * The body is empty, so results delivered to this fragment are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
