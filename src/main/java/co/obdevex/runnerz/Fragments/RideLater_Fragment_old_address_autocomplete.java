/*
 * Lets the user book a ride for a later date and time: pick pickup and drop-off places, a date, a
 * time, a vehicle type and who the ride is for, then confirm and send the booking. Places come
 * back from the Places autocomplete screen through onActivityResult and are stored in the shared
 * Prefs instance, which every request reads its coordinates, user id and payment mode from. The
 * date and time pickers are static nested dialog fragments, so they write their results into
 * static fields of this class. Three server requests (vehicle types, fare estimate and booking)
 * all reply to onResponse, which tells them apart by request id. A successful estimate is kept in
 * totalfare and shown again in the confirmation dialog that comes before the booking request.
 */
package co.obdevex.runnerz.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_VehicleType;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//implmenting Connection Request

public class RideLater_Fragment_old_address_autocomplete extends Fragment implements ResponseListener {
    View view, rideNowView, rideLaterView;
    RelativeLayout rl_submit, payment_mode, meIcon, goodsIcon, ridetypeLayout;
    ImageView payment_icon, melogo, goodslogo;
    Fragment fragment;
    TextView just_go_omar_btn, just_go_omar, source_address, desti_address, fare_tv1, fare_tv2;
    LinearLayout ll_ride_later_date, ll_ride_later_time;

    ListView car_type_listview;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares them to decide
     * whether the returned place fills the pickup or the drop-off address.
     */
    private static final int REQUEST_CODE_ADDRESS_SOURCE_PLACE = 1;
    private static final int REQUEST_CODE_ADDRESS_DESTINATION_PLACE = 2;
    DialogFragment dialogfragment;
    AlertDialog alertDialog;

    /**
     * Static so the static nested picker fragments can write the chosen date and time straight
     * into these labels; they always point at the views from the most recent onCreateView.
     */
    static TextView ride_later_date, ride_later_time;
    /**
     * Picked date as year-month-day without zero padding, used as the date part of ride_time in
     * the booking; stays empty until a date that is not in the past is picked, e.g. 5 March 2025
     * gives "2025-3-5".
     */
    static String RideLaterDate = "";

    /**
     * Vehicle types from the latest VEHICLE_TYPE reply; getVechileTypeDetails replaces the whole
     * list, and the selection dialog and its per-item selected flags read from it.
     */
    private ArrayList<Model_VehicleType> arrayList_Vehicle = new ArrayList<>();
    /**
     * rideMode is "0" when the user taps the "me" icon and "1" for the goods icon; vehicleids
     * holds the id of the chosen vehicle type and starts as the first type the server returns.
     */
    String rideMode, vehicleids;

    TextView ridenowTv;
    TextView ridelaterTv;
    TextView payment_mode_tv;
    static TextView tv_vehicle_type;

    LoadingDialog loadingDialog;

    final String TAG = "RideLater_Fragment";

