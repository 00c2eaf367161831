/*
 * Collects the delivery address for a package and posts it to the add_a_package service. The
 * address has a street line, a postal code, and a country, state and city picked in a chain. The
 * package and category ids and the dimensions arrive as fragment arguments in onCreate and are
 * forwarded unchanged to the map screen after a successful save. Country, state and city lists are
 * fetched through Common's connectionRequest, and the replies return through onResponse keyed by
 * request id. The tag of each of the three TextViews holds the id that gets sent, so clearing text
 * and tag together resets a choice.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.HomeSubActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.ResponseListener;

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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPackageAddressDetail extends Fragment implements ResponseListener {

    View view;
    EditText input_address,input_postal_code;
    TextView submit_tv,country,state,city;
    TextInputLayout txt_address, txt_postal_code;
    final String TAG = "AddPackageAddressDetail";
    LoadingDialog loadingDialog;
    Handler handler = new Handler();
    /**
     * Read once from the arguments in onCreate and only forwarded: package_id goes into the save
     * request, and all six go to the map screen on success.
     */
    String package_id,category_id,p_weight,p_width,p_height,p_depth;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(getActivity());
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        package_id = getArguments().getString("package_id");
        category_id = getArguments().getString("category_id");
        p_weight = getArguments().getString("p_weight");
        p_width = getArguments().getString("p_width");
        p_height = getArguments().getString("p_height");
        p_depth = getArguments().getString("p_depth");

        Log.v(TAG, "package_id = " + package_id);
        Log.v(TAG, "category_id = " +category_id);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_package_address_detail, container, false);
        // Replaces the dialog made in onCreate, and each lookup click below replaces it again;
        // showProgressDialog and hideProgressDialog act on whichever dialog the field holds at
        // that moment.
        loadingDialog = new LoadingDialog(getActivity());

        txt_address = (TextInputLayout) view.findViewById(R.id.txt_address);
        txt_postal_code = (TextInputLayout) view.findViewById(R.id.txt_postal_code);

        input_address = (EditText) view.findViewById(R.id.input_address);
        input_postal_code = (EditText) view.findViewById(R.id.input_postal_code);
        submit_tv = (TextView) view.findViewById(R.id.submit_tv);

        Prefs.getInstance().loadPrefs(getActivity());

        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent unless every check passes; validateData shows its own message
                // for the first field that fails.
                if(validateData()) {
                    sendPackageAddressReq();
                }
            }
        });

        country=(TextView) view.findViewById(R.id.country);
        state=(TextView) view.findViewById(R.id.state);
        city=(TextView) view.findViewById(R.id.city);

        // Tags start as empty strings rather than null, because validateData and getParams call
        // getTag().toString() on them and the state click treats "" as no country chosen.
        country.setText("");
        country.setTag("");
        state.setText("");
        state.setTag("");
        city.setText("");
        city.setTag("");

        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loadingDialog.show();

                // The COUNTRY id travels with the request and comes back as id in onResponse,
                // which picks the country branch.
                Common.getInstance().connectionRequest.sendGetRequestToServer("https://service.example/web_services/utility/country", AddPackageAddressDetail.this, COUNTRY, getActivity());
            }
        });

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A country counts as chosen only when its tag is non-null and non-empty; that tag
                // is what the server receives as the country parameter.
                if(country.getTag()==null || country.getTag().toString().equals(""))
                {
                    Toast.makeText(getActivity(),"Please First Select Country",Toast.LENGTH_LONG).show();
                }
                else
                {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadingDialog.show();

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("country", country.getTag().toString()));
                    Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/utility/state", params, AddPackageAddressDetail.this, STATE, getActivity());
                }
            }
        });

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state tag chosen earlier is what goes out as the state parameter of the city
                // lookup.
                if(state.getTag()==null)
                {
                    Toast.makeText(getActivity(),"Please First Select State",Toast.LENGTH_LONG).show();
                }
                else
                {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadingDialog.show();


                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("state", state.getTag().toString()));
                    Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/utility/city", params, AddPackageAddressDetail.this, CITY, getActivity());
                }

            }
        });

        return view;
    }

    /**
     * Checks the address, country, state, city and postal code in that order and returns false at
     * the first failure, so only one message shows at a time. Text fields get an error on their
     * TextInputLayout, while selections get an alert from Common. Returns true only when all five
     * pass.
     */
    private boolean validateData() {
        boolean validate = false;
        String address = input_address.getText().toString().trim();

        if (address == null || input_address.getText().toString().trim().length() == 0) {
            txt_address.setError("Please Enter Address");
            input_address.requestFocus();
            return validate;
        } else if (country.getTag().toString().trim().length() <= 0) {
            txt_address.setErrorEnabled(false);
            Common.getInstance().showAlert(getActivity(), "Country not selected...");
            return validate;
        } else {
            // Clearing the error here removes a message left by an earlier failed attempt once the
            // address is filled in.
            txt_address.setError(null);
        }

        if (state.getTag().toString().trim().length() <= 0) {
            Common.getInstance().showAlert(getActivity(), "State not selected...");
            return validate;
        }
        if (city.getTag().toString().trim().length() <= 0) {
            Common.getInstance().showAlert(getActivity(), "City not selected...");
            return validate;
        } if (input_postal_code.getText().toString().length() == 0) {
            txt_postal_code.setError("Please Enter Zip Code");
            return validate;
        } else {
            txt_postal_code.setError(null);
        }

        return true;
    }
    /************* Progress Dialog ******************/
    private void showProgressDialog() {
        // Guarding on isShowing makes repeated show and hide calls harmless.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**************  Package Address Detail Http Connection *****************/

    public void sendPackageAddressReq() {

        // Posts the address as form fields to add_a_package with Volley directly, not through
        // connectionRequest, on a new RequestQueue built for each call.
        showProgressDialog();

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/web_services/member/add_a_package",
                new Response.Listener<String>() {
                    JSONObject json;

                    @Override
                    public void onResponse(String response) {

                        hideProgressDialog();

                        try {
                            // Success means the string value of "success" equals "true" exactly. A
                            // parse failure or missing key lands in the catch and is only printed.
                            json = new JSONObject(response);
                            Log.i(TAG, "sendPackageAddressReq json = " + json);

                            boolean value = json.getString("success").equals("true");

                            if (value == true) {

                                // On success the server's message is shown, and the host activity
                                // opens the map fragment with the values received in the
                                // arguments; the cast requires that activity to be a
                                // HomeSubActivity.
                                Toast.makeText(getActivity(), json.getString("message").toString(), Toast.LENGTH_SHORT).show();

                                ((HomeSubActivity) getActivity())
                                        .openViewWithValue(Common.map_Fragment, package_id, category_id,p_weight,p_width,p_height,p_depth);

                            } else {
                                if(json.has("error")){

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String errorMsg = null;
                // Checks run top to bottom, and Volley's NoConnectionError is a subclass of
                // NetworkError, so it is caught by the first branch; both give the same text. Any
                // other VolleyError type leaves errorMsg null, which the "" + errorMsg
                // concatenation shows as "null".
                if (error instanceof NetworkError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMsg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMsg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMsg = "Connection TimeOut! Please check your internet connection.";
                }

                // The reply can arrive after the fragment has left its activity; getActivity()
                // then returns null and no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "" + errorMsg, Toast.LENGTH_LONG).show();
                }
                hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it sends the request, so the values are read from the
                // views at that moment, after validation. The country, state and city ids come
                // from the TextView tags.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Prefs.getInstance().user_id);
                params.put("package_id", package_id);
                params.put("address", input_address.getText().toString().trim());
                params.put("country_id", country.getTag().toString().trim());
                params.put("state_id", state.getTag().toString().trim());
                params.put("city_id", city.getTag().toString().trim());
                params.put("pincode", input_postal_code.getText().toString().trim());
                params.put("action", "address");

                Log.v(TAG, "sendPackageAddressReq params = " + params);
                return params;
            }
        };
        // Sets the initial timeout argument to 0 and keeps Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /********************** HTTP Response Listener ********************************/

    @Override
    public void onResponse(co.obdevex.runnerz.library.Response response, final int id, Context context) {

        Log.i("jsonObject onResponse ", response.toString() + "  ::  " + String.valueOf(id));
        // The dialog is hidden at once on the calling thread, and again on the error path inside
        // the posted Runnable.
        hideProgressDialog();

        final co.obdevex.runnerz.library.Response responseObj = response;
        // The view changes run through the handler created with the fragment, so they execute on
        // that thread's looper.
        handler.post(new Runnable() {

            public void run() {

                try {
                    // An error reply shows its message but does not return, so the id branches
                    // below still try to parse its data; a JSONException there is swallowed by the
                    // empty catch.
                    if (responseObj.isError()) {
                        hideProgressDialog();
                        Log.i("jsonObject isError 11 ", responseObj.toString());

                        Toast.makeText(getActivity(),
                                responseObj.getErrorMsg(),
                                Toast.LENGTH_SHORT).show();
                    }

                    // A new country list clears the state and city text and tags, so ids picked
                    // under an earlier country are not sent with a new one. Each of the three
                    // lookups also empties Common's shared str_RateCard.
                    if (id == COUNTRY) {
                        JSONObject json = new JSONObject(responseObj.getData());

                        Common.getInstance().httpParsing.parseJson_Country(json, getActivity(), "Select Country",country);
                        state.setText("");
                        state.setTag("");
                        city.setText("");
                        city.setTag("");

                        Common.getInstance().str_RateCard = "";
                    } else if (id == STATE) {
                        JSONObject json = new JSONObject(responseObj.getData());

                        // A new state list likewise clears only the city choice.
                        Common.getInstance().httpParsing.parseJson_State(json, getActivity(), "Select State",state);
                        city.setText("");
                        city.setTag("");

                        Common.getInstance().str_RateCard = "";
                    } else if (id == CITY) {
                        JSONObject json = new JSONObject(responseObj.getData());

                        Common.getInstance().httpParsing.parseJson_City(json, getActivity(), "Select City", city);
                        Common.getInstance().str_RateCard = "";
                    }
                    else if (id == ONLINE_OFFLINE) {
                        JSONObject json = new JSONObject(responseObj.getData());

                        hideProgressDialog();


                    }
                }

                catch (JSONException e) {
                }
            }
        });



    }



}
