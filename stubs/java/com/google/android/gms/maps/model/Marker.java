// Stand-in for Google Play services' Marker: a marker kept by the stand-in GoogleMap; holds its position and icon.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker from the options it is given. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon given in the options, or null (for tests). */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