    /**
     * Inflates the ride-later layout, binds its views, fills the pickup label from saved prefs,
     * switches resources to English, starts the vehicle-type request and attaches every click
     * handler.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ride_later, container, false);
        loadingDialog = new LoadingDialog(getActivity());


        ridenowTv = (TextView) view.findViewById(R.id.ridenowTv);
        ridelaterTv = (TextView) view.findViewById(R.id.ridelaterTv);
        rideNowView = view.findViewById(R.id.rideNowView);
        rideLaterView = view.findViewById(R.id.rideLaterView);
        source_address = (TextView) view.findViewById(R.id.source_address);
        desti_address = (TextView) view.findViewById(R.id.desti_address);
        fare_tv1 = (TextView) view.findViewById(R.id.fare_tv1);
        fare_tv2 = (TextView) view.findViewById(R.id.fare_tv2);
        payment_mode_tv = (TextView) view.findViewById(R.id.payment_mode_tv);
        ll_ride_later_date = (LinearLayout) view.findViewById(R.id.ll_ride_later_date);
        ride_later_date = (TextView) view.findViewById(R.id.ride_later_date);
        ll_ride_later_time = (LinearLayout) view.findViewById(R.id.ll_ride_later_time);
        ride_later_time = (TextView) view.findViewById(R.id.ride_later_time);
        tv_vehicle_type = (TextView) view.findViewById(R.id.tv_vehicle_type);
        just_go_omar = (TextView) view.findViewById(R.id.just_go_omar);
        just_go_omar_btn = (TextView) view.findViewById(R.id.just_go_omar_btn);
        rl_submit = (RelativeLayout) view.findViewById(R.id.rl_submit);

        ridetypeLayout = (RelativeLayout) view.findViewById(R.id.ridetypeLayout);
        payment_mode = (RelativeLayout) view.findViewById(R.id.payment_mode);
        meIcon = (RelativeLayout) view.findViewById(R.id.meIcon);
        goodsIcon = (RelativeLayout) view.findViewById(R.id.goodsIcon);
        melogo = (ImageView) view.findViewById(R.id.melogo);
        goodslogo = (ImageView) view.findViewById(R.id.goodslogo);
        payment_icon = (ImageView) view.findViewById(R.id.payment_icon);

        // Loads the saved values into the shared Prefs instance before any of its fields are read,
        // so the pickup label starts with the last saved source address.
        Prefs.getInstance().loadPrefs(getActivity());
        source_address.setText(Prefs.getInstance().sourceAddress);


        //change_language
        Locale locale = new Locale("en");
        // Sets the locale on the shared Resources configuration, so this affects every later
        // resource lookup that uses these resources, not only this fragment.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        // Runs on every view creation; the reply is handled in onResponse under VEHICLE_TYPE,
        // which also picks the default vehicle.
        reqVehicleType_data();

        ridenowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ride-now tab replaces this fragment in container with the map screen and
                // swaps which tab underline is highlighted.
                fragment = new Map_Fragment_with_Back();
                String tag = fragment.getClass().getName();

                if (fragment != null) {

                    rideLaterView.setBackgroundResource(R.color.app_color);
                    rideNowView.setBackgroundResource(R.color.grey);

                    getFragmentManager().beginTransaction().replace(R.id.container, fragment, "A").commit();

                }
            }
        });

        source_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Opens the full-screen place search; the chosen place comes back to
                    // onActivityResult with the source code. If Play services is missing or needs
                    // repair, the exception is caught and nothing happens.
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(getActivity());
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS_SOURCE_PLACE);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }

            }
        });
        desti_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same flow as the pickup field but with the destination code, which also
                    // triggers a fare estimate once the place is stored.
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(getActivity());
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS_DESTINATION_PLACE);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
            }
        });

        ll_ride_later_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date dialog writes its result through the static ride_later_date and
                // RideLaterDate, so no callback to this fragment is needed.
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");


            }
        });

        ll_ride_later_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time dialog writes its result straight into the static ride_later_time
                // label.
                dialogfragment = new TimePickerTheme4class();
                dialogfragment.show(getFragmentManager(),
                        "Time Picker with Theme 1");
            }
        });

        tv_vehicle_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadioButtonDialog();
            }
        });

        payment_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment mode is chosen on a screen the host activity opens; when this fragment
                // resumes, onResume shows the stored choice.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.openSubActivity(Common.fr_paymentMode);

            }
        });

        just_go_omar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An unpicked date or time is recognised by its label still holding the
                // placeholder text "Pickup Date" or "Pickup Time". The checks run in order, so
                // only the first missing value is reported.
                if (ride_later_date.getText().toString().equals("Pickup Date")) {
                    Toast.makeText(getActivity(), "Please select Pickup date...", Toast.LENGTH_LONG).show();
                } else if (ride_later_time.getText().toString().equals("Pickup Time")) {
                    Toast.makeText(getActivity(), "Please select Pickup time...", Toast.LENGTH_LONG).show();
                } else if (source_address.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please select source address...", Toast.LENGTH_LONG).show();
                } else if (desti_address.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please select destination address...", Toast.LENGTH_LONG).show();
                } else {
                    // Only when all four values are present is the submit button hidden and the
                    // ride-for choice shown, and that choice opens the confirmation dialog.
                    just_go_omar_btn.setVisibility(View.GONE);
                    ridetypeLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        meIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon stores its ride-for value, swaps both icons' backgrounds and images so
                // only the tapped one looks selected, then opens the confirmation dialog straight
                // away.
                rideMode = "0";
                meIcon.setBackgroundResource(R.drawable.ride_for_hover);
                melogo.setImageResource(R.drawable.me_whiteicon);
                goodsIcon.setBackgroundResource(R.drawable.ride_for);
                goodslogo.setImageResource(R.drawable.good_greyicon);
                showAlertScheduleRide();
            }
        });

        goodsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideMode = "1";
                meIcon.setBackgroundResource(R.drawable.ride_for);
                melogo.setImageResource(R.drawable.me_greyicon);
                goodsIcon.setBackgroundResource(R.drawable.ride_for_hover);
                goodslogo.setImageResource(R.drawable.good_whiteicon);
                showAlertScheduleRide();
            }
        });


        return view;
    }

    /**
     * Chooses the payment icon and label from the stored mode: "CASH" in any case or an empty
     * value shows cash, and any other value shows wallet.
     */
    void setPaymentMode() {
        if (Prefs.getInstance().paymentmode.equalsIgnoreCase("CASH") || Prefs.getInstance().paymentmode.equalsIgnoreCase("")) {
            payment_icon.setImageResource(R.drawable.cash_pay);
            payment_mode_tv.setText("CASH");
        } else {
            payment_icon.setImageResource(R.drawable.mywallet_pay);
            payment_mode_tv.setText("WALLET");
        }
    }

