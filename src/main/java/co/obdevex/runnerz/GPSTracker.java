/*
 * Looks up one last-known position during construction and exposes it through getters; it
 * registers for no updates, so the values do not change afterwards. canGetLocation only tells
 * whether either provider was switched on, so it can be true while both coordinates are still 0.0
 * because neither provider held a stored fix. showSettingsAlert opens the system location settings
 * when the user accepts.
 */
package co.obdevex.runnerz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the device's last known position once, when constructed: GPS first, then network.
 */
public class GPSTracker {

    private final Context mContext;

    /**
     * Public and written once, during construction; true only if the GPS provider was enabled at
     * that moment.
     */
    public boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean canGetLocation = false;

    private Location location;
    /**
     * Both stay 0.0 when no provider returned a location or the lookup threw.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // True when either provider is enabled, even if neither has a stored fix.
            canGetLocation = isGPSEnabled || isNetworkEnabled;

            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // Network is asked only when GPS gave no fix, so a GPS fix wins when both exist.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // getLastKnownLocation throws without location permission; the provider flags set
            // before the throw keep their values and the coordinates stay 0.0.
            Log.e("GPSTracker", "Location permission not granted", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Asks the user to turn location on, opening the location settings on "Settings".
     */
    public void showSettingsAlert() {
        // The builder needs a context that can show a dialog, which in Android means an Activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
