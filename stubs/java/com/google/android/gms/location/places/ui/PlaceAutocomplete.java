// Stand-in for Google Play services' (old places API) PlaceAutocomplete: the IntentBuilder makes an Intent for the
// picker stand-in PlaceAutocompleteActivity (mode in extra "mode"); getPlace and getStatus read the picker's
// result Intent with the extra keys documented in PlaceAutocompleteActivity.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    private PlaceAutocomplete() {
    }

    public static final class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class)
                    .putExtra(PlaceAutocompleteActivity.EXTRA_MODE, mode);
        }
    }

    /**
     * The place in a picker result Intent; missing name, address, phone or id read as "", a missing
     * latitude/longitude as a null LatLng. Null for a null Intent.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null) return null;
        LatLng latLng = null;
        if (intent.hasExtra(PlaceAutocompleteActivity.EXTRA_LAT) && intent.hasExtra(PlaceAutocompleteActivity.EXTRA_LNG)) {
            latLng = new LatLng(intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LAT, 0),
                    intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LNG, 0));
        }
        return new Place(text(intent, PlaceAutocompleteActivity.EXTRA_ID),
                text(intent, PlaceAutocompleteActivity.EXTRA_NAME),
                text(intent, PlaceAutocompleteActivity.EXTRA_ADDRESS),
                text(intent, PlaceAutocompleteActivity.EXTRA_PHONE),
                latLng);
    }

    /** A Status with the result Intent's "status_message" extra, or "Place picker error" when there is none. */
    public static Status getStatus(Context context, Intent intent) {
        String message = intent == null ? null : intent.getStringExtra(PlaceAutocompleteActivity.EXTRA_STATUS_MESSAGE);
        return new Status(message != null ? message : "Place picker error");
    }

    private static String text(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value != null ? value : "";
    }
}
