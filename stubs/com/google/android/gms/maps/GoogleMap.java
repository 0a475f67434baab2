// Stand-in for Google Maps' GoogleMap (the map renderer of Play services is not rebuilt): the camera
// position and each marker are written as text into the map fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final TextView mapText;
    private String camera = "", layers = "", markers = "";

    GoogleMap(TextView mapText) {
        this.mapText = mapText;
    }

    /**
     * This stub checks no permission; Google Maps throws SecurityException when location
     * permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        layers = enabled ? "My location shown\n" : "";
        draw();
    }

    public void animateCamera(CameraUpdate update) {
        camera = "Camera at " + update.target + ", zoom " + update.zoom + "\n";
        draw();
    }

    public void addMarker(MarkerOptions options) {
        markers += "Marker \"" + options.title + "\" at " + options.position + "\n";
        draw();
    }

    private void draw() {
        if (mapText != null) {
            mapText.setText("Map\n" + camera + layers + markers);
        }
    }
}
