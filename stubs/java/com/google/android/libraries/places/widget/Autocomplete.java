// Stand-in for the Places SDK's Autocomplete: the IntentBuilder makes an Intent for the picker stand-in
// AutocompleteActivity (extras "mode": the mode's name, "place_fields": the field names asked for);
// getPlaceFromIntent reads the picker's result Intent as the old picker's PlaceAutocomplete does.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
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

    /** The place in a picker result Intent, read as the old picker's stand-in reads it; null for a null Intent. */
    public static Place getPlaceFromIntent(Intent intent) {
        com.google.android.gms.location.places.Place picked = PlaceAutocomplete.getPlace(null, intent);
        if (picked == null) return null;
        return new Place(picked.getId(), picked.getName(), picked.getAddress(), picked.getLatLng());
    }
}
