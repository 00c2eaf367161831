// Stand-in for Google Play services' LocationServices: the API token for GoogleApiClient.Builder.addApi and the
// fused location stand-in (see FusedLocationProviderApi), which works through android.location.LocationManager.
package com.google.android.gms.location;

public final class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
