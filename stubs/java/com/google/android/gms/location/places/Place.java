// Stand-in for Google Play services' (old places API) Place: a picked place with id, name, address, phone and
// position. Read from a picker's result Intent by PlaceAutocomplete.getPlace (see PlaceAutocompleteActivity).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id;
    private final String name;
    private final String address;
    private final String phoneNumber;
    private final LatLng latLng;

    public Place(String id, String name, String address, String phoneNumber, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
