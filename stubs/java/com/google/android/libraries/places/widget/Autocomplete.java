// Stand-in for the Places SDK's Autocomplete: the IntentBuilder makes an Intent for the picker stand-in
// AutocompleteActivity (extras "mode": the mode's name, "place_fields": the field names asked for);
// getPlaceFromIntent reads the picker's result Intent with the extra keys documented in AutocompleteActivity.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) {
                names.add(f.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(AutocompleteActivity.EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(AutocompleteActivity.EXTRA_FIELDS, names);
        }
    }

    /**
     * The place in a picker result Intent; missing name, address or id read as "", a missing latitude/longitude
     * as a null LatLng. Null for a null Intent.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null) return null;
        LatLng latLng = null;
        if (intent.hasExtra(AutocompleteActivity.EXTRA_LAT) && intent.hasExtra(AutocompleteActivity.EXTRA_LNG)) {
            latLng = new LatLng(intent.getDoubleExtra(AutocompleteActivity.EXTRA_LAT, 0),
                    intent.getDoubleExtra(AutocompleteActivity.EXTRA_LNG, 0));
        }
        return new Place(text(intent, AutocompleteActivity.EXTRA_ID),
                text(intent, AutocompleteActivity.EXTRA_NAME),
                text(intent, AutocompleteActivity.EXTRA_ADDRESS),
                latLng);
    }

    private static String text(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value != null ? value : "";
    }
}
