// Stand-in for Google Play services' GooglePlayServicesRepairableException: a checked exception the picker
// IntentBuilders declare (the stand-ins never throw it).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
