// Stand-in for Google Maps' SupportMapFragment (the map renderer of Play services is not rebuilt):
// a support Fragment whose view is plain text that GoogleMap writes where the map went.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private TextView mapText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapText = new TextView(inflater.getContext());
        mapText.setBackgroundColor(0xFFE8F0E0);
        mapText.setPadding(16, 16, 16, 16);
        mapText.setText("Map");
        return mapText;
    }

    /**
     * This stub calls back at once; Google Maps waits until its map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(new GoogleMap(mapText));
    }
}
