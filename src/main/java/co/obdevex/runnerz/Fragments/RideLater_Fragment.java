/*
 * Lets a user schedule a ride for a later day and time. It gathers pickup and drop addresses
 * through Places Autocomplete, a date and a time through two picker dialogs, a vehicle type and a
 * ride mode. Each server call goes through Common's connection request with a response id, and
 * onResponse sorts the replies by that id on the handler's thread. Booking is a chain: confirming
 * the dialog sends the pickup location, a successful reply sends the drop location, and a
 * successful reply to that sends the ride-later request. Addresses, coordinates, vehicle and
 * payment choice are shared through the Prefs singleton, which is saved after each change.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Activity;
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

import co.obdevex.runnerz.HomeSubActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_VehicleType;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the ResponseListener on every request it sends, so every reply arrives in
 * onResponse and is told apart only by its response id.
 */
public class RideLater_Fragment extends Fragment implements ResponseListener {

    final String TAG = "RideLater_Fragment";
    DialogFragment dialogfragment;
    Fragment fragment;
    /**
     * Set to "0" by the me icon and "1" by the goods icon, and sent as ride_for. It stays null
     * until one of them is tapped, and only those taps open the confirmation dialog.
     */
    String rideMode;
    ListView car_type_listview;
    private ArrayList<Model_VehicleType> arrayList_Vehicle = new ArrayList<>();
    TextView source_address, desti_address;
    /**
     * Static so that the static nested picker fragments can write into them. Each onCreateView
     * reassigns them, so the pickers always update the views of the most recently created
     * instance.
     */
    static TextView ride_later_date, ride_later_time, tv_vehicle_type;
    private static final int REQUEST_CODE_ADDRESS_SOURCE_PLACE = 1;
    private static final int REQUEST_CODE_ADDRESS_DESTINATION_PLACE = 2;
    /**
     * vehicleids is the id of the chosen vehicle. keepVehicle sets it, and so does the list
     * adapter whenever it draws the selected row. package_id and category_id come from the
     * fragment arguments.
     */
    String vehicleids, package_id, category_id;
    LinearLayout ll_ride_later_date, ll_ride_later_time;
    /**
     * The chosen day as year-month-day with no zero padding. It stays empty until a date passes
     * the check in populateSetDate, and sendRideLater puts it in front of the time text.
     */
    static String RideLaterDate = "";
    TextView just_go_omar, just_go_omar_btn;
    View rideNowView, rideLaterView;
    TextView ridenowTv, ridelaterTv, fare_tv1, fare_tv2, payment_mode_tv;
    RelativeLayout rl_submit, ridetypeLayout, payment_mode, meIcon, goodsIcon;
    AlertDialog alertDialog;
    ImageView payment_icon, melogo, goodslogo;
    String p_weight, p_width, p_height, p_depth;
    LoadingDialog loadingDialog;
    /**
     * The total_price from the last successful fare estimate. Empty means there is no estimate
     * yet, and the confirmation dialog then shows a dash instead.
     */
    String totalfare = "";
    View view;
    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * fragment. onResponse uses it so that view and toast work runs there.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ride_later, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        ridenowTv = view.findViewById(R.id.ridenowTv);
        ridelaterTv = view.findViewById(R.id.ridelaterTv);
        rideNowView = view.findViewById(R.id.rideNowView);
        rideLaterView = view.findViewById(R.id.rideLaterView);

        source_address = view.findViewById(R.id.source_address);
        desti_address = view.findViewById(R.id.desti_address);

        fare_tv1 = view.findViewById(R.id.fare_tv1);
        fare_tv2 = view.findViewById(R.id.fare_tv2);

        payment_mode_tv = view.findViewById(R.id.payment_mode_tv);

        ll_ride_later_date = view.findViewById(R.id.ll_ride_later_date);
        ride_later_date = view.findViewById(R.id.ride_later_date);

        ll_ride_later_time = view.findViewById(R.id.ll_ride_later_time);
        ride_later_time = view.findViewById(R.id.ride_later_time);

        tv_vehicle_type = view.findViewById(R.id.tv_vehicle_type);
        just_go_omar = view.findViewById(R.id.just_go_omar);
        just_go_omar_btn = view.findViewById(R.id.just_go_omar_btn);

