/*
 * Shows the current order's ID, payment mode and coupon, marks pickup and drop on a map and draws
 * a driving route between them. onCreateView reads everything from SharedPreferences and asks the
 * child SupportMapFragment for its map. onMapReady adds the markers and starts RouteTask only when
 * both points parsed. RouteTask downloads the Directions JSON on a worker thread, parses it with
 * PathJSONParser and draws a polyline on the UI thread, so it relies on onMapReady having set mMap
 * first.
 */
package co.obdevex.runnerz.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obdevex.runnerz.HttpConnection;
import co.obdevex.runnerz.PathJSONParser;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The ride under way: the order written to "CommonPrefs_driverInfo" by RideHistoryRecent,
 * with its pickup, drop and route on the map.
 */
public class EnRoute_Fragment extends Fragment implements OnMapReadyCallback {
    private static String TAG = EnRoute_Fragment.class.getSimpleName();
    View view;
    Context mContext;
    TextView tv_order_id, tv_payment_mode, tv_coupon;
    private GoogleMap mMap;
    /**
     * Null when the stored coordinates are missing or are not numbers; onMapReady then skips that
     * marker and the route.
     */
    LatLng pickLatLng, dropLatLng;
    String orderId, paymentMode, coupon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.enroute, container, false);
        // The hosting activity, used as the Context for preferences and resources.
        mContext = getActivity();

        tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
        tv_payment_mode = (TextView) view.findViewById(R.id.tv_payment_mode);
        tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);

        SharedPreferences settings = mContext.getSharedPreferences("CommonPrefs_driverInfo", Context.MODE_PRIVATE);
        orderId = settings.getString("ORDERID", "");
        paymentMode = settings.getString("PAYMENTMODE", "");
        coupon = settings.getString("COUPON", "");
        // Coordinates are stored as text and default to the empty string, which toLatLng turns
        // into null.
        pickLatLng = toLatLng(settings.getString("PICK_LAT", ""), settings.getString("PICK_LNG", ""));
        dropLatLng = toLatLng(settings.getString("DROP_LAT", ""), settings.getString("DROP_LNG", ""));

        tv_order_id.setText("Order ID : " + orderId);
        tv_payment_mode.setText("Payment Mode : " + paymentMode);
        tv_coupon.setText("Coupon : " + (coupon.length() > 0 ? coupon : "-"));

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.enroute_map);
        // The map arrives later through onMapReady, so nothing may touch mMap before that callback
        // runs.
        mapFragment.getMapAsync(this);

        return view;
    }

    /**
     * Parses both strings as doubles; "12.9" and "77.6" give LatLng(12.9, 77.6), while any
     * failure, such as an empty string or "abc", returns null instead of throwing.
     */
    private LatLng toLatLng(String lat, String lng) {
        try {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (pickLatLng != null) {
            mMap.addMarker(new MarkerOptions().icon(
                    BitmapDescriptorFactory
                            .fromResource(R.drawable.pickup_location))
                    .position(pickLatLng));
            // The camera centres on the pickup point at zoom 14; with no pickup it stays where the
            // map started.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickLatLng, 14));
        }
        if (dropLatLng != null) {
            mMap.addMarker(new MarkerOptions().icon(
                    BitmapDescriptorFactory
                            .fromResource(R.drawable.drop_location))
                    .position(dropLatLng));
        }
        // A route needs both ends, so when either is missing the map shows markers only.
        if (pickLatLng != null && dropLatLng != null) {
            // Origin and destination are the doubles printed in decimal and joined as "lat,lng".
            String url = "https://maps.googleapis.com/maps/api/directions/json?origin="
                    + pickLatLng.latitude + "," + pickLatLng.longitude
                    + "&destination=" + dropLatLng.latitude + "," + dropLatLng.longitude
                    + "&sensor=false&mode=driving";
            new RouteTask().execute(url);
        }
    }

    // Downloads and parses the route in non-ui thread, draws it in UI thread
    private class RouteTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... url) {
            // Stays null when the download, the JSON parse or the path parse throws, and
            // onPostExecute reports that as a server failure.
            List<List<HashMap<String, String>>> routes = null;
            try {
                Log.e("URL", url[0]);
                String data = new HttpConnection().readUrl(url[0]);
                routes = new PathJSONParser().parse(new JSONObject(data));
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // The task may finish after the fragment is removed; without this check getActivity
            // would be null below.
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                new Common().showAlert(getActivity(),
                        "Server not responding. Please retry");
                return;
            }
            PolylineOptions lineOptions = null;
            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                // Each route is a list of maps holding "lat" and "lng" strings, which are turned
                // into LatLng points here.
                List<LatLng> points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    points.add(new LatLng(Double.parseDouble(point.get("lat")),
                            Double.parseDouble(point.get("lng"))));
                }
                lineOptions.addAll(points);
                lineOptions.width(12);
                // getActivity is non-null here because the isAdded check above passed.
                lineOptions.color(getActivity().getResources().getColor(R.color.app_color));
            }
            // Drawing the last route's polyline in the Google Map
            if (lineOptions != null) {
                // mMap is set because the task starts only from onMapReady; an empty result leaves
                // lineOptions null, and nothing is drawn.
                mMap.addPolyline(lineOptions);
            }
        }
    }
}
