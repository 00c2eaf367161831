// Stand-in for the Places SDK's autocomplete picker screen: the same stand-in screen and result extras as the old
// picker's (PlaceAutocompleteActivity, which documents the extras and builds a result with resultIntent(...)), plus
// the error result code the app tests for.
package com.google.android.libraries.places.widget;

import android.app.Activity;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

public class AutocompleteActivity extends PlaceAutocompleteActivity {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static final String EXTRA_FIELDS = "place_fields";
}
