// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: a checked exception the picker
// IntentBuilders declare (the stand-ins never throw it).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
