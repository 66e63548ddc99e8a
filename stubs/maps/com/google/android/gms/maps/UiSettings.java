// Stand-in for Google Maps, which needs Google Play services and draws tiles, neither of which exists here: only the
// members this app calls. It keeps what the app sets and draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean zoomControlsEnabled;
    public boolean compassEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