        rl_submit = view.findViewById(R.id.rl_submit);

        ridetypeLayout = view.findViewById(R.id.ridetypeLayout);
        payment_mode = view.findViewById(R.id.payment_mode);

        meIcon = view.findViewById(R.id.meIcon);
        goodsIcon = view.findViewById(R.id.goodsIcon);
        melogo = view.findViewById(R.id.melogo);
        goodslogo = view.findViewById(R.id.goodslogo);
        payment_icon = view.findViewById(R.id.payment_icon);


        // Prefs must be loaded before sourceAddress is read, so that the source field opens on the
        // last saved pickup address.
        Prefs.getInstance().loadPrefs(getActivity());

        source_address.setText(Prefs.getInstance().sourceAddress);
        String sourceAddress = Prefs.getInstance().sourceAddress;


        // Sets the configuration locale of the Resources object to English and pushes it back.
        // These are the activity's resources, so the change reaches beyond this fragment's views.
        Locale locale = new Locale("en");

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        // Starts fetching vehicle types right away. The reply fills arrayList_Vehicle, which the
        // vehicle dialog lists later, and picks the first vehicle as the default.
        reqVehicleType_data();

        ridenowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ((HomeSubActivity) getActivity()).openViewWithValue(Common.map_Fragment, package_id, category_id, p_weight, p_width, p_height, p_depth);
            }
        });

        source_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS, Place.Field.TYPES, Place.Field.ADDRESS);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields).build(getActivity());
                // The request code tells onActivityResult which of the two address fields the
                // chosen place should fill.
                startActivityForResult(intent, REQUEST_CODE_ADDRESS_SOURCE_PLACE);

            }
        });

        desti_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS, Place.Field.TYPES, Place.Field.ADDRESS);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields).build(getActivity());
                startActivityForResult(intent, REQUEST_CODE_ADDRESS_DESTINATION_PLACE);

            }
        });

        ll_ride_later_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDateFragment mDatePickerDialogFragment;
                mDatePickerDialogFragment = new SelectDateFragment();
                // The picked day comes back through the static ride_later_date view and the static
                // RideLaterDate string, not through a callback to this fragment.
                mDatePickerDialogFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        ll_ride_later_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogfragment = new TimePickerTheme4class();
                // The chosen time is written straight into the static ride_later_time view by the
                // dialog's onTimeSet.
                dialogfragment.show(getFragmentManager(), "Time Picker with Theme 1");
            }
        });

        tv_vehicle_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the vehicle list built from the latest vehicle-type reply. If that reply
                // has not arrived yet, the list is empty.
                showRadioButtonDialog();
            }
        });

        payment_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeSubActivity) getActivity()).openView(Common.fr_paymentMode);
            }
        });

        just_go_omar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure: date, time, source,
                // destination. Date and time count as unset while their text still equals the
                // literal "Pickup Date" or "Pickup Time". The addresses count as unset while their
                // text is empty.
                if (ride_later_date.getText().toString().equals("Pickup Date")) {
                    Toast.makeText(getActivity(), "Please select Pickup date...", Toast.LENGTH_LONG).show();
                } else if (ride_later_time.getText().toString().equals("Pickup Time")) {
                    Toast.makeText(getActivity(), "Please select Pickup time...", Toast.LENGTH_LONG).show();
                } else if (source_address.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please select source address...", Toast.LENGTH_LONG).show();
                } else if (desti_address.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please select destination address...", Toast.LENGTH_LONG).show();
                } else {
                    // On success the button is hidden and the ride-for choices are shown. Tapping
                    // one of those is what opens the confirmation dialog.
                    just_go_omar_btn.setVisibility(View.GONE);
                    ridetypeLayout.setVisibility(View.VISIBLE);
                }


            }
        });

        meIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the me choice: it highlights this icon and greys out the goods icon.
                // Tapping the other icon reverses the look and sets rideMode to "1".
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

        // getArguments() must not be null here. These values are read after the listeners are
        // attached, which is harmless because the listeners read them only when clicked.
        package_id = getArguments().getString("package_id");
        category_id = getArguments().getString("category_id");
        p_weight = getArguments().getString("p_weight");
        p_width = getArguments().getString("p_width");
        p_height = getArguments().getString("p_height");
        p_depth = getArguments().getString("p_depth");

        Log.v(TAG, "package_id = " + package_id);
        Log.v(TAG, "category_id = " + category_id);

        return view;
    }

    /**
     * An empty pref counts as cash, which matches the default that onResume writes. Any value
     * other than CASH, compared without regard to case, is shown as wallet.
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
     * A time picker dialog that opens on the current time and writes the chosen time into
     * ride_later_time.
     */
    public static class TimePickerTheme4class extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // false asks for a 12-hour clock display. onTimeSet still receives the hour of day
            // from 0 to 23.
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, hour, minute, false);
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Writes the hour and minute as plain integers joined by a colon. For example, 2:30 PM
            // is written as "14:30".
            ride_later_time.setText(hour + ":" + minute);


        }
    }

    /**
     * A date picker dialog that opens on today and passes the chosen day to populateSetDate.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            populateSetDate(year, month, day);
        }

        /**
         * Builds the chosen day and today as strings and parses both with the same yyyy-MM-dd
         * format. This drops the time of day from both, so compareTo compares whole days only.
         */
        public void populateSetDate(int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            Date date1 = null;
            Date date2 = null;
            String strDate1, strDate2;

            // One is added to the month because Calendar and DatePicker months start at zero. For
            // example, month index 2, day 7 of year Y gives "Y-3-7", which the parser accepts
            // without padding.
            strDate1 = (String.valueOf(year) + "-" + (String.valueOf(month + 1)) + "-" + (String.valueOf(day)));
            strDate2 = (String.valueOf(mYear) + "-" + (String.valueOf(mMonth + 1)) + "-" + String.valueOf(mDay));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                date1 = dateFormat.parse(strDate1);
                date2 = dateFormat.parse(strDate2);
                Log.v("SelectDateFragment", "Date1-- RideDate =" + date1);
                Log.v("SelectDateFragment", "Date1-- CurrentDate =" + date2);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            Log.v("SelectDateFragment", "Date1  >>>>" + date2.compareTo(date1));

            // Only today or a later day can be chosen
            if (date2.compareTo(date1) <= 0) {

                // The view shows day-month-year, while RideLaterDate keeps year-month-day for the
                // request. Today gives a compareTo result of 0, so today is accepted.
                ride_later_date.setText(new StringBuilder().append(day)
                        .append("-").append(month + 1).append("-").append(year));
                RideLaterDate = year + "-" + (month + 1) + "-" + day;
            } else {
                // An earlier day makes compareTo positive. Only a toast appears, and the date
                // shown before stays in place.
                Toast.makeText(getActivity(), "Older date can not possible... ", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Shows the vehicle types in a title-less dialog. Tapping a row makes that vehicle current,
     * asks for a fare if all coordinates are known, moves the selection flag to that row, and
     * closes the dialog.
     */
    private void showRadioButtonDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_vehicle_type);
        car_type_listview = dialog.findViewById(R.id.car_type_listview);
        // A new adapter is built over the current list each time the dialog opens, so it reflects
        // the latest reply and selection flags.
        SetDataToList();
        car_type_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                just_go_omar.setText((arrayList_Vehicle.get(i)).getName());
                keepVehicle(arrayList_Vehicle.get(i));
                // A fare estimate is requested only when all four stored coordinates are
                // non-empty. Otherwise the vehicle choice is just kept.
                if (!Prefs.getInstance().destinationLat.equalsIgnoreCase("") && !Prefs.getInstance().destinationLng.equalsIgnoreCase("") && !Prefs.getInstance().sourceLat.equalsIgnoreCase("") && !Prefs.getInstance().sourceLng.equalsIgnoreCase("")) {
                    getFareEstimate(vehicleids);
                }

                // Clears the flag on every other entry, so exactly the clicked row shows as
                // checked the next time the list is drawn.
                for (int j = 0; j < arrayList_Vehicle.size(); j++) {
                    if (j == i) {
                        (arrayList_Vehicle.get(j)).setSelectted(true);
                    } else {
                        (arrayList_Vehicle.get(j)).setSelectted(false);

                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * The isShowing guard lets the request methods call this repeatedly without opening a second
     * dialog.
     */
    private void showProgressDialog() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call when nothing is showing. onResponse calls it both before and inside the posted
     * runnable.
     */
    private void hideProgressDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The last step of the booking chain, sent only after the drop-location reply succeeds. The
     * id, vehicle, payment and ride mode are read at the moment it is sent.
     */
    void sendRideLater() {


        showProgressDialog();

        final ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePair.add(new BasicNameValuePair("package_id", package_id));
        nameValuePair.add(new BasicNameValuePair("vehicle_id", vehicleids));
        nameValuePair.add(new BasicNameValuePair("payment_method", Prefs.getInstance().paymentmode));
        nameValuePair.add(new BasicNameValuePair("ride_for", rideMode));

        // The date and time are joined with a space. For example, RideLaterDate "Y-3-7" with time
        // "14:30" gives "Y-3-7 14:30".
        nameValuePair.add(new BasicNameValuePair("ride_time", RideLaterDate + " " + ride_later_time.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("action", "request_ride_later"));
        Log.i(TAG, "sendRideLater url = https://rides.example/web_services/member/request_ride_later");
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/request_ride_later", nameValuePair, this, RIDE_LATER_BOOK, getActivity());

    }


    /**
     * The first step of the booking chain, started from the confirmation dialog's OK button. It
     * sends the stored pickup address and coordinates for the package.
     */
    void sendPickupLocation() {

        showProgressDialog();

        final ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePair.add(new BasicNameValuePair("package_id", package_id));
        nameValuePair.add(new BasicNameValuePair("pickup_location", Prefs.getInstance().sourceAddress));
        nameValuePair.add(new BasicNameValuePair("latitude", Prefs.getInstance().sourceLat));
        nameValuePair.add(new BasicNameValuePair("longitude", Prefs.getInstance().sourceLng));

        nameValuePair.add(new BasicNameValuePair("action", "pickup_location"));
        Log.i(TAG, "sendPickupLocation url = https://rides.example/web_services/member/add_a_package");
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/add_a_package", nameValuePair, this, PICKUP_LOCATION, getActivity());

    }


    /**
     * The second step, sent only after a successful pickup reply. It sends the drop address and
     * coordinates together with the current vehicle id.
     */
    void sendDropUpLocation() {

        showProgressDialog();

        final ArrayList<NameValuePair> nameValuePair = new ArrayList<>();

        nameValuePair.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePair.add(new BasicNameValuePair("package_id", package_id));
        nameValuePair.add(new BasicNameValuePair("vehicle_id", vehicleids));
        nameValuePair.add(new BasicNameValuePair("drop_location", Prefs.getInstance().destinationAddress));
        nameValuePair.add(new BasicNameValuePair("dlatitude", Prefs.getInstance().destinationLat));
        nameValuePair.add(new BasicNameValuePair("dlongitude", Prefs.getInstance().destinationLng));
        nameValuePair.add(new BasicNameValuePair("action", "drop_location"));
        Log.i(TAG, "sendDropUpLocation url = https://rides.example/web_services/member/add_a_package");
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/add_a_package", nameValuePair, this, DROP_UP_LOCATION, getActivity());

    }


    /**
     * Sends the stored source and destination coordinates with the given vehicle id, and shows no
     * progress dialog. The reply is handled in the ESTIMATED_FARE branch of onResponse.
     */
    void getFareEstimate(String vehicle_id) {

        final ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePair.add(new BasicNameValuePair("latitude", Prefs.getInstance().sourceLat));
        nameValuePair.add(new BasicNameValuePair("longitude", Prefs.getInstance().sourceLng));
        nameValuePair.add(new BasicNameValuePair("dlatitude", Prefs.getInstance().destinationLat));
        nameValuePair.add(new BasicNameValuePair("dlongitude", Prefs.getInstance().destinationLng));
        nameValuePair.add(new BasicNameValuePair("vehicle_id", vehicle_id));

        Log.i("CHECK", "estimate_fare");
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/estimate_fare", nameValuePair, this, ESTIMATED_FARE, getActivity());
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        // The progress dialog is hidden on the calling thread before the work is posted, and
        // hidden again inside each branch.
        Log.i("jsonObject onResponse ", " onResponse  " + String.valueOf(responseId) + "==" + responseObj.getData());
        hideProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer attached to an activity when the runnable runs, the
                // reply is dropped.
                if (getActivity() == null) return;

                // An error is reported with a toast, but the branch for the response id below
                // still runs and tries to parse the data.
                if (responseObj.isError()) {
                    hideProgressDialog();

                    Log.i("jsonObject isError 11 ", responseObj.toString());

                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                if (responseId == VEHICLE_TYPE) {

                        // If the reply cannot be parsed, the JSONException is ignored and the
                        // vehicle list keeps its previous contents.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseObj.getData());
                            Log.i("jsondata", jsonObject.toString());
                            getVechileTypeDetails(jsonObject);
                            Log.i("jsondata", jsonObject.toString());
                        } catch (JSONException e) {
                        }


                }
                else if (responseId == PICKUP_LOCATION) {

                    try {
                        hideProgressDialog();
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsondata", "PICKUP_LOCATION = " + jsonObject.toString());
                        // Only a success value of "true" moves the chain on to the drop location.
                        // Any other value ends the chain with the progress dialog already hidden.
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            sendDropUpLocation();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (responseId == DROP_UP_LOCATION) {

                    try {

                        hideProgressDialog();
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsondata", "DROP_UP_LOCATION = " + jsonObject.toString());
                        // Again, only a "true" success moves on, here to the ride-later request. A
                        // failure ends the chain without any message.
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            sendRideLater();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (responseId == RIDE_LATER_BOOK) {


                    try {

                        hideProgressDialog();
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsondata", jsonObject.toString());
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            // Shows the server's message. The timer thread below then closes the
                            // host activity.
                            new Common().showAlert(getActivity(), jsonObject.getString("message"));

                            // Close the screen after the alert has been shown for a while
                            Thread timerThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // Sleeps on a separate thread so that the five-second wait
                                        // does not block the handler's thread. Any exception from
                                        // the wait or from the finish call is only logged.
                                        sleep(5000);
                                        getActivity().finish();


                                    } catch (Exception e) {
                                        Log.e("ERROR", e.toString());
                                    }
                                }
                            };
                            timerThread.start();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (responseId == ESTIMATED_FARE) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            // The estimated time is stored in Prefs and saved, so other screens
                            // can read it. The price is kept in totalfare for the confirmation
                            // dialog.
                            Prefs.getInstance().etaTime = jsonObject.getJSONObject("res").getString("estimate_time");
                            Prefs.getInstance().savePrefs2(getActivity());
                            totalfare = jsonObject.getJSONObject("res").getString("total_price");
                            // An empty total_price leaves both fare views as they were. A
                            // non-empty one replaces the first fare view with the second and shows
                            // it with the currency prefix.
                            if (!totalfare.equalsIgnoreCase("")) {
                                fare_tv1.setVisibility(View.GONE);
                                fare_tv2.setVisibility(View.VISIBLE);
                                fare_tv2.setText(Prefs.getInstance().currency + " " + totalfare);
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // If the reply cannot be parsed, or its res object lacks a field, the
                        // first fare view is shown again and the price view is hidden.
                        fare_tv1.setVisibility(View.VISIBLE);
                        fare_tv2.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends an empty form to the vehicle-types service with the progress dialog shown. The reply
     * comes back to onResponse under VEHICLE_TYPE.
     */
    public void reqVehicleType_data() {
        showProgressDialog();
        final ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://rides.example/web_services/utility/vehicle_types", nameValuePair, this, VEHICLE_TYPE, getActivity());
    }

    /**
     * Replaces the list with a new one built from the res array, reading six string fields per
     * entry. A JSONException partway leaves the new list with the entries parsed so far and the
     * label unchanged.
     */
    public void getVechileTypeDetails(JSONObject jsonObject) {
        try {
            arrayList_Vehicle = new ArrayList<>();

            JSONArray ja = jsonObject.getJSONArray("res");

            // The first vehicle type starts out selected
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonobject = ja.getJSONObject(i);
                // Only index 0 is built with the selected flag set to true, so a fresh list always
                // starts with its first vehicle checked.
                if (i == 0) {
                    Model_VehicleType vehicleType = new Model_VehicleType(jsonobject.getString("id"), jsonobject.getString("name"),
                            jsonobject.getString("seat"),
                            jsonobject.getString("icon"),
                            jsonobject.getString("posted_date"),
                            jsonobject.getString("status"), true);
                    arrayList_Vehicle.add(vehicleType);

                } else {
                    Model_VehicleType vehicleType = new Model_VehicleType(jsonobject.getString("id"), jsonobject.getString("name"),
                            jsonobject.getString("seat"),
                            jsonobject.getString("icon"),
                            jsonobject.getString("posted_date"),
                            jsonobject.getString("status"), false);
                    arrayList_Vehicle.add(vehicleType);
                }


            }
            // The first vehicle's name is shown with two leading spaces, and keepVehicle makes
            // that vehicle current, matching the flag set above.
            String firstcar = "  " + arrayList_Vehicle.get(0).getName();
            just_go_omar.setText(firstcar);
            keepVehicle(arrayList_Vehicle.get(0));
        } catch (JSONException e) {
        }

    }

    /**
     * Makes the vehicle current both in this fragment and in Prefs, copying its id and seat count,
     * then saves Prefs so other screens see the choice.
     */
    void keepVehicle(Model_VehicleType vehicle) {
        vehicleids = vehicle.getId();
        Prefs.getInstance().vehicleId = vehicleids;
        Prefs.getInstance().maxSeat = vehicle.seat;
        Prefs.getInstance().savePrefs2(getActivity());
    }

    /**
     * Builds the confirmation dialog from the current fare, date, time and address texts. Its OK
     * button starts the booking chain, and its cancel button just closes it.
     */
    public void showAlertScheduleRide() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        FrameLayout itemListAndAdd = new FrameLayout(getContext());
        dialogBuilder.setView(itemListAndAdd);
        alertDialog = dialogBuilder.create();
        final View dialogView = alertDialog.getLayoutInflater().inflate(R.layout.alert_ride_confirmation, itemListAndAdd);
        dialogBuilder.setView(dialogView);
        TextView fareestmate = dialogView.findViewById(R.id.tv_fair_estimate);
        TextView tv_details = dialogView.findViewById(R.id.tv_details);
        TextView source_add = dialogView.findViewById(R.id.tv_source_address);
        TextView destiadd = dialogView.findViewById(R.id.tv_desti_address);

        // The pickup window ends 30 minutes after the chosen time
        String startTime = ride_later_time.getText().toString();
        String endTime = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            // The time text is parsed as HH:mm, and only the time is formatted back. For example,
            // "14:30" becomes "15:00" and "23:45" wraps to "00:15". Text that does not parse
            // leaves endTime empty.
            Date d = df.parse(startTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.MINUTE, 30);
            endTime = df.format(cal.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Button btn_cancle = dialogView.findViewById(R.id.btn_cancle);
        Button btn_ok = dialogView.findViewById(R.id.btn_ok);
        // An empty totalfare shows a dash after the currency, because no estimate has succeeded
        // yet.
        if (totalfare.equalsIgnoreCase("")) {
            fareestmate.setText("Fare Estimate : " + Prefs.getInstance().currency + " - ");
        } else {
            fareestmate.setText("Fare Estimate : " + Prefs.getInstance().currency + " " + totalfare);
        }


        tv_details.setText("Runnerz Cab for " + ride_later_date.getText().toString() + " , " + ride_later_time.getText().toString() + " - " + endTime);
        source_add.setText("" + source_address.getText().toString());
        destiadd.setText("" + desti_address.getText().toString());

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the pickup request starts, so the progress dialog
                // from that request is what remains on screen.
                alertDialog.cancel();
                sendPickupLocation();
            }
        });

        alertDialog.show();

    }

    /**
     * The request code picks the field: source or destination. Only RESULT_OK fills it, and
     * RESULT_ERROR logs the autocomplete status message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADDRESS_SOURCE_PLACE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place=: " + place.getName() + ",\nID=: " + place.getId() + ",\nLatLng=: " + place.getLatLng());
                Log.e("Tag", "Place: " + place.getAddress());
                LatLng latLngs = place.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngs).zoom(14f).tilt(70).build();
                // The field text is updated whenever the address is non-empty. The coordinates and
                // the stored address change only when getLatLng() is non-null, so the text can
                // change without Prefs changing.
                if (!place.getAddress().equals("")) {
                    source_address.setText(place.getName() + ",\n" + place.getAddress());
                    if (latLngs != null) {
                        Prefs.getInstance().sourceLat = (String.valueOf(latLngs.latitude));
                        Prefs.getInstance().sourceLng = (String.valueOf(latLngs.longitude));
                        // The name and address are stored on two lines, the same form that
                        // onCreateView later shows in the source field.
                        Prefs.getInstance().sourceAddress = (place.getName() + ",\n" + place.getAddress());
                        Prefs.getInstance().savePrefs2(getActivity());
                    }
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e("Tag", status.getStatusMessage());
            }
        }
        if (requestCode == REQUEST_CODE_ADDRESS_DESTINATION_PLACE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place=: " + place.getName() + ",\nID=: " + place.getId() + ",\nLatLng=: " + place.getLatLng());
                Log.e("Tag", "Place: " + place.getAddress());
                LatLng latLngs = place.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngs).zoom(14f).tilt(70).build();
                if (!place.getAddress().equals("")) {
                    desti_address.setText(place.getName() + ",\n" + place.getAddress());
                    if (latLngs != null) {
                        Prefs.getInstance().destinationLat = (String.valueOf(latLngs.latitude));
                        Prefs.getInstance().destinationLng = (String.valueOf(latLngs.longitude));
                        Prefs.getInstance().destinationAddress = (place.getName() + ",\n" + place.getAddress());
                        Prefs.getInstance().savePrefs2(getActivity());

                    }
                    // After a destination is chosen, a fare estimate is requested with the current
                    // vehicle id. This happens even if the pickup coordinates are still empty.
                    getFareEstimate(vehicleids);
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e("Tag", status.getStatusMessage());
            }
        }
    }

    /**
     * Connects the dialog's list view to a fresh adapter over the live list. Selection changes
     * made in the click handler show up the next time the list is drawn.
     */
    void SetDataToList() {
        CarTypeListAdapter adapter = new CarTypeListAdapter(getActivity(), getModel());
        car_type_listview.setAdapter(adapter);
    }

    /**
     * Returns the list itself rather than a copy, so the adapter and the click handler work on the
     * same entries.
     */
    private List<Model_VehicleType> getModel() {


        return arrayList_Vehicle;
    }

    /**
     * Runs each time the screen returns, for example from the payment mode screen, so the payment
     * label reflects the latest choice.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPaymentMode();
        // An empty payment mode is made explicit as CASH and saved. This is the value
        // sendRideLater sends as payment_method.
        if (Prefs.getInstance().paymentmode.equals(""))
            Prefs.getInstance().paymentmode = "CASH";
        Prefs.getInstance().savePrefs2(getActivity());
    }

    /**
     * Draws each vehicle as a name with a radio button whose checked state follows the entry's
     * isSelectted flag.
     */
    public class CarTypeListAdapter extends BaseAdapter {
        RadioButton radioButton;
        TextView carName;
        private final List<Model_VehicleType> list;
        private Context mContext;

        public CarTypeListAdapter(Context mContext, List<Model_VehicleType> list) {
            this.mContext = mContext;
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
            // Every row reports id 0. The click handler in showRadioButtonDialog picks the vehicle
            // by position, not by this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // A new row stores its two child views as tags. A recycled row takes them back from
            // those tags instead of searching again.
            if (convertView == null) {
                View gridView = new View(mContext);
                gridView = inflater.inflate(R.layout.single_car_type_row, null);
                carName = gridView.findViewById(R.id.car_name);
                radioButton = gridView.findViewById(R.id.radiobutton);
                gridView.setTag(R.id.car_name, carName);
                gridView.setTag(R.id.radiobutton, radioButton);
                convertView = gridView;

            } else {
                carName = (TextView) convertView.getTag(R.id.car_name);
                radioButton = (RadioButton) convertView.getTag(R.id.radiobutton);

            }
            carName.setText(list.get(position).getName());
            // Drawing the selected row also copies its id into the outer vehicleids, so simply
            // showing the list makes the checked vehicle the current one.
            if (list.get(position).isSelectted) {
                radioButton.setChecked(true);
                vehicleids = list.get(position).getId();
            } else {
                radioButton.setChecked(false);
            }
            return convertView;
        }
    }

}
