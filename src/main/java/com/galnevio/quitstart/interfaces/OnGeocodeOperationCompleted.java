/*
 * Callbacks that deliver the Address found by forward or by reverse geocoding.
 */
package com.galnevio.quitstart.interfaces;

import android.location.Address;

public interface OnGeocodeOperationCompleted {
    void geocodeCompleted(Address address);
    void reverseGeocodeCompleted(Address address);
}
