// Stand-in for the Places SDK's autocomplete picker screen: it is not in the manifest and finishes at once with
// RESULT_CANCELED. Tests hand a result back themselves (e.g. through Robolectric) built with resultIntent(...).
// Result Intent extras (all optional): "place_id", "place_name", "place_address" (String), "place_lat",
// "place_lng" (double) — read by Autocomplete.getPlaceFromIntent — and "status_message" (String, for a
// RESULT_ERROR result; the app reads it with the old PlaceAutocomplete.getStatus, which uses the same key).
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_FIELDS = "place_fields";
    public static final String EXTRA_ID = "place_id";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_LAT = "place_lat";
    public static final String EXTRA_LNG = "place_lng";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    /** A picker result Intent for a picked place (add a "place_id" extra as needed). */
    public static Intent resultIntent(String name, String address, double lat, double lng) {
        return new Intent()
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_ADDRESS, address)
                .putExtra(EXTRA_LAT, lat)
                .putExtra(EXTRA_LNG, lng);
    }
}