    /**
     * Shows a title-less dialog listing arrayList_Vehicle with radio buttons; tapping a row
     * selects that vehicle, may request a new fare and closes the dialog.
     */
    private void showRadioButtonDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_vehicle_type);


        car_type_listview = (ListView) dialog.findViewById(R.id.car_type_listview);
        SetDataToList();

        car_type_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked name goes to the vehicle label and its id to vehicleids, which later
                // fare and booking requests send.
                just_go_omar.setText(arrayList_Vehicle.get(i).getName());
                vehicleids = arrayList_Vehicle.get(i).getId();
                // A fare is only requested when both pickup and drop-off coordinates are stored in
                // Prefs; otherwise the fare text shown before stays as it is.
                if (!Prefs.getInstance().destinationLat.equalsIgnoreCase("") && !Prefs.getInstance().destinationLng.equalsIgnoreCase("")
                        && !Prefs.getInstance().sourceLat.equalsIgnoreCase("") && !Prefs.getInstance().sourceLng.equalsIgnoreCase(""))
                    getFareEstimate(vehicleids);

                // Leaves exactly the tapped item flagged as selected, so the radio buttons match
                // the choice the next time the dialog is built.
                for (int j = 0; j < arrayList_Vehicle.size(); j++) {
                    if (j == i)
                        arrayList_Vehicle.get(j).setSelectted(true);
                    else
                        arrayList_Vehicle.get(j).setSelectted(false);
                }

                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The guards make showing and hiding safe to call more than once; onResponse hides the dialog
     * several times for a single reply.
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
     * Posts the booking with both ends and the pickup and drop-off text from Prefs, the chosen
     * vehicle, payment mode and ride-for value. ride_time joins RideLaterDate and the time label
     * with a space, e.g. "2025-3-5" and "21:5" give "2025-3-5 21:5". The reply returns as
     * RIDE_LATER_BOOK.
     */
    void sendRideLater() {
        showProgressDialog();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("latitude", Prefs.getInstance().sourceLat));
        nameValuePairs.add(new BasicNameValuePair("longitude", Prefs.getInstance().sourceLng));
        nameValuePairs.add(new BasicNameValuePair("pickup_location", Prefs.getInstance().sourceAddress));
        nameValuePairs.add(new BasicNameValuePair("drop_location", Prefs.getInstance().destinationAddress));
        nameValuePairs.add(new BasicNameValuePair("dlatitude", Prefs.getInstance().destinationLat));
        nameValuePairs.add(new BasicNameValuePair("dlongitude", Prefs.getInstance().destinationLng));
        nameValuePairs.add(new BasicNameValuePair("vehicle_id", vehicleids));
        nameValuePairs.add(new BasicNameValuePair("payment_method", Prefs.getInstance().paymentmode));
        // The seat count is always sent as one.
        nameValuePairs.add(new BasicNameValuePair("seat", "1"));
        nameValuePairs.add(new BasicNameValuePair("ride_for", rideMode));
        nameValuePairs.add(new BasicNameValuePair("ride_time", RideLaterDate + " " + ride_later_time.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("action", "request_ride_later"));

        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/member/request_ride_later", nameValuePairs, this, RIDE_LATER_BOOK, getActivity());
    }

    /**
     * Asks for a fare for the route stored in Prefs and the given vehicle id. No progress dialog
     * is shown; the reply returns as ESTIMATED_FARE.
     */
    void getFareEstimate(String vehicleId) {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("latitude", Prefs.getInstance().sourceLat));
        nameValuePairs.add(new BasicNameValuePair("longitude", Prefs.getInstance().sourceLng));
        nameValuePairs.add(new BasicNameValuePair("dlatitude", Prefs.getInstance().destinationLat));
        nameValuePairs.add(new BasicNameValuePair("dlongitude", Prefs.getInstance().destinationLng));
        nameValuePairs.add(new BasicNameValuePair("vehicle_id", vehicleId));


        Log.i("CHECK", nameValuePairs.toString());

        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/member/estimate_fare", nameValuePairs, this, ESTIMATED_FARE, getActivity());

    }

    /**
     * Total price from the latest successful estimate, kept as text; while it is empty the
     * confirmation dialog shows a dash in place of the fare.
     */
    String totalfare = "";
    /**
     * Bound to the looper of the thread that creates the fragment; replies are posted to it so
     * that view changes run on that thread.
     */
    Handler handler = new Handler();

    /**
     * One callback serves all three requests, told apart by responseId. An error reply shows its
     * message as a toast and then still goes on to the branch for its id.
     */
    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        hideProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (responseObj.isError()) {
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }

                if (responseId == VEHICLE_TYPE) {
                    try {
                        // If the vehicle data does not parse as JSON, the exception is caught and
                        // the list that was already loaded is kept.
                        JSONObject jsondata = new JSONObject(responseObj.getData());
                        Log.i("jsondata", jsondata.toString());
                        getVechileTypeDetails(jsondata);

                        Log.i("jsondata", jsondata.toString());
                    } catch (JSONException e) {
                    }

                } else if (responseId == RIDE_LATER_BOOK) {
                    try {
                        JSONObject jsondata = new JSONObject(responseObj.getData());
                        Log.i("jsondata", jsondata.toString());
                        // Only a success value of "true", in any case, shows the server message
                        // and sends the host to the ride-request screen. selectFrag receives a
                        // throwaway View whose tag names that screen.
                        if (jsondata.getString("success").toString().equalsIgnoreCase("true")) {

                            new Common().showAlert(getActivity(), jsondata.getString("message"));

                            View view = new View(getActivity());
                            view.setTag(Common.fr_ride_req);
                            ((HomeActivity) getActivity()).selectFrag(view);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (responseId == ESTIMATED_FARE) {
                    try {
                        JSONObject object = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ", object.toString());
                        String est_time = "";

                        // On success the total price replaces the placeholder fare_tv1 with
                        // fare_tv2, prefixed by the currency; an empty total leaves both labels
                        // unchanged. On failure the error field is shown as a toast.
                        if (object.getString("success").toString().equalsIgnoreCase("true")) {
                            est_time = object.getJSONObject("res").getString("estimate_time");
                            totalfare = object.getJSONObject("res").getString("total_price");

                            if (!totalfare.equalsIgnoreCase("")) {
                                fare_tv1.setVisibility(View.GONE);
                                fare_tv2.setVisibility(View.VISIBLE);
                                fare_tv2.setText(Prefs.getInstance().currency + " " + totalfare);
                            }

                        } else {
                            Toast.makeText(getActivity(), object.getString("error").toString(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // If the reply cannot be read, the placeholder fare text is shown again in
                        // place of a price.
                        fare_tv1.setVisibility(View.VISIBLE);
                        fare_tv2.setVisibility(View.GONE);
                        e.printStackTrace();
                    }


                }
            }
        });
    }


    /**
     * Sends no parameters; the list returns in onResponse under VEHICLE_TYPE.
     */
    public void reqVehicleType_data() {

        showProgressDialog();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/utility/vehicle_types", nameValuePairs, this, VEHICLE_TYPE, getActivity());
    }


    /**
     * Rebuilds arrayList_Vehicle from the "res" array, marks only the first entry as selected and
     * makes it the default vehicle. E.g. three entries get the flags true, false, false, and
     * vehicleids becomes the first entry's id.
     */
    public void getVechileTypeDetails(JSONObject jsondata) {
        try {
            arrayList_Vehicle = new ArrayList<Model_VehicleType>();

            JSONArray jsonArray_VehicleData = jsondata.getJSONArray("res");

            for (int i = 0; i < jsonArray_VehicleData.length(); i++) {
                JSONObject jsonObject_cabdata = jsonArray_VehicleData.getJSONObject(i);

                Model_VehicleType model_vehicleType;

                // Every field is read with getString, so a missing key throws and ends the loop;
                // entries added before that stay in the new list and the default vehicle is not
                // set.
                if (i == 0)
                    model_vehicleType = new Model_VehicleType(jsonObject_cabdata.getString("id"), jsonObject_cabdata.getString("name"),
                            jsonObject_cabdata.getString("seat"), jsonObject_cabdata.getString("icon"), jsonObject_cabdata.getString("posted_date"),
                            jsonObject_cabdata.getString("status"), true);
                else
                    model_vehicleType = new Model_VehicleType(jsonObject_cabdata.getString("id"), jsonObject_cabdata.getString("name"),
                            jsonObject_cabdata.getString("seat"), jsonObject_cabdata.getString("icon"), jsonObject_cabdata.getString("posted_date"),
                            jsonObject_cabdata.getString("status"), false);
                arrayList_Vehicle.add(model_vehicleType);

            }

            // The vehicle label gets the first name with two leading spaces.
            just_go_omar.setText("  " + arrayList_Vehicle.get(0).getName());
            vehicleids = arrayList_Vehicle.get(0).getId();

        } catch (JSONException e) {
        }


    }


    //for date and time picker
    public static class SelectDateFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /**
         * Opens the date picker on today's date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            populateSetDate(year, monthOfYear, dayOfMonth);
        }

        /**
         * Checks the picked date against today at day precision: both dates are written as
         * year-month-day text and parsed back, which drops the time of day. Calendar months start
         * at zero, so one is added to each.
         */
        public void populateSetDate(int year, int month, int day) {

            Calendar c = Calendar.getInstance();
            int year1 = c.get(Calendar.YEAR);
            int month1 = c.get(Calendar.MONTH);
            int day1 = c.get(Calendar.DAY_OF_MONTH);

            // E.g. picking 5 March 2025 arrives as month 2 and gives "2025-3-5"; the "yyyy-MM-dd"
            // parser also accepts the unpadded month and day.
            String fecha1 = year + "-" + (month + 1) + "-" + day;
            String fecha2 = year1 + "-" + (month1 + 1) + "-" + day1;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            Date fechaDate1 = null, fechaDate2 = null;
            try {
                fechaDate1 = formatter.parse(fecha1);
                fechaDate2 = formatter.parse(fecha2);

                Log.v("SelectDateFragment", "Date1-- RideDate =" + fechaDate1);
                Log.v("SelectDateFragment", "Date1-- CurrentDate =" + fechaDate2);

            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            Log.v("SelectDateFragment", "Date1  >>>>" + fechaDate2.compareTo(fechaDate1));
            // A result of zero or less means today is on or before the picked day. Today is
            // accepted and only earlier days are rejected. The label is written day-month-year and
            // the date sent with the booking year-month-day, both unpadded.
            if (fechaDate2.compareTo(fechaDate1) <= 0) {
                ride_later_date.setText(day + "-" + (month + 1) + "-" + year);
                RideLaterDate = year + "-" + (month + 1) + "-" + day;
            } else {
                Toast.makeText(getActivity(), "Older date can not possible... ", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static class TimePickerTheme4class extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, hour, minute,
                    false); // change to true for 24hrs format
        }

        /**
         * Writes the 24-hour hour and minute without padding, e.g. 9:05 pm becomes "21:5". This
         * text is sent as the booking time and is parsed in showAlertScheduleRide.
         */
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            ride_later_time.setText(hourOfDay + ":" + minute);
        }
    }

    /**
     * Builds the confirmation dialog with the fare, the date, a time window and both addresses. OK
     * closes it and sends the booking; Cancel only closes it.
     */
    public void showAlertScheduleRide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The layout is inflated into an empty FrameLayout that was set as the dialog's view
        // before create(), so the inflated content is what the dialog shows.
        FrameLayout container = new FrameLayout(getContext());
        builder.setView(container);
        alertDialog = builder.create();
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_ride_confirmation, container);
        builder.setView(view);
        TextView tv_fair_estimate = (TextView) view.findViewById(R.id.tv_fair_estimate);
        TextView tv_details = (TextView) view.findViewById(R.id.tv_details);
        TextView tv_source_address = (TextView) view.findViewById(R.id.tv_source_address);
        TextView tv_desti_address = (TextView) view.findViewById(R.id.tv_desti_address);
        String startTime = ride_later_time.getText().toString();
        String endTime = "";

        // The window ends 30 minutes after the picked time. "HH:mm" also parses unpadded text, so
        // "21:5" gives "21:35", and "23:50" wraps to "00:20". If parsing fails, the end time stays
        // empty.
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Date d = df.parse(startTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.MINUTE, 30);
            endTime = df.format(cal.getTime());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

        if (totalfare.equalsIgnoreCase(""))
            tv_fair_estimate.setText("Fare Estimate : " + Prefs.getInstance().currency + " - ");
        else
            tv_fair_estimate.setText("Fare Estimate : " + Prefs.getInstance().currency + " " + totalfare);

        // The date and time are copied from the labels as the pickers wrote them, e.g. "5-3-2025 ,
        // 21:5 - 21:35".
        tv_details.setText("Metro Cab for " + ride_later_date.getText().toString() + " , " + ride_later_time.getText().toString() + " - " + endTime);
        tv_source_address.setText("" + source_address.getText().toString());
        tv_desti_address.setText("" + desti_address.getText().toString());

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.cancel();
                sendRideLater();
            }
        });
        alertDialog.show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For both request codes an accepted place is stored in Prefs and saved, because later
        // requests read coordinates from Prefs, not from the labels. A place with an empty address
        // is ignored, and so is a cancelled result.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADDRESS_SOURCE_PLACE) {
            if (resultCode == getActivity().RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.e("Tag", "Place: " + place.getAddress() + place.getPhoneNumber());
                LatLng latLng = place.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to location user
                        .zoom(14)                   // Sets the zoom
                        .tilt(70)                   // Sets the tilt of the camera to 70 degrees
                        .build();
                if (!place.getAddress().equals("")) {

                    // The label shows name, address and phone on separate lines; the same text is
                    // saved as sourceAddress and sent as pickup_location.
                    source_address.setText(place.getName() + ",\n" + place.getAddress() + "\n" + place.getPhoneNumber());

                    // Coordinates and the address are stored only when the place has a position;
                    // otherwise just the label changes.
                    if (latLng != null) {
                        Prefs.getInstance().sourceLat = String.valueOf(latLng.latitude);
                        Prefs.getInstance().sourceLng = String.valueOf(latLng.longitude);
                        Prefs.getInstance().sourceAddress = place.getName() + ",\n" + place.getAddress() + "\n" + place.getPhoneNumber();
                        Prefs.getInstance().savePrefs2(getActivity());
                    }

                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e("Tag", status.getStatusMessage());

            }

        }
        if (requestCode == REQUEST_CODE_ADDRESS_DESTINATION_PLACE) {
            if (resultCode == getActivity().RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.e("Tag", "Place: " + place.getAddress() + place.getPhoneNumber());
                LatLng latLng = place.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to location user
                        .zoom(14)                   // Sets the zoom
                        .tilt(70)                   // Sets the tilt of the camera to 70 degrees
                        .build();
                if (!place.getAddress().equals("")) {

                    // The destination label also shows the coordinates, but the saved
                    // destinationAddress leaves them out.
                    desti_address.setText(place.getName() + ",\n" + place.getAddress() + "\n" + place.getPhoneNumber() + "\n" + place.getLatLng());

                    if (latLng != null) {
                        Prefs.getInstance().destinationLat = String.valueOf(latLng.latitude);
                        Prefs.getInstance().destinationLng = String.valueOf(latLng.longitude);
                        Prefs.getInstance().destinationAddress = place.getName() + ",\n" + place.getAddress() + "\n" + place.getPhoneNumber();
                        Prefs.getInstance().savePrefs2(getActivity());
                    }

                    // A new destination always triggers an estimate with the current vehicle,
                    // without the coordinate checks used in the vehicle dialog.
                    getFareEstimate(vehicleids);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e("Tag", status.getStatusMessage());

            }

        }
    }

    /**
     * Creates a new adapter over the current list each time the dialog opens, so selection flags
     * changed by a tap show up next time.
     */
    void SetDataToList() {
        CarTypeListAdapter adapter = new CarTypeListAdapter(getActivity(), getModel());
        car_type_listview.setAdapter(adapter);
    }

    private List<Model_VehicleType> getModel() {
        return arrayList_Vehicle;
    }

    /**
     * Draws each vehicle type as its name and a radio button that is checked from the item's
     * selected flag.
     */
    public class CarTypeListAdapter extends BaseAdapter {
        private Context mContext;

        private final List<Model_VehicleType> list;
        TextView carName;
        RadioButton radioButton;

        public CarTypeListAdapter(Context context, List<Model_VehicleType> list) {

            mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the row position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                View gridView = new View(mContext);
                gridView = inflater.inflate(R.layout.single_car_type_row, null);

                carName = (TextView) gridView.findViewById(R.id.car_name);
                radioButton = (RadioButton) gridView.findViewById(R.id.radiobutton);

                gridView.setTag(R.id.car_name, carName);
                gridView.setTag(R.id.radiobutton, radioButton);

                convertView = gridView;


            } else {

                carName = (TextView) convertView.getTag(R.id.car_name);
                radioButton = (RadioButton) convertView.getTag(R.id.radiobutton);
            }
            carName.setText(list.get(position).getName());
            if (list.get(position).isSelectted)
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);

            return convertView;
        }
    }


    @Override
    public void onResume() {
        // Runs every time the fragment comes back, e.g. from the payment screen, so the shown
        // payment mode follows the stored value.
        super.onResume();

        // setPaymentMode reads paymentmode, so it runs before an empty value is set to "CASH".
        setPaymentMode();
        if (Prefs.getInstance().paymentmode.equals(""))
            Prefs.getInstance().paymentmode = "CASH";
        // Saves the prefs after an empty mode has been turned into "CASH", so later requests send
        // that value as payment_method.
        Prefs.getInstance().savePrefs2(getActivity());
    }
}
