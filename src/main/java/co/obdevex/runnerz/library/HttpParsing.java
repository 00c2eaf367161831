/*
 * Turns JSON replies from the ride service into model lists and puts them on screen. Country,
 * state, city and car-type lists go into one shared Common list and open a searchable picker
 * dialog. Ride, wallet and message histories are bound to a RecyclerView through a new adapter.
 * Two Volley POST requests fill static drop-down lists in Common; the package-type one then opens
 * a Common dialog. Each parse method replaces its list before reading, so the latest call wins,
 * and JSON errors are caught inside the method: the screen keeps its old adapter, or no dialog
 * opens.
 */
package co.obdevex.runnerz.library;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Adapters.Country_State_City_ListAdapter;
import co.obdevex.runnerz.Adapters.DLog_Adapter;
import co.obdevex.runnerz.Adapters.HistoryAdapter;
import co.obdevex.runnerz.Adapters.RideHistoryCompleted_Adapter;
import co.obdevex.runnerz.Adapters.RideHistoryLater_Adapter;
import co.obdevex.runnerz.Adapters.WalletAllHistoryAdapter;
import co.obdevex.runnerz.Adapters.WalletCreditHistoryAdapter;
import co.obdevex.runnerz.Fragments.Fr_Rate_Card;
import co.obdevex.runnerz.Model.Location_C_S_C;
import co.obdevex.runnerz.Model.ModelDropDown;
import co.obdevex.runnerz.Model.Model_DLog;
import co.obdevex.runnerz.Model.Model_RideHistoryRecent;
import co.obdevex.runnerz.Model.WalletHistoryModel;
import co.obdevex.runnerz.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpParsing {

    /**
     * Used only by the verbose log of the package-type request parameters.
     */
    final String TAG = "HttpParsing";
    /**
     * Holds the rows from the latest ride-later or completed-history call. Both methods assign
     * this same field, so it keeps only the last list parsed.
     */
    ArrayList<Model_RideHistoryRecent> arrayList_MyRidehistory;
    ArrayList<Model_RideHistoryRecent> historyArrayList;

    /**
     * One list per wallet view. Each is replaced at the start of its method, so a new call never
     * appends to an earlier result.
     */
    ArrayList<WalletHistoryModel> walletHistoryArrayList;
    ArrayList<WalletHistoryModel> walletCreditHistoryArrayList;
    ArrayList<WalletHistoryModel> walletDebitHistoryArrayList;
    ArrayList<Model_DLog> arrayList_DLog;
    Fr_Rate_Card fr_rate_card;

    /**
     * Reads the "country_res" array into Common's shared country_state_city list as name and id
     * pairs, with an empty third value, then opens the picker on that list. The list is replaced
     * before parsing. A JSONException partway through leaves a partial list and skips the dialog.
     */
    public void parseJson_Country(JSONObject jsonObject, Context mContext, String seach, TextView txt) {
        Common.getInstance().country_state_city = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("country_res");

            for (int i = 0; i < jsonArray.length(); i++) {
                Location_C_S_C mLocation = new Location_C_S_C(jsonArray.getJSONObject(i).getString("country_name"),
                        jsonArray.getJSONObject(i).getString("id"), "");
                Common.getInstance().country_state_city.add(mLocation);
            }

            selectDropDown_Degination2(mContext, txt, "Select Country", "Search Country", Common.getInstance().country_state_city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the country parser, but it reads "state_res" and "state_name". It overwrites
     * the same shared Common list, so any country entries held there are gone after this call.
     */
    public void parseJson_State(JSONObject jsonObject, Context mContext, String seach, TextView txt) {
        Common.getInstance().country_state_city = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("state_res");

            for (int i = 0; i < jsonArray.length(); i++) {
                Location_C_S_C mLocation = new Location_C_S_C(jsonArray.getJSONObject(i).getString("state_name"),
                        jsonArray.getJSONObject(i).getString("id"),"");
                Common.getInstance().country_state_city.add(mLocation);
            }

            selectDropDown_Degination2(mContext, txt, "Select State", "Search State", Common.getInstance().country_state_city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow again, with "city_res" and "city_name", writing into the same shared Common list.
     */
    public void parseJson_City(JSONObject jsonObject, Context mContext, String seach, TextView txt) {
        Common.getInstance().country_state_city = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("city_res");

            for (int i = 0; i < jsonArray.length(); i++) {
                Location_C_S_C mLocation = new Location_C_S_C(jsonArray.getJSONObject(i).getString("city_name"),
                        jsonArray.getJSONObject(i).getString("id"), "");
                Common.getInstance().country_state_city.add(mLocation);
            }

            selectDropDown_Degination2(mContext, txt, "Select City", "Search City", Common.getInstance().country_state_city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the generic "res" array and keeps each car's "seat" value as the third field, which
     * the location parsers leave empty. The picker then shows car names and ids like the location
     * lists.
     */
    public void parseJson_Car_Type(JSONObject jsonObject, Context mContext, String seach, TextView txt) {
        Common.getInstance().country_state_city = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("res");

            for (int i = 0; i < jsonArray.length(); i++) {
                Location_C_S_C mLocation = new Location_C_S_C(jsonArray.getJSONObject(i).getString("name"),
                        jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("seat"));
                Common.getInstance().country_state_city.add(mLocation);
            }

            selectDropDown_Degination2(mContext, txt, "Select Car", "Search Car", Common.getInstance().country_state_city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen, cancelable dialog with a search box and a list. A tap on a row closes
     * the dialog, writes the row's title into txt, and stores the row's id both as txt's tag and
     * in Common's categories_id. So whoever holds the TextView can read the chosen id, while the
     * user sees only the title.
     */
    public void selectDropDown_Degination2(Context mContext, final TextView txt, String header, String hint, ArrayList<Location_C_S_C> arrayList_drop_down_category) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.search_edittext_layout);
        // MATCH_PARENT in both directions makes the dialog fill the window instead of wrapping the
        // list's size.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        EditText editText = (EditText) dialog.findViewById(R.id.edittext);
        final ListView listView = (ListView) dialog.findViewById(R.id.listview);
        ImageView back = (ImageView) dialog.findViewById(R.id.back);
        TextView headertv = (TextView) dialog.findViewById(R.id.headertv);
        headertv.setText(header);
        // The back arrow cancels the dialog, the same as the back key or a touch outside, because
        // the dialog is cancelable.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        final Country_State_City_ListAdapter adapter = new Country_State_City_ListAdapter(mContext, arrayList_drop_down_category, txt);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.cancel();
                // Reads from the adapter's own data rather than the list passed in, so position i
                // indexes whatever the adapter holds at tap time.
                String item = adapter.data.get(i).dsg_title;
                Common.getInstance().categories_id= adapter.data.get(i).dsg_id;
                txt.setText(item);
                Log.e("CITYID", adapter.data.get(i).dsg_id);
                // The tag carries the id next to the visible title. A second pick on the same view
                // overwrites both.
                txt.setTag(adapter.data.get(i).dsg_id);
                if(!Common.getInstance().str_RateCard.equals("")){
                    Fr_Rate_Card rateCard = Common.getInstance().fr_rate_cardd;
                }
            }
        });
        editText.setHint(hint);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                System.out.println("Text [" + cs + "]");
                // Each change sends the whole current text to the adapter's filter, not just the
                // typed character. Typing "pa" after "p" filters on "pa".
                adapter.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Shown only after the adapter and listeners are attached, so the first keystroke or tap
        // is already handled.
        dialog.show();
    }

    /**
     * Builds ride-later rows from "res" and binds them through a new RideHistoryLater_Adapter.
     * This method fills the date slot from "ride_later_date_time" and passes an empty vehicle
     * number, where the completed list uses "order_received_date" and "vehicle_number". A missing
     * key in any row jumps to the empty catch, so no adapter is set and the view keeps its old
     * one.
     */
    public void setRide_historyLaterData(JSONObject jsonObject, Context mContext,
                                   RecyclerView rv_later) {
        try {
            arrayList_MyRidehistory = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);
                // Empty defaults let the row still be built when the address decoding below fails.
                String pickup_location = "", drop_location = "";
                try {
                    // Takes each char as one ISO-8859-1 byte and decodes those bytes as UTF-8.
                    // Text whose UTF-8 bytes came through one char per byte comes out right: "Ã©"
                    // (bytes C3 A9) becomes "é".
                    pickup_location = new String(jsonObject2.getString("pickup_location").getBytes("ISO-8859-1"),"UTF-8");
                    // Removes every '?' from the pickup address. That covers chars that getBytes
                    // could not map to ISO-8859-1 and turned into '?', and also real question
                    // marks. The drop address is not stripped.
                    pickup_location = pickup_location.replaceAll("\\?","");
                    drop_location = new String(jsonObject2.getString("drop_location").getBytes("ISO-8859-1"), "UTF-8");

                } catch (Exception e) {
                    // This inner catch also takes the JSONException from a missing address key.
                    // Such a row keeps empty addresses, or a decoded pickup with an empty drop,
                    // instead of ending the whole list.
                    e.printStackTrace();
                }

                // "profile_pic" is read from the outer response, not from the row. Every row gets
                // the same picture, and a response without it ends parsing at the first row.
                Model_RideHistoryRecent objModelRideHistoryRecent = new Model_RideHistoryRecent(jsonObject2.getString("user_id"),
                        jsonObject2.getString("order_id"), jsonObject2.getString("driver_id"),
                        jsonObject2.getString("driver_name"), jsonObject2.getString("vehicle_type"),
                        pickup_location, drop_location,
                        jsonObject2.getString("ride_later_date_time"),
                        jsonObject2.getString("reached_date_time"),
                        jsonObject2.getString("end_date_time"),
                        jsonObject2.getString("mobile_number"),
                        jsonObject2.getString("driver_total_rating"),
                        jsonObject2.getString("rating"), jsonObject2.getString("coupon_code"),
                        jsonObject2.getString("driver_user_image"), jsonObject.getString("profile_pic"), jsonObject2.getString("total_amount"), jsonObject2.getString("payment_status"), "");

                arrayList_MyRidehistory.add(objModelRideHistoryRecent);
            }
            // Logs the count only after the loop finishes. A mid-list failure skips this log along
            // with the adapter.
            Log.i("chhhhh2222", " " + arrayList_MyRidehistory.size());


            RideHistoryLater_Adapter rhlist_adapter = new RideHistoryLater_Adapter(mContext, arrayList_MyRidehistory);
            // A new adapter is set on every call, so the view shows only this response's rows.
            rv_later.setAdapter(rhlist_adapter);
        } catch (JSONException e) {
        }
    }

    /**
     * Same parsing as the ride-later list, but it takes the date from "order_received_date", also
     * needs "vehicle_number" in every row, and binds through RideHistoryCompleted_Adapter.
     */
    public void setRide_historyCompletedData(JSONObject jsonObject, Context mContext,
                                             RecyclerView Mycompleted_rv) {
        try {
            arrayList_MyRidehistory = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                 Log.i("chhhhh", " " + jsonObject2);
                String pickup_location = "", drop_location = "";
                try {
                    // Same ISO-8859-1 to UTF-8 re-decoding and '?' removal as in the ride-later
                    // parser.
                    pickup_location = new String(jsonObject2.getString("pickup_location").getBytes("ISO-8859-1"),"UTF-8");
                    pickup_location = pickup_location.replaceAll("\\?","");
                    drop_location = new String(jsonObject2.getString("drop_location").getBytes("ISO-8859-1"), "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every field apart from the two addresses is required. A missing one aborts the
                // loop, and rows already added stay in the field but are never shown.
                Model_RideHistoryRecent objModelRideHistoryRecent = new Model_RideHistoryRecent(jsonObject2.getString("user_id"),
                        jsonObject2.getString("order_id"), jsonObject2.getString("driver_id"),
                        jsonObject2.getString("driver_name"), jsonObject2.getString("vehicle_type"),
                        pickup_location, drop_location,
                        jsonObject2.getString("order_received_date"),
                        jsonObject2.getString("reached_date_time"),
                        jsonObject2.getString("end_date_time"),
                        jsonObject2.getString("mobile_number"),
                        jsonObject2.getString("driver_total_rating"),
                        jsonObject2.getString("rating"), jsonObject2.getString("coupon_code"),
                        jsonObject2.getString("driver_user_image"), jsonObject.getString("profile_pic"),
                        jsonObject2.getString("total_amount"),
                        jsonObject2.getString("payment_status"),
                        jsonObject2.getString("vehicle_number"));

                arrayList_MyRidehistory.add(objModelRideHistoryRecent);
            }
            Log.i("chhhhh2222", " " + arrayList_MyRidehistory.size());


            RideHistoryCompleted_Adapter rhlist_adapter = new RideHistoryCompleted_Adapter(mContext, arrayList_MyRidehistory);
            Mycompleted_rv.setAdapter(rhlist_adapter);
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the same fields as the completed history, but keeps them in historyArrayList and shows
     * them through HistoryAdapter. Calling it leaves arrayList_MyRidehistory untouched.
     */
    public void history(JSONObject jsonObject, Context mContext,
                        RecyclerView recycler_history) {
        try {
            historyArrayList = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);
                String pickup_location = "", drop_location = "";
                try {
                    // Same re-decoding as the other history parsers. A row with a missing address
                    // still gets built with empty strings.
                    pickup_location = new String(jsonObject2.getString("pickup_location").getBytes("ISO-8859-1"),"UTF-8");
                    pickup_location = pickup_location.replaceAll("\\?","");
                    drop_location = new String(jsonObject2.getString("drop_location").getBytes("ISO-8859-1"), "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As in the other history parsers, the profile picture comes from the top-level
                // response and is the same for every row.
                Model_RideHistoryRecent objModelRideHistoryRecent = new Model_RideHistoryRecent(jsonObject2.getString("user_id"),
                        jsonObject2.getString("order_id"), jsonObject2.getString("driver_id"),
                        jsonObject2.getString("driver_name"), jsonObject2.getString("vehicle_type"),
                        pickup_location, drop_location,
                        jsonObject2.getString("order_received_date"),
                        jsonObject2.getString("reached_date_time"),
                        jsonObject2.getString("end_date_time"),
                        jsonObject2.getString("mobile_number"),
                        jsonObject2.getString("driver_total_rating"),
                        jsonObject2.getString("rating"), jsonObject2.getString("coupon_code"),
                        jsonObject2.getString("driver_user_image"), jsonObject.getString("profile_pic"), jsonObject2.getString("total_amount"), jsonObject2.getString("payment_status"),  jsonObject2.getString("vehicle_number"));

                historyArrayList.add(objModelRideHistoryRecent);
            }


            HistoryAdapter rhlist_adapter = new HistoryAdapter(mContext, historyArrayList);
            recycler_history.setAdapter(rhlist_adapter);
        } catch (JSONException e) {
        }
    }

    /**
     * Maps each "res" entry to a wallet model of six required strings (id, order id, amount, type,
     * added date, title) and shows all of them through WalletAllHistoryAdapter. A missing key in
     * any row leaves the view on its old adapter.
     */
    public void setWalletHistory(JSONObject jsonObject, Context mContext,
                                 RecyclerView wallet_history_rec) {
        try {
            walletHistoryArrayList = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);

                // The "type" string is stored as received, and this method never filters on it.
                // Every row in "res" is shown.
                WalletHistoryModel objWalletHistoryModel = new WalletHistoryModel(jsonObject2.getString("id"),
                        jsonObject2.getString("order_id"), jsonObject2.getString("amount"), jsonObject2.getString("type"),jsonObject2.getString("added_date"),jsonObject2.getString("transaction_title"));
                walletHistoryArrayList.add(objWalletHistoryModel);
            }
            WalletAllHistoryAdapter walletAdapter = new WalletAllHistoryAdapter(mContext, walletHistoryArrayList);
            wallet_history_rec.setAdapter(walletAdapter);
        } catch (JSONException e) {
        }
    }

    /**
     * Same six-field parse as the full wallet history, with no filtering of its own. The list
     * shows exactly the rows the response holds, through WalletCreditHistoryAdapter.
     */
    public void setWalletCreditHistory(JSONObject jsonObject, Context mContext,
                                       RecyclerView wallet_history_rec) {
        try {
            walletCreditHistoryArrayList = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);

                WalletHistoryModel objWalletHistoryModel = new WalletHistoryModel(jsonObject2.getString("id"),
                        jsonObject2.getString("order_id"), jsonObject2.getString("amount"), jsonObject2.getString("type"),jsonObject2.getString("added_date"),jsonObject2.getString("transaction_title"));
                walletCreditHistoryArrayList.add(objWalletHistoryModel);
            }
            WalletCreditHistoryAdapter walletAdapter = new WalletCreditHistoryAdapter(mContext, walletCreditHistoryArrayList);
            wallet_history_rec.setAdapter(walletAdapter);
        } catch (JSONException e) {
        }
    }

    /**
     * Same parse again into the debit list. It is shown through WalletCreditHistoryAdapter too, so
     * debit and credit rows use one adapter type.
     */
    public void setWalletDebitHistory(JSONObject jsonObject, Context mContext,
                                      RecyclerView wallet_history_rec) {
        try {
            walletDebitHistoryArrayList = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);

                WalletHistoryModel objWalletHistoryModel = new WalletHistoryModel(jsonObject2.getString("id"),
                        jsonObject2.getString("order_id"), jsonObject2.getString("amount"), jsonObject2.getString("type"), jsonObject2.getString("added_date"),jsonObject2.getString("transaction_title"));
                walletDebitHistoryArrayList.add(objWalletHistoryModel);
            }
            WalletCreditHistoryAdapter walletAdapter = new WalletCreditHistoryAdapter(mContext, walletDebitHistoryArrayList);
            wallet_history_rec.setAdapter(walletAdapter);
        } catch (JSONException e) {
        }
    }



    /**
     * Reads the array under "message", where each row also has its own "message" field. Each row
     * needs all nineteen string keys, and a missing one stops the list before the adapter is set.
     */
    public void setDLogData(JSONObject jsonObject, Context mContext,
                            RecyclerView dLog_rv) {
        try {
            arrayList_DLog = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("message");

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);

                Model_DLog objModelDLog = new Model_DLog(
                        jsonObject2.getString("id"),
                        jsonObject2.getString("message_type"),
                        jsonObject2.getString("user_id"),
                        jsonObject2.getString("sender_id"),
                        jsonObject2.getString("ticket_id"),
                        jsonObject2.getString("subject"),
                        jsonObject2.getString("name"),
                        jsonObject2.getString("company_name"),
                        jsonObject2.getString("email"),
                        jsonObject2.getString("phone_number"),
                        jsonObject2.getString("mobile_number"),
                        jsonObject2.getString("country"),
                        jsonObject2.getString("message"),
                        jsonObject2.getString("status"),
                        jsonObject2.getString("created_at"),
                        jsonObject2.getString("closed_issue"),
                        jsonObject2.getString("message_id"),
                        jsonObject2.getString("type"),
                        jsonObject2.getString("message_status"));
                arrayList_DLog.add(objModelDLog);
            }
            // Reached only when every row parsed, so a logged size always equals the number of
            // rows shown.
            Log.i("chhhhh2222", " " + arrayList_DLog.size());


            DLog_Adapter dLogAdapter = new DLog_Adapter(mContext, arrayList_DLog);
            dLog_rv.setAdapter(dLogAdapter);
        } catch (JSONException e) {
        }
    }

    /**
     * Posts to the category endpoint with an empty parameter map and, on success, rebuilds
     * Common's static category list through getAllCategory. It opens no dialog or picker; the list
     * is only stored.
     */
    public void reqDropDownCategory(final Activity mContext, final EditText tv_categor, final String day) {
        RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rides.example/web_services/utility/package_categoreis",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Android's org.json getString turns a non-string value into text, so
                            // a boolean true passes this check as well as the string "true".
                            if (jsonObject.getString("success").equals("true")) {
                            } else {
                                // A failed success flag returns with no toast, and the old
                                // category list stays in place.
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // The same response is parsed a second time to hand a fresh object to
                            // the list builder. Its exception is caught and ignored.
                            JSONObject jsonObject = new JSONObject(response);
                            getAllCategory(jsonObject, tv_categor);

                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Picks a toast text from the VolleyError subclass, testing the branches
                        // top to bottom. When no branch matches, message stays null.
                        String message = null;
                        if (volleyError instanceof NetworkError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (volleyError instanceof ServerError) {
                            message = "The server could not be found. Please try again after some time!!";
                        } else if (volleyError instanceof AuthFailureError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (volleyError instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else if (volleyError instanceof NoConnectionError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (volleyError instanceof TimeoutError) {
                            message = "Connection TimeOut! Please check your internet connection.";
                        }
                        // Java string concatenation turns a null message into the text "null" in
                        // the toast.
                        Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();

                // The category request sends no form fields.
                return params;
            }
        };
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new RequestQueue is created on each call rather than shared between requests.
        queue.add(stringRequest);

    }
    /**
     * Rebuilds Common's static category list. Entry 0 is a "PLEASE SELECT" placeholder flagged
     * true, and each server category follows flagged false. With 3 categories the list holds 4
     * items, and real ones start at index 1.
     */
    public void getAllCategory(JSONObject jsonObject, TextView tv_categor) {
        try {
            // The old list is replaced before parsing. A JSONException leaves just the placeholder
            // and any rows read so far.
            Common.arrayList_drop_down_category = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            ModelDropDown objModelDropDown = new ModelDropDown("", "PLEASE SELECT", "", "", true);
            Common.arrayList_drop_down_category.add(objModelDropDown);

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);

                 objModelDropDown = new ModelDropDown(jsonObject2.getString("category_id"), jsonObject2.getString("category_name"), "", "", false);

                Common.arrayList_drop_down_category.add(objModelDropDown);
            }

        } catch (JSONException e) {
        }
    }
    /**
     * Posts the chosen category_id to the package-type endpoint. On success it rebuilds Common's
     * package-type list and opens its drop-down dialog on the given EditText.
     */
    public void reqDropDownPackageType(final Activity mContext, final EditText tv_categor, final String category_id) {
        RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rides.example/web_services/utility/package_types",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("true")) {
                            } else {
                                // Shows the server's "error" text. If that key is missing,
                                // getString throws into the catch below, which returns without
                                // clearing the list.
                                Toast.makeText(mContext, "" + jsonObject.getString("error").toString(), Toast.LENGTH_LONG).show();
                                // A null list here marks a failed fetch, so readers of
                                // arrayList_drop_down_PackageType must handle null as well as an
                                // empty list.
                                Common.arrayList_drop_down_PackageType = null;
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Second parse of the same reply. The builder both fills the list and
                            // opens the dialog, so nothing after this call has to run.
                            getAllPckageType(mContext, jsonObject, tv_categor);

                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Same error-to-message mapping as the category request. The toast again
                        // shows "null" when no branch matches.
                        String message = null;
                        if (volleyError instanceof NetworkError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (volleyError instanceof ServerError) {
                            message = "The server could not be found. Please try again after some time!!";
                        } else if (volleyError instanceof AuthFailureError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (volleyError instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else if (volleyError instanceof NoConnectionError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (volleyError instanceof TimeoutError) {
                            message = "Connection TimeOut! Please check your internet connection.";
                        }
                        Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();

                // The only form field sent. It pairs with the category ids that getAllCategory
                // stores.
                params.put("category_id", category_id);
                Log.v(TAG, "reqDropDownSpeciality params = " + params);
                return params;
            }
        };
        // Same zero initial timeout and default retry settings as the category request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }
    /**
     * Rebuilds Common's static package-type list with the same placeholder at index 0, using
     * "package_type_id" and "title" for each server row, then opens the Common dialog headed
     * "SELECT TYPE".
     */
    public void getAllPckageType(Activity mContext, JSONObject jsonObject, EditText tv_categor) {
        try {
            // Replacing the list first means a parse failure leaves a partial list and no dialog,
            // because the exception skips the show call.
            Common.arrayList_drop_down_PackageType = new ArrayList<>();
            JSONArray res = jsonObject.getJSONArray("res");

            ModelDropDown objModelDropDown = new ModelDropDown("", "PLEASE SELECT", "", "", true);
            Common.arrayList_drop_down_PackageType.add(objModelDropDown);

            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject2 = res.getJSONObject(i);
                Log.i("chhhhh", " " + jsonObject2);

                objModelDropDown = new ModelDropDown(jsonObject2.getString("package_type_id"), jsonObject2.getString("title"), "", "", false);

                Common.arrayList_drop_down_PackageType.add(objModelDropDown);
            }

            // Runs only after the whole list is built, so the dialog opens with every parsed
            // package type.
            Common.getInstance().showDropDownAlertPackageType(mContext, tv_categor, "SELECT TYPE");
        } catch (JSONException e) {
        }
    }
}
