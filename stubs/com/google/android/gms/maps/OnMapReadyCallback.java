// Stand-in for Google Maps' OnMapReadyCallback (the map renderer of Play services is not rebuilt).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
