// Stand-in for Google Play services' BitmapDescriptor: remembers the drawable resource id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id given to BitmapDescriptorFactory.fromResource (for tests). */
    public int getResourceId() {
        return resourceId;
    }
}
