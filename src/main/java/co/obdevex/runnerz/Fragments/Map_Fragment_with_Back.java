package co.obdevex.runnerz.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.HomeSubActivity;
import co.obdevex.runnerz.HttpConnection;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.OffersAndCouponsModel;
import co.obdevex.runnerz.PathJSONParser;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback, location-client callback, location listener and
 * server-response listener, so each of those APIs is handed `this` and calls back into the methods
 * below.
 */
public class Map_Fragment_with_Back extends Fragment implements
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResponseListener {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static String TAG = Map_Fragment_with_Back.class.getSimpleName();
    /**
     * Request code passed to `startActivityForResult` for the Places autocomplete screen;
     * `onActivityResult` handles only results that carry this code.
     */
    private static final int REQUEST_CODE_ADDRESS_PLACE = 1;
    Context mContext;
    RelativeLayout seat_list_layout, ridetypeLayout, payment_mode_layout, rl_applied_remove_coupon,
            destinationaddressLayout, _total_fare_layout, meIcon, goodsIcon, mapholder, coupons_layout,
            rl_wallet_mode;
    LoadingDialog loadingDialog;
    LinearLayout fare_layout, paymentModeList, back, logout, buttomContainer, offer_and_coupon_list_layout,
            seat_list_layouts;
    RadioButton radio_case, radio_wallet;
    ImageView addressremove, melogo, goodslogo, payment_modelogo;
    /**
     * Destination chosen in autocomplete, or restored from `Prefs` in `getData`. While it is null,
     * the ride request sends an empty drop location and zero coordinates, and `finalPath` must not
     * run.
     */
    LatLng destitationLatLng;
    TextView locationMarkertext, mLocationAddress, dropAddress, markerETA_Tv,
            est_time_as_message, requst_for_ride, spinner_seat, getlist_paymentmood_tv,
            fare_amt_tv, fare_estimate_tv, ridelaterTv;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. `onResponse`
     * uses it to move every server callback onto that thread before touching views.
     */
    Handler handler = new Handler();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Pickup point, always rebuilt from `Prefs.sourceLat`/`sourceLng` rather than taken straight
     * from the device. `onActivityResult` skips drawing the route while it is still null.
     */
    private LatLng mCenterLatLong;
    View view;
    /**
     * Seat count used to build the seat list: it holds `Prefs.maxSeat`, or "1" when that is empty,
     * and must parse as an int.
     */
    String maxSiteSize = "";
    /**
     * Sent as `ride_for`: "0" after the person icon is tapped, "1" after the goods icon.
     */
    String rideMode = "0";
    /**
     * Sent as `payment_method`. The radio buttons set it to "CASH" or "WALLET", and opening the
     * payment list copies it from the on-screen label, which may read "Wallet".
     */
    String paymentMode = "CASH";
    ListView seat_listview, offerlistview;
    /**
     * Depth of the step stack: 0 on the ride-type choice, 1 on the fare/request panel, 2 on the
     * payment list, 3 on the coupon list. Forward taps add one and back subtracts one; back at 0
     * finishes the activity.
     */
    int tap = 0;
    /**
     * Backing list for the coupon adapter, which holds this same object. `getOfferData` clears it
     * before each fetch, and the GETOFFER response appends to it.
     */
    List<OffersAndCouponsModel> offerAndCouponsList = new ArrayList<OffersAndCouponsModel>();
    OferAndCouponsListAdapter adapter;
    /**
     * Code of the coupon the user last ticked. It is kept here so that the apply_coupon response
     * can store it in `Prefs.coupons` once the server accepts it.
     */
    String couponCode = "";
    private GoogleMap mMap;
    /**
     * Package fields are read from the fragment arguments, shown in the package summary and passed
     * on unchanged when the user chooses to ride later.
     */
    String package_id, category_id;
    String p_weight, p_width, p_height, p_depth;
    TextView tv_package_weight, tv_package_dimention;
    int pos;
    /**
     * Reassigned by the adapter's `getView` to whichever row it last bound.
     */
    CheckBox check_box_offers;

    /**
     * Inflates the layout, looks up every view, starts the async map load and the location client,
     * and wires all listeners. Then it reads the optional package arguments. Prefs are loaded
     * first because both the vehicle check and the country check read them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.map_fragment_with_back, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        mContext =getActivity();
        seat_list_layout = (RelativeLayout) view
                .findViewById(R.id.seat_list_layout);
        ridetypeLayout = (RelativeLayout) view
                .findViewById(R.id.ridetypeLayout);
        payment_mode_layout = (RelativeLayout) view
                .findViewById(R.id.payment_mode_layout);
        rl_applied_remove_coupon = (RelativeLayout) view.findViewById(R.id.rl_applied_remove_coupon);
        destinationaddressLayout = (RelativeLayout) view
                .findViewById(R.id.destinationaddressLayout);
        fare_layout = (LinearLayout) view
                .findViewById(R.id.request_for_ride_layout);
        _total_fare_layout = (RelativeLayout) view
                .findViewById(R.id._total_fare_layout);
        paymentModeList = (LinearLayout) view
                .findViewById(R.id.paymentModeList);
        back = (LinearLayout) view.findViewById(R.id.back);
        logout = (LinearLayout) view.findViewById(R.id.logout);
        buttomContainer = (LinearLayout) view
                .findViewById(R.id.buttomContainer);
        offer_and_coupon_list_layout = (LinearLayout) view
                .findViewById(R.id.offer_and_coupon_list_layout);
        meIcon = (RelativeLayout) view.findViewById(R.id.meIcon);
        goodsIcon = (RelativeLayout) view.findViewById(R.id.goodsIcon);
        mapholder = (RelativeLayout) view.findViewById(R.id.mapholder);
        coupons_layout = (RelativeLayout) view.findViewById(R.id.coupons_layout);
        radio_case = (RadioButton) view.findViewById(R.id.radio_case);
        radio_wallet = (RadioButton) view.findViewById(R.id.radio_wallet);
        rl_wallet_mode = (RelativeLayout) view.findViewById(R.id.rl_wallet_mode);
        mLocationAddress = (TextView) view.findViewById(R.id.Address);
        dropAddress = (TextView) view.findViewById(R.id.dropAddress);
        locationMarkertext = (TextView) view
                .findViewById(R.id.locationMarkertext);
        markerETA_Tv = (TextView) view.findViewById(R.id.markerETA_Tv);
        seat_list_layouts = (LinearLayout) view
                .findViewById(R.id.seat_list_layouts);
        est_time_as_message = (TextView) view
                .findViewById(R.id.est_time_as_message);
        requst_for_ride = (TextView) view.findViewById(R.id.requst_for_ride);
        spinner_seat = (TextView) view.findViewById(R.id.spinner_seat);
        getlist_paymentmood_tv = (TextView) view
                .findViewById(R.id.getlist_paymentmood_tv);

        fare_amt_tv = (TextView) view.findViewById(R.id.fare_amt_tv);

        fare_estimate_tv = (TextView) view.findViewById(R.id.fare_estimate_tv);

        addressremove = (ImageView) view.findViewById(R.id.addressremove);
        melogo = (ImageView) view.findViewById(R.id.melogo);
        goodslogo = (ImageView) view.findViewById(R.id.goodslogo);
        payment_modelogo = (ImageView) view
                .findViewById(R.id.payment_modelogo);
        seat_listview = (ListView) view.findViewById(R.id.seat_listview);

        offerlistview = (ListView) view.findViewById(R.id.offers_list_view);

        tv_package_weight = (TextView) view.findViewById(R.id.tv_package_weight);

        tv_package_dimention = (TextView) view.findViewById(R.id.tv_package_dimention);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in `onMapReady`. Until then `mMap` is null, and `changeMap` shows
        // a toast instead of moving the camera.
        mapFragment.getMapAsync(this);
        Prefs.getInstance().loadPrefs(getActivity());
        // With no stored vehicle id, the list of vehicle types is fetched. The VEHICLE_TYPE branch
        // of `onResponse` keeps the first entry's `id` and `seat` as `vehicleId` and `maxSeat`,
        // which the fare estimate and the seat list depend on.
        if (Prefs.getInstance().vehicleId.equals("")) {
            Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/utility/vehicle_types",
                    new ArrayList<NameValuePair>(), this, VEHICLE_TYPE, getActivity());
        }
        // The client must exist before `onStart` calls `connect`; `onCreateView` runs before
        // `onStart` in the fragment lifecycle, so building it here satisfies that.
        buildGoogleApiClient();

        // Destination search with Google Places autocomplete
        destinationaddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Play services is missing or needs repair, both exceptions are caught with no
                // handling, so the tap opens nothing and shows no message.
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(
                            PlaceAutocomplete.MODE_FULLSCREEN).build(getActivity());
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS_PLACE);
                } catch (GooglePlayServicesRepairableException e) {

                } catch (GooglePlayServicesNotAvailableException e) {
                }

            }
        });

        ridelaterTv = (TextView) view.findViewById(R.id.ridelaterTv);
        ridelaterTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeSubActivity) getActivity()).openViewWithValue(Common.fr_ride_later, package_id, category_id, p_weight, p_width, p_height, p_depth);
            }
        });

        // Ride for me
        meIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ridetypeLayout.setVisibility(View.GONE);
                fare_layout.setVisibility(View.VISIBLE);
                // Moves from step 0 to step 1. The ride-type row is hidden right after, so one tap
                // here normally gives `tap` == 1, which the back handlers undo by showing the
                // ride-type row again.
                tap++;
                rideMode = "0";
                meIcon.setBackgroundResource(R.drawable.ride_for_hover);
                melogo.setImageResource(R.drawable.me_whiteicon);
                goodsIcon.setBackgroundResource(R.drawable.ride_for);
                goodslogo.setImageResource(R.drawable.good_greyicon);
                // Fills the request panel from the current `Prefs` values; see
                // `rideForRequestPage` for how the ETA, fare and coupon rows are chosen.
                rideForRequestPage();

            }
        });

        // Ride for goods
        goodsIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ridetypeLayout.setVisibility(View.GONE);
                fare_layout.setVisibility(View.VISIBLE);
                tap++;
                rideMode = "1";
                meIcon.setBackgroundResource(R.drawable.ride_for);
                melogo.setImageResource(R.drawable.me_greyicon);
                goodsIcon.setBackgroundResource(R.drawable.ride_for_hover);
                goodslogo.setImageResource(R.drawable.good_whiteicon);
                rideForRequestPage();

            }
        });
        radio_case.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two radio buttons are not in a group that unchecks automatically, so each
                // listener sets both states by hand.
                radio_case.setChecked(true);
                radio_wallet.setChecked(false);
                paymentMode = "CASH";

            }
        });

        radio_wallet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For a user whose country is "India", the wallet choice is refused: cash stays
                // selected and a toast explains why, and no server call is made.
                if (Prefs.getInstance().user_country.equals("India")) {
                    radio_case.setChecked(true);
                    radio_wallet.setChecked(false);
                    paymentMode = "CASH";
                    Toast.makeText(getActivity(), "Not applicable for India", Toast.LENGTH_LONG).show();

                } else {
                    radio_case.setChecked(false);
                    radio_wallet.setChecked(true);
                    paymentMode = "WALLET";
                    showProgressDialog();
                    // Choosing the wallet also fetches the balance with GET_WALLET. The progress
                    // dialog shown here is dismissed in that branch of `onResponse`, which then
                    // shows the balance in a dialog.
                    ArrayList<NameValuePair> postData = new ArrayList<>();
                    postData.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
                    postData.add(new BasicNameValuePair("from_date", ""));
                    postData.add(new BasicNameValuePair("type", "none"));
                    Common.getInstance().connectionRequest
                            .sendPostRequestToServer("https://api.example/web_services/member/wallet", postData,
                                    Map_Fragment_with_Back.this, GET_WALLET, getActivity());
                }

            }
        });

        // Payment mode layout in request page
        payment_mode_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Step 1 to step 2: the map and bottom panel give way to the full payment list.
                tap++;
                mapholder.setVisibility(View.GONE);
                buttomContainer.setVisibility(View.GONE);
                paymentModeList.setVisibility(View.VISIBLE);
                // The label holds "CASH" or "Wallet", so the case-insensitive check below selects
                // the matching radio button. For example, the label "Wallet" checks the wallet
                // button and leaves `paymentMode` as "Wallet".
                paymentMode = getlist_paymentmood_tv.getText().toString();

                if (paymentMode.equalsIgnoreCase("CASH")) {
                    radio_case.setChecked(true);
                    radio_wallet.setChecked(false);

                } else {
                    radio_wallet.setChecked(true);
                    radio_case.setChecked(false);
                }

            }
        });


        rl_applied_remove_coupon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the stored coupon means the empty-coupon branch below runs, so the fare
                // is shown without the applied-coupon note and the payment row comes back in place
                // of the coupon row.
                Prefs.getInstance().coupons = "";

                rl_applied_remove_coupon.setVisibility(View.GONE);
                payment_mode_layout.setVisibility(View.VISIBLE);


                if (Prefs.getInstance().coupons == null || Prefs.getInstance().coupons.equalsIgnoreCase("")) {
                    fare_amt_tv.setText(Prefs.getInstance().currency + " " + Prefs.getInstance().maxFare);
                } else {
                    fare_amt_tv.setText(Prefs.getInstance().currency + " " + Prefs.getInstance().maxFare + " Coupon code is successfully applied");
                }
            }
        });

        // Remove the destination and keep only the pickup marker
        addressremove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dropAddress.setText("Destination Required");
                // Clearing the map also removes any drawn route. Only the pickup marker at
                // `mCenterLatLong` is added back, so this needs the map to be ready and a pickup
                // point to be known.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().icon(
                        BitmapDescriptorFactory
                                .fromResource(R.drawable.pickup_location))
                        .position(mCenterLatLong));

            }
        });

        // Open the seat list in request page
        seat_list_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                seat_list_layouts.setVisibility(View.VISIBLE);
                fare_layout.setVisibility(View.GONE);
                // Example: an empty `maxSeat` gives `maxSiteSize` "1" and one row "1 SEAT"; a
                // `maxSeat` of "3" gives "1 SEAT", "2 SEATS", "3 SEATS". A non-numeric value makes
                // `parseInt` throw.
                if (Prefs.getInstance().maxSeat.equalsIgnoreCase("")) {
                    maxSiteSize = "1";
                } else {
                    maxSiteSize = Prefs.getInstance().maxSeat;
                }
                List<String> iamounst = new ArrayList<String>();
                for (int i = 1; i <= Integer.parseInt(maxSiteSize); i++) {
                    if (i == 1) {

                        iamounst.add((i) + " SEAT");
                    } else {

                        iamounst.add((i) + " SEATS");
                    }

                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_list_item_1,
                        iamounst);
                seat_listview.setAdapter(arrayAdapter);

            }
        });

        // Seat selection
        seat_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seat_list_layouts.setVisibility(View.GONE);
                fare_layout.setVisibility(View.VISIBLE);
                // Rows are numbered from 1, so tapping position 2 stores "3", and that text is
                // sent later as the `seat` field.
                spinner_seat.setText(position + 1 + "");
            }
        });

        // Back button steps back through the request screens
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // At step 0, back sets `tap` to -1 and closes the whole activity. At steps 1 to 3
                // it reverses what the matching forward tap showed or hid; any other value leaves
                // the screen unchanged.
                if (tap == 0) {
                    tap--;
                    getActivity().finish();

                } else if (tap == 1) {

                    tap--;
                    fare_layout.setVisibility(View.GONE);
                    ridetypeLayout.setVisibility(View.VISIBLE);

                } else if (tap == 2) {
                    tap--;
                    paymentModeList.setVisibility(View.GONE);
                    buttomContainer.setVisibility(View.VISIBLE);
                    mapholder.setVisibility(View.VISIBLE);

                    // Leaving the payment list copies the chosen mode back to the request panel.
                    // Any value other than CASH, ignoring case, shows the wallet icon and the
                    // label "Wallet".
                    if (paymentMode.equalsIgnoreCase("CASH")) {
                        payment_modelogo.setImageResource(R.drawable.cash_pay);
                        getlist_paymentmood_tv.setText("CASH");

                    } else {
                        payment_modelogo
                                .setImageResource(R.drawable.mywallet_pay);
                        getlist_paymentmood_tv.setText("Wallet");
                    }

                } else if (tap == 3) {
                    tap--;
                    offer_and_coupon_list_layout.setVisibility(View.GONE);
                    paymentModeList.setVisibility(View.VISIBLE);

                }

            }
        });

        // Request a ride
        requst_for_ride.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pickup fields come from `Prefs`, so they reflect the stored source and not
                // necessarily the map centre. The response is handled in the REQUEST_FOR_RIDE
                // branch, which dismisses this progress dialog.
                showProgressDialog();

                ArrayList<NameValuePair> postData = new ArrayList<>();
                postData.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
                postData.add(new BasicNameValuePair("latitude", Prefs.getInstance().sourceLat));
                postData.add(new BasicNameValuePair("longitude", Prefs.getInstance().sourceLng));
                postData.add(new BasicNameValuePair("pickup_location", Prefs.getInstance().sourceAddress));
                // With a chosen destination, its address and coordinates are sent. Without one,
                // the drop fields go out as an empty string and "0.0", "0.0".
                if (destitationLatLng != null) {
                    postData.add(new BasicNameValuePair("drop_location",Prefs.getInstance().destinationAddress));
                    postData.add(new BasicNameValuePair("dlatitude",String.valueOf(destitationLatLng.latitude)));
                    postData.add(new BasicNameValuePair("dlongitude",String.valueOf(destitationLatLng.longitude)));
                } else {
                    postData.add(new BasicNameValuePair("drop_location", ""));
                    postData.add(new BasicNameValuePair("dlatitude", "0.0"));
                    postData.add(new BasicNameValuePair("dlongitude", "0.0"));
                }

                postData.add(new BasicNameValuePair("vehicle_id", Prefs.getInstance().vehicleId));
                postData.add(new BasicNameValuePair("payment_method", paymentMode));
                // The seat value is whatever the seat label shows: `maxSeat` as set by
                // `rideForRequestPage`, or the number picked from the seat list.
                postData.add(new BasicNameValuePair("seat", spinner_seat.getText().toString()));
                postData.add(new BasicNameValuePair("ride_for", rideMode));
                // `Prefs.coupons` is set only after the server accepts a coupon, and the
                // remove-coupon row clears it, so this sends the last accepted code or an empty
                // value.
                postData.add(new BasicNameValuePair("coupon_code", Prefs.getInstance().coupons));
                postData.add(new BasicNameValuePair("action", "request_ride"));
                Common.getInstance().connectionRequest
                        .sendPostRequestToServer("https://api.example/web_services/member/request_ride", postData,
                                Map_Fragment_with_Back.this, REQUEST_FOR_RIDE, getActivity());

                Log.i(TAG, "https://api.example/web_services/member/request_ride");
                Log.i(TAG, postData.toString());


            }
        });

        coupons_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 2 to step 3: the payment list is hidden and the coupon list is opened and
                // filled from the server.
                tap++;
                paymentModeList.setVisibility(View.GONE);
                setOfferAndCouponsLayout();
            }
        });

        // Hardware back key mirrors the back button
        view.setFocusableInTouchMode(true);
        // Key events reach an `OnKeyListener` only through the view that has focus, so the root
        // view is made focusable in touch mode and takes focus. If a child view takes focus later,
        // the back key no longer reaches this listener.
        view.requestFocus();
        view.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("tag", "keyCode: " + keyCode);
                // Only the key-up of BACK is handled, so each press steps back once rather than
                // twice. Returning true consumes it so the activity does not also handle it, while
                // every other key returns false and passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.i("tag", "onKey Back listener is working!!!");
                    if (tap == 0) {

                        tap--;
                        getActivity().finish();

                    } else if (tap == 1) {

                        tap--;
                        fare_layout.setVisibility(View.GONE);
                        ridetypeLayout.setVisibility(View.VISIBLE);

                    } else if (tap == 2) {
                        tap--;
                        paymentModeList.setVisibility(View.GONE);
                        buttomContainer.setVisibility(View.VISIBLE);
                        mapholder.setVisibility(View.VISIBLE);

                        if (paymentMode.equalsIgnoreCase("CASH")) {
                            payment_modelogo
                                    .setImageResource(R.drawable.cash_pay);
                            getlist_paymentmood_tv.setText("CASH");

                        } else {
                            payment_modelogo
                                    .setImageResource(R.drawable.mywallet_pay);
                            getlist_paymentmood_tv.setText("Wallet");
                        }

                    } else if (tap == 3) {
                        tap--;
                        offer_and_coupon_list_layout.setVisibility(View.GONE);
                        paymentModeList.setVisibility(View.VISIBLE);

                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout is handled entirely by the shared confirmation dialog in `Common`.
                Common.getInstance().createAndShowAlertDialog(getActivity());
            }
        });


        if(Prefs.getInstance().user_country.equals("India")){
            rl_wallet_mode.setVisibility(View.GONE);
        } else {
            rl_wallet_mode.setVisibility(View.GONE);
        }

        fare_estimate_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds the estimate text from values saved by the ESTIMATED_FARE response.
                // Example: a currency "X", a base fare "50", base km "2" and a per-km price "12"
                // show "X 50 for first 2KM" and "After that X 12 /KM". Before any estimate, the
                // text shows whatever `Prefs` holds.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.fare_estimate_dialog);
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                TextView base_fare = (TextView) dialog.findViewById(R.id.base_fare);

                TextView details_fare = (TextView) dialog.findViewById(R.id.details_fare);

                base_fare.setText(Prefs.getInstance().currency + " " + Prefs.getInstance().baseFare + " for first " + Prefs.getInstance().base_fare_km + "KM");

                details_fare.setText("After that " + Prefs.getInstance().currency + " " + Prefs.getInstance().after_base_fare_price + " /KM");


                dialog.show();


            }
        });



        // Without arguments there is no package to book later, so the ride-later button is hidden
        // and the package fields stay null.
        if (getArguments() == null) {
            ridelaterTv.setVisibility(View.GONE); // booking later takes the package that the arguments name
            return view;
        }
        package_id = getArguments().getString("package_id");
        category_id = getArguments().getString("category_id");

        p_weight = getArguments().getString("p_weight");
        p_width = getArguments().getString("p_width");
        p_height = getArguments().getString("p_height");
        p_depth = getArguments().getString("p_depth");

        Log.v(TAG, "package_id = " + package_id);
        Log.v(TAG, "category_id = " + category_id);
        Log.v(TAG, "p_weight = " + p_weight);
        Log.v(TAG, "p_width = " + p_width);
        Log.v(TAG, "p_height = "+ p_height);
        Log.v(TAG, "p_depth = "+ p_depth);

        // Example: a weight "5" and dimensions "10", "4", "6" show "5 kg" and "10 * 4 * 6 in". A
        // missing argument appears as "null" in the text.
        tv_package_weight.setText(p_weight + " kg");
        tv_package_dimention.setText(p_width + " * " + p_height + " * " + p_depth + " in");

        return view;
    }

    /**
     * The show and hide calls both check the dialog's state first, so a show while it is already
     * up, or a hide while it is down, does nothing.
     */
    private void showProgressDialog() {
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Handles the autocomplete result. On success it stores the place as the destination, both in
     * the field and in `Prefs` as "name,\naddress", and shows it. It draws the route and requests
     * a fare only once a pickup point exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADDRESS_PLACE) {

            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                Log.e("Tag", "Place: "
                        + place.getAddress() + place.getPhoneNumber());

                // The destination is stored before the address check, so a place with an empty
                // address still becomes the destination sent with the ride request, even though no
                // route or fare is fetched for it.
                destitationLatLng = place.getLatLng();
                Prefs.getInstance().destinationAddress = place.getName() + ",\n" + place.getAddress();

                if (!place.getAddress().equals("")) {
                    dropAddress.setText(place.getName() + ",\n"
                            + place.getAddress() + "\n" + place.getPhoneNumber());
                    // If the device location has not arrived yet, there is no pickup to route
                    // from. The label is updated, but the route and fare wait until the user picks
                    // again.
                    if (mCenterLatLong == null)
                        return;
                    finalPath();
                    // Pickup coordinates come from `Prefs`, which `changeMap` fills whenever
                    // `mCenterLatLong` is set, so they are present by the time this runs.
                    getFareEstimate(Prefs.getInstance().user_id, Prefs.getInstance().sourceLat,
                            Prefs.getInstance().sourceLng, destitationLatLng, Prefs.getInstance().vehicleId);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(),
                        data);
                Log.e("Tag", status.getStatusMessage());

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                dropAddress.setText("Destination Required");
            }
        }
    }

    // Fill in ETA and fare on the request page
    void rideForRequestPage() {


        // A null ETA or the value "0" shows "N/A". Any other string is shown as given, for example
        // "7" becomes "ESTIMATE TIME OF ARRIVAL 7 MINUTES".
        if (Prefs.getInstance().etaTime != null && !Prefs.getInstance().etaTime.equalsIgnoreCase("0")) {
            est_time_as_message.setText("ESTIMATE TIME OF ARRIVAL "
                    + Prefs.getInstance().etaTime + " MINUTES");
        } else {
            est_time_as_message.setText("ESTIMATE TIME OF ARRIVAL N/A MINUTES");
        }

        // A fare of null or "0" hides the fare row. Otherwise a stored coupon adds the applied
        // note and swaps the payment row for the remove-coupon row; with no coupon, the payment
        // row shows and the remove-coupon row is hidden.
        if (Prefs.getInstance().maxFare != null && !Prefs.getInstance().maxFare.equalsIgnoreCase("0")) {
            _total_fare_layout.setVisibility(View.VISIBLE);
            if (Prefs.getInstance().coupons == null || Prefs.getInstance().coupons.equalsIgnoreCase("")) {

                fare_amt_tv.setText(Prefs.getInstance().currency + " " + Prefs.getInstance().maxFare);
                rl_applied_remove_coupon.setVisibility(View.GONE);
                payment_mode_layout.setVisibility(View.VISIBLE);
            } else {
                fare_amt_tv.setText(Prefs.getInstance().currency + " " + Prefs.getInstance().maxFare + " Coupon code is successfully applied");
                rl_applied_remove_coupon.setVisibility(View.VISIBLE);
                payment_mode_layout.setVisibility(View.GONE);
            }
        } else {
            _total_fare_layout.setVisibility(View.GONE);
        }

        // Each time the panel is filled, the label goes back to "CASH" and the seat label goes
        // back to `maxSeat`, whatever was picked before.
        getlist_paymentmood_tv.setText("CASH");

        spinner_seat.setText(Prefs.getInstance().maxSeat);

    }

    /**
     * Runs once the location client connects. It uses the last known location right away if there
     * is one, and then asks for updates every 10 s (at most every 5 s) at high accuracy.
     * `onLocationChanged` stops those updates after the first reading.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // When neither fine nor coarse location is granted, it returns before reading the location
        // or asking for updates. Only a later reconnect, for example on the next `onStart`, tries
        // again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        Location mLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);


        // With no last location, the listener is removed first. The request below then registers
        // it again, so only that new request stays active.
        if (mLocation != null) {
            changeMap(mLocation);
            Log.d(TAG, "ON connected");
        } else {

            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The catch covers the request failing at run time, for example when permission is revoked
        // after the check above; such a failure is only printed.
        try {

            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.i(TAG, "Connection suspended");
        // Reconnecting leads back to `onConnected`, which requests location updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // One reading is enough: the map is moved to it, and the updates are removed right
            // after, even when the location is null.
            if (location != null) {

                changeMap(location);
            }

            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the map for all later drawing. Before API 23, location permission is granted at
     * install, so the my-location layer is enabled directly. From API 23 it is enabled only if
     * fine location has been granted at run time.
     */
    @Override
    public void onMapReady(final GoogleMap mMap) {
        Log.d(TAG, "OnMapReady");
        this.mMap = mMap;
        if (Build.VERSION.SDK_INT < 23) {

            this.mMap.setMyLocationEnabled(true);

        } else {

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.mMap.setMyLocationEnabled(true);

            }

        }
        this.mMap.getUiSettings().setCompassEnabled(false);
        this.mMap.getUiSettings().setMyLocationButtonEnabled(true);


    }

    /**
     * Only builds the client; `onStart` connects it and `onStop` disconnects it.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Moves the camera to the pickup point and triggers `getData`. If no source is stored yet, the
     * device location becomes the source and its coordinates are saved as its address. Otherwise
     * the stored source wins over where the device actually is.
     */
    private void changeMap(Location location) {

        Log.d(TAG, "Reaching map" + mMap);

        // Both permissions denied ends the call before anything is stored or drawn. Granting only
        // coarse passes this check.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // check if map is created successfully or not
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            // Example: with no stored source and a reading at 12.5, 77.25, `sourceLat` becomes
            // "12.5", `sourceLng` "77.25" and `sourceAddress` "12.5, 77.25". These are saved so
            // that later visits and the ride request reuse them.
            if (Prefs.getInstance().sourceLat.equals("")) {
                Prefs.getInstance().sourceLat = String.valueOf(location.getLatitude());
                Prefs.getInstance().sourceLng = String.valueOf(location.getLongitude());
                Prefs.getInstance().sourceAddress = location.getLatitude() + ", " + location.getLongitude();
                Prefs.getInstance().savePrefs2(getActivity());
            }
            // Rebuilt from the stored strings rather than from `location`, so a source saved
            // earlier stays the pickup. Both strings must parse as doubles.
            mCenterLatLong = new LatLng(Double.parseDouble(Prefs.getInstance().sourceLat), Double.parseDouble(Prefs.getInstance().sourceLng));


            LatLng latLong;

            latLong = new LatLng(mCenterLatLong.latitude,
                    mCenterLatLong.longitude);


            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);

            // Zoom level 14 with the stored pickup as the camera centre.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    latLong, 14);
            mMap.moveCamera(cameraUpdate);
            getData();
        } else {
            Toast.makeText(getActivity(), "Sorry! unable to create maps",
                    Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onResume() {

        super.onResume();
    }


    /**
     * Asks the server for the fare between pickup and `dlocation`. All four coordinates are
     * trimmed to at most six decimals first. The ESTIMATED_FARE branch of `onResponse` stores the
     * rates and the total and dismisses the progress dialog shown here.
     */
    void getFareEstimate(String user_id, String lat, String lng, LatLng dlocation, String vehicle_id) {
        String dlat = String.valueOf(dlocation.latitude);
        String dlng = String.valueOf(dlocation.longitude);


        // The pattern "##.######" keeps up to six fraction digits and drops trailing zeros.
        // Example: 12.97159876 is sent as "12.971599" and 77.5 as "77.5".
        DecimalFormat sixDecimalForm = new DecimalFormat("##.######");
        double plat = Double.parseDouble(lat);
        double plng = Double.parseDouble(lng);
        double platdrop = Double.parseDouble(dlat);
        double plngdrop = Double.parseDouble(dlng);

        String slat = sixDecimalForm.format(plat);
        String slng = sixDecimalForm.format(plng);
        String elat = sixDecimalForm.format(platdrop);
        String elng = sixDecimalForm.format(plngdrop);
        showProgressDialog();

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("user_id", user_id));
        postData.add(new BasicNameValuePair("latitude",slat));
        postData.add(new BasicNameValuePair("longitude",slng));
        postData.add(new BasicNameValuePair("dlatitude",elat));
        postData.add(new BasicNameValuePair("dlongitude",elng));
        postData.add(new BasicNameValuePair("vehicle_id",vehicle_id));


        Log.i("CHECK", postData.toString());
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/member/estimate_fare",
                postData, this, ESTIMATED_FARE, getActivity());

    }


    /**
     * Redraws the map for a pickup and a destination: it clears all overlays, adds both markers
     * and starts the route download. `mMap`, `mCenterLatLong` and `destitationLatLng` must all be
     * non-null.
     */
    void finalPath() {

        mMap.clear();

        mMap.addMarker(new MarkerOptions().icon(
                BitmapDescriptorFactory
                        .fromResource(R.drawable.pickup_location))
                .position(mCenterLatLong));
        mMap.addMarker(new MarkerOptions().icon(
                BitmapDescriptorFactory
                        .fromResource(R.drawable.drop_location))
                .position(destitationLatLng));
        RouteDraw();

    }

    /**
     * Restores the trip from `Prefs` after the camera move. When source and destination
     * coordinates are all stored, both are rebuilt and the route is drawn. When only the source
     * exists, just the pickup marker is added. The address labels are filled in either case.
     */
    void getData() {


        // The check is on length only, so every stored coordinate must also parse as a double or
        // `parseDouble` throws.
        if (Prefs.getInstance().sourceLat.length() > 0 && Prefs.getInstance().sourceLng.length() > 0 &&
                Prefs.getInstance().destinationLat.length() > 0 && Prefs.getInstance().destinationLng.length() > 0) {
            mCenterLatLong = new LatLng(Double.parseDouble(Prefs.getInstance().sourceLat), Double.parseDouble(Prefs.getInstance().sourceLng));

            destitationLatLng = new LatLng(Double.parseDouble(Prefs.getInstance().destinationLat), Double.parseDouble(Prefs.getInstance().destinationLng));


            finalPath();
        } else {
            if (Prefs.getInstance().sourceLat.length() > 0 && Prefs.getInstance().sourceLng.length() > 0) {
                mCenterLatLong = new LatLng(Double.parseDouble(Prefs.getInstance().sourceLat), Double.parseDouble(Prefs.getInstance().sourceLng));
                mMap.addMarker(new MarkerOptions().icon(
                        BitmapDescriptorFactory
                                .fromResource(R.drawable.pickup_location))
                        .position(mCenterLatLong));

            }
        }
        mLocationAddress.setText(Prefs.getInstance().sourceAddress);
        // An empty stored destination address shows the "Destination Required" prompt instead of a
        // blank.
        if (Prefs.getInstance().destinationAddress.equalsIgnoreCase("")) {
            dropAddress.setText("Destination Required");
        } else {
            dropAddress.setText(Prefs.getInstance().destinationAddress);
        }

    }

    private void RouteDraw() {
        // Builds a Directions API query such as
        // "origin=12.5,77.25&destination=12.6,77.3&sensor=false", then downloads it on a
        // background thread with `ReadTask`. `ReadTask` passes the JSON to `ParserTask`, which
        // draws the polyline on the main thread.
        try {
            // Origin of route
            String str_origin = "origin=" + mCenterLatLong.latitude + ","
                    + mCenterLatLong.longitude;

            // Destination of route
            String str_dest = "destination=" + destitationLatLng.latitude + ","
                    + destitationLatLng.longitude;

            // Building the parameters to the web service
            String parameters = str_origin + "&" + str_dest + "&sensor=false";

            // Getting URL to the Google Directions API
            String url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters;
            // Start downloading json data from Google Directions API
            new ReadTask().execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fetches data from url passed
    private class ReadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            String data;
            // Any exception from the download is logged and becomes an empty string. That string
            // passes the null check in `onPostExecute`, fails in the JSON parser, leaves `routes`
            // null, and so leads to the "Server not responding" alert in `ParserTask`.
            try {
                Log.e("URL", url[0]);
                HttpConnection httpConnection = new HttpConnection();
                data = httpConnection.readUrl(url[0]);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                data = "";
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String jsonData) {
            super.onPostExecute(jsonData);

            // Parsing also runs off the main thread, in a second task, so large responses do not
            // block the UI; only a null result skips it.
            if (jsonData != null) {
                ParserTask parserTask = new ParserTask();
                // Invokes the thread for parsing the JSON data
                parserTask.execute(jsonData);
            } else {
                new Common()
                        .showAlert(getActivity(),
                                "Server not responding. Please retry");
            }
        }
    }

    /**
     * Turns the Directions JSON into routes with `PathJSONParser`, where each route is a list of
     * points held as maps with "lat" and "lng" strings. It draws the result on the main thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Keeps a copy of the raw JSON last parsed; it is not read anywhere in this class.
         */
        String jsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null whenever the JSON or the parser throws, which `onPostExecute` reports as
            // the server not responding.
            List<List<HashMap<String, String>>> routes = null;

            try {
                this.jsonData = jsonData[0];

                jObject = new JSONObject(jsonData[0]);

                PathJSONParser parser = new PathJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            try {
                PolylineOptions lineOptions = null;
                if (result != null) {
                    if (result.size() > 0) {

                        // Traversing through all the routes
                        for (int i = 0; i < result.size(); i++) {
                            List<LatLng> points = new ArrayList<LatLng>();
                            // A new options object is made for each route and replaces the one
                            // before. Example: with two routes, only the second route's points
                            // reach `addPolyline`.
                            lineOptions = new PolylineOptions();

                            // Fetching i-th route
                            List<HashMap<String, String>> path = result.get(i);

                            // Fetching all the points in i-th route
                            for (int j = 0; j < path.size(); j++) {
                                HashMap<String, String> point = path.get(j);

                                // Each point must hold numeric "lat" and "lng" strings. A bad
                                // point throws and lands in the outer catch, and nothing is drawn.
                                double lat = Double.parseDouble(point.get("lat"));
                                double lng = Double.parseDouble(point.get("lng"));
                                LatLng position = new LatLng(lat, lng);
                                points.add(position);
                            }

                            // Adding all the points in the route to
                            // LineOptions
                            lineOptions.addAll(points);
                            // The line is 12 pixels wide and uses the app's colour resource. That
                            // resource is read through `getActivity()`, which needs the fragment
                            // to still be attached.
                            lineOptions.width(12);
                            lineOptions.color(getActivity().getResources().getColor(R.color.app_color));

                        }
                        // Drawing the last route's polyline in the Google Map

                        if (lineOptions != null) {
                            mMap.addPolyline(lineOptions);

                        }

                    } else {
                        lineOptions = new PolylineOptions();
                    }
                } else {

                    // A null result, for example from an empty download or a parse error, shows a
                    // retry alert. An empty route list draws nothing and shows no message.
                    new Common().showAlert(getActivity(),
                            "Server not responding. Please retry");

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


    /**
     * Dispatches every server reply by `responseId` inside one runnable posted to `handler`, so
     * the views are touched on that thread. Each branch parses `getData()` as JSON and checks that
     * `success` equals "true" (case ignored). On success it updates `Prefs` or the views;
     * otherwise it toasts the server's `error` text.
     */
    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {

        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // An error reply dismisses the progress dialog and toasts the message. No
                        // branch returns after this, so the id-specific handling below still runs
                        // and usually fails to parse, and that exception is caught.
                        if (responseObj.isError()) {
                            hideProgressDialog();
                            Log.i("jsonObject isError 11 ", responseObj.toString());
                            Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        }
                        if (responseId == GET_WALLET) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.getData());

                                hideProgressDialog();
                                Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                                // On success, `balance.available_amount` is shown in a cancelable
                                // dialog that closes on OK. Example: an amount "25" reads "Your
                                // total wallet balance : 25".
                                if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                                    JSONObject jsonObjectres = new JSONObject();
                                    jsonObjectres = jsonObject.getJSONObject("balance");
                                    String balanceMessage = "Your total wallet balance : " + jsonObjectres.getString("available_amount");

                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(true);
                                    dialog.setContentView(R.layout.wallet_alert_dialog);
                                    dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                                            LayoutParams.WRAP_CONTENT);

                                    TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);

                                    TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);

                                    message_tv.setText(balanceMessage);


                                    ok_tv.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();


                                        }
                                    });

                                    dialog.show();


                                } else {

                                    Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException ex) {
                            }

                        } else if (responseId == REQUEST_FOR_RIDE) {
                            try {
                                JSONObject jsonObject = null;
                                hideProgressDialog();

                                jsonObject = new JSONObject(responseObj.getData());
                                Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                                if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {


                                    // When the fare row is visible, the confirmation shows the
                                    // stored `maxFare` as a fare; otherwise it shows the server's
                                    // `message`. Either way the dialog leads back to the home
                                    // screen after five seconds.
                                    if (_total_fare_layout.getVisibility()==View.VISIBLE){

                                        showTipDailog(Prefs.getInstance().maxFare,true);

                                    }
                                    else {
                                        showTipDailog(jsonObject.getString("message").toString(),false);
                                    }


                                }else{
                                    Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException ex) {

                                hideProgressDialog();
                            }


                        }

                        if (responseId == VEHICLE_TYPE) {
                            try {
                                // Only the first vehicle type in `res` is used. Its id and seat
                                // count are saved so that later launches skip this request.
                                JSONObject vehicle = new JSONObject(responseObj.getData()).getJSONArray("res").getJSONObject(0);
                                Prefs.getInstance().vehicleId = vehicle.getString("id");
                                Prefs.getInstance().maxSeat = vehicle.getString("seat");
                                Prefs.getInstance().savePrefs2(getActivity());
                            } catch (JSONException e) {
                            }
                        }

                        if (responseId == ESTIMATED_FARE) {

                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.getData());
                                hideProgressDialog();
                                Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                                // The four rate fields are always stored for the fare-estimate
                                // dialog, and `total_price` becomes `maxFare` in both branches.
                                // Only when the request panel is visible does the fare row appear
                                // with the new total; otherwise `rideForRequestPage` shows it when
                                // the panel opens.
                                if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                                    JSONObject rates = jsonObject.getJSONObject("res");
                                    Prefs.getInstance().etaTime = rates.getString("estimate_time");
                                    Prefs.getInstance().baseFare = rates.getString("base_fare_price");
                                    Prefs.getInstance().base_fare_km = rates.getString("base_fare_km");
                                    Prefs.getInstance().after_base_fare_price = rates.getString("after_base_fare_price");
                                    if (fare_layout.getVisibility() == View.VISIBLE) {
                                        JSONObject jsonObjectres = new JSONObject();
                                        jsonObjectres = jsonObject.getJSONObject("res");

                                        Prefs.getInstance().maxFare = jsonObjectres.getString("total_price");
                                        Prefs.getInstance().savePrefs2(getActivity());
                                        _total_fare_layout.setVisibility(View.VISIBLE);
                                        fare_amt_tv.setText(Prefs.getInstance().currency + " " + Prefs.getInstance().maxFare);
                                    }

                                    else{
                                        JSONObject jsonObjectres = new JSONObject();
                                        jsonObjectres = jsonObject.getJSONObject("res");
                                        Prefs.getInstance().maxFare = jsonObjectres.getString("total_price");
                                        Prefs.getInstance().savePrefs2(getActivity());
                                    }

                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }




                        // Each coupon in `res` becomes a model with its check flag false and is
                        // appended to the list that `getOfferData` cleared. `SetDataToList` then
                        // binds the list. Any missing field throws, and the "No Record Found"
                        // toast is shown.
                        if (responseId == GETOFFER) {
                            try {

                                JSONObject jsonObjectmain = new JSONObject(responseObj.getData());

                                hideProgressDialog();
                                Log.i("jsonObject isSucccc 22 ", jsonObjectmain.toString());
                                if (jsonObjectmain.getString("success").toString().equalsIgnoreCase("true")) {
                                    JSONArray jsonArray = new JSONArray();
                                    jsonArray = jsonObjectmain.getJSONArray("res");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                                        String coupon_id = jsonObj.getString("coupon_id");
                                        String coupon_title = jsonObj.getString("coupon_title");
                                        String coupon_code = jsonObj.getString("coupon_code");
                                        String coupon_type = jsonObj.getString("coupon_type");
                                        String usage_count = jsonObj.getString("usage_count");
                                        String total_usage_count = jsonObj.getString("total_usage_count");
                                        String coupon_for = jsonObj.getString("coupon_for");
                                        String coupon_discount = jsonObj.getString("coupon_discount");
                                        String maximum_coupon_discount = jsonObj.getString("maximum_coupon_discount");
                                        String minimum_order_amount = jsonObj.getString("minimum_order_amount");
                                        String start_date = jsonObj.getString("start_date");
                                        String end_date = jsonObj.getString("end_date");
                                        String status = jsonObj.getString("status");

                                        OffersAndCouponsModel offersAndCouponsModel = new OffersAndCouponsModel(coupon_id, coupon_title, coupon_code, coupon_type, usage_count, total_usage_count,
                                                coupon_for, coupon_discount, maximum_coupon_discount, minimum_order_amount, start_date, end_date, status, false);
                                        offerAndCouponsList.add(offersAndCouponsModel);


                                    }
                                    SetDataToList();
                                } else {

                                    Toast.makeText(getActivity(), jsonObjectmain.getString("error").toString(), Toast.LENGTH_SHORT).show();


                                }

                            } catch (JSONException exc) {
                                Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                            }

                        }

                        try {
                            // On success the acceptance alert appears and the ticked code is saved
                            // as `Prefs.coupons`. This happens before the user can press OK, so
                            // `rideForRequestPage` in that button then shows the coupon as
                            // applied. A refused code only shows the server's error and keeps the
                            // previous coupon.
                            if(responseId==apply_coupon){
                                JSONObject jsonObject = new JSONObject(responseObj.getData());

                                hideProgressDialog();
                                Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                                if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                                    showAlert(getActivity(),jsonObject.getString("message"));
                                    Prefs.getInstance().coupons = couponCode;
                                    Prefs.getInstance().savePrefs2(getActivity());
                                    adapter.notifyDataSetChanged();
                                }else{
                                    Toast.makeText(getActivity(),jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                                }
                            }else if(responseId==ONLINE_OFFLINE){
                                // For this id, only the parse and the dismissal of the progress
                                // dialog take place; a parse error is swallowed.
                                JSONObject jsonObject = new JSONObject(responseObj.getData());
                                hideProgressDialog();
                            }
                        } catch (JSONException EXC) {
                        }
                    }
                }
        );
    }



    /**
     * Shows a non-cancelable message whose OK button closes the coupon list and returns to the
     * request panel with its fare row visible. It then refills the panel, so a newly accepted
     * coupon appears as applied.
     */
    public void showAlert(Context context , String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                offer_and_coupon_list_layout.setVisibility(View.GONE);
                                buttomContainer.setVisibility(View.VISIBLE);
                                mapholder.setVisibility(View.VISIBLE);
                                ridetypeLayout.setVisibility(View.GONE);
                                fare_layout.setVisibility(View.VISIBLE);
                                _total_fare_layout.setVisibility(View.VISIBLE);
                                rideForRequestPage();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();


    }

    /**
     * Shows the ride-request confirmation as a full-screen dialog on a transparent background that
     * the user cannot dismiss. A background thread then closes it after five seconds, opens
     * `HomeActivity` as a fresh task and finishes this activity.
     */
    void showTipDailog(String message, boolean isFare) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ride_request_confire_layout);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        TextView textView =(TextView)dialog.findViewById(R.id.fare);

        // With `isFare` true, `message` is taken as an amount and wrapped in a fare sentence with
        // the currency. With `isFare` false, the server's message is shown unchanged.
        if(isFare){
           textView.setText("Your Runnerz Fare is  " + Prefs.getInstance().currency+" "+message);
        }else{
            textView.setText(message);
        }
        dialog.show();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The wait runs on its own thread so the UI is not blocked. If the fragment
                    // has detached by then, `getActivity()` is null, and the resulting exception
                    // is caught and only logged.
                    sleep(5000);
                    dialog.cancel();
                    Common.getInstance().currentFragmentName = "";
                    Intent i = new Intent(getActivity(),
                            HomeActivity.class);
                    // `CLEAR_TASK` with `NEW_TASK` removes every activity in the current task, so
                    // back from the home screen does not return to this request flow.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    getActivity().finish();

                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                }
            }
        };
        thread.start();

    }


    void setOfferAndCouponsLayout() {

        offer_and_coupon_list_layout.setVisibility(View.VISIBLE);
        getOfferData();

    }


    /**
     * Clearing before the request keeps a second visit to the coupon list from showing each coupon
     * twice. The GETOFFER response refills the list and dismisses the progress dialog shown here.
     */
    public void getOfferData() {
        offerAndCouponsList.clear();

        showProgressDialog();
        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/member/coupon",
                postData, this, GETOFFER, getActivity());
    }



    /**
     * Asks the server to accept `code` for this user, with an empty order id because no ride
     * exists yet. The apply_coupon branch of `onResponse` handles the reply using the code kept in
     * `couponCode`.
     */
    public void apply_coupon(String code) {
        showProgressDialog();
        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));

        postData.add(new BasicNameValuePair("coupon_code", code));
        postData.add(new BasicNameValuePair("order_id", ""));
        postData.add(new BasicNameValuePair("action", "apply_coupon"));
        Log.i("Map_Fragment_with_Back", "apply_coupon url = https://api.example/web_services/member/apply_coupon" + postData);
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/member/apply_coupon",
                postData, this, apply_coupon, getActivity());

    }


    /**
     * A new adapter is made on each fetch, over the same list object that `getModel` returns, so
     * rows change in place when the list or its check flags change.
     */
    void SetDataToList() {

        adapter = new OferAndCouponsListAdapter(getActivity(), getModel());
        offerlistview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private List<OffersAndCouponsModel> getModel() {
        return offerAndCouponsList;
    }

    /**
     * Renders one coupon per row, with its code, a discount description, the validity dates and a
     * checkbox. Ticking a row asks the server to apply that coupon and marks only that row as
     * checked in the models.
     */
    public class OferAndCouponsListAdapter extends BaseAdapter {
        private final List<OffersAndCouponsModel> list;
        private Context mContext;
        TextView offercode1, offers_details, coupons_code, validity_tv;

        public OferAndCouponsListAdapter(Context context, List<OffersAndCouponsModel> list) {

            mContext = context;
            this.list = list;

        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int arg0) {

            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {

            // Every row reports id 0, so the ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // New rows are inflated and their child views cached as tags keyed by view id.
            // Recycled rows read the children back from those tags, which avoids repeated
            // `findViewById` calls.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                convertView = new View(mContext);
                convertView = inflater.inflate(
                        R.layout.single_my_offers_coupons_row, null);

                offercode1 = (TextView) convertView.findViewById(R.id.offercode1);

                offers_details = (TextView) convertView.findViewById(R.id.offers_details);
                coupons_code = (TextView) convertView.findViewById(R.id.coupons_code);
                validity_tv = (TextView) convertView.findViewById(R.id.validity_tv);
                check_box_offers = (CheckBox) convertView.findViewById(R.id.check_box_offers);

                convertView.setTag(R.id.offercode1, offercode1);
                convertView.setTag(R.id.offers_details, offers_details);
                convertView.setTag(R.id.coupons_code, coupons_code);
                convertView.setTag(R.id.validity_tv, validity_tv);
                convertView.setTag(R.id.check_box_offers, check_box_offers);

            } else {
                offercode1 = (TextView) convertView.getTag(R.id.offercode1);
                offers_details = (TextView) convertView.getTag(R.id.offers_details);
                coupons_code = (TextView) convertView.getTag(R.id.coupons_code);
                validity_tv = (TextView) convertView.getTag(R.id.validity_tv);
                check_box_offers = (CheckBox) convertView.getTag(R.id.check_box_offers);
            }


            offercode1.setText(list.get(position).getCouponcode());

            coupons_code.setText(list.get(position).getCouponcode());
            // Type "p" means a percentage capped at a maximum. Example: a discount "10", a cap
            // "50" and a usage "2" read "Get 10% offers, Max amount X 50, valid limit per user is
            // 2". Any other type is shown as a flat amount in the currency.
            if (list.get(position).getCoupon_type().equalsIgnoreCase("p"))
                offers_details.setText("Get " + (list.get(position).getCoupon_discount()) + "% offers, " + "Max amount  " + Prefs.getInstance().currency + " " + list.get(position).getMaximum_coupon_discount() + ", valid limit per user is " + list.get(position).getUsage_count());
            else
                offers_details.setText("Get " + Prefs.getInstance().currency + " " + (list.get(position).getCoupon_discount()) + " offer. valid limit per user is " + list.get(position).getUsage_count());
            validity_tv.setText("vaild Form :" + list.get(position).getStart_date() + "- Till :" + list.get(position).getEnd_date());
            // The box state is set from the model on every bind, so a recycled row does not keep
            // the tick of the coupon it showed before.
            if (list.get(position).isCheck()) {
                check_box_offers.setChecked(true);
            } else {
                check_box_offers.setChecked(false);
            }
            // A new listener is attached on each bind, capturing this row's `position`, so a
            // recycled view always applies the coupon it currently shows.
            check_box_offers.setOnClickListener(new OnClickListener() {
                @Override


                public void onClick(View v) {
                    couponCode = list.get(position).getCouponcode();
                    apply_coupon(couponCode);

                    // Marks only the tapped coupon as checked in the models, so at most one is
                    // selected. The other rows' boxes update when the adapter is refreshed after
                    // the server accepts the coupon.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == position) {
                            list.get(i).setCheck(true);
                            pos = position;
                        } else {
                            list.get(i).setCheck(false);
                        }
                    }
                }
            });


            return convertView;
        }
    }
}
