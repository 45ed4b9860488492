/*
 * Draws the round's marks on a terrain map as icon markers joined by a cyan polyline, acting as an
 * Observer whose update redraws everything. setRound moves this fragment's subscription from any
 * previous round to the new one. update clears the map and rebuilds each marker and the track from
 * round.getMarks, then centres the camera. onCreateView configures the map and draws once, and a
 * marker click plays a short drop-and-bounce animation.
 */
package mathieu.perso.trapauto.view.fragment.map;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Iterator;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.model.Mark;
import mathieu.perso.trapauto.model.Observer;
import mathieu.perso.trapauto.model.Round;

public class MyMapFragment extends SupportMapFragment implements Observer<Object>, GoogleMap.OnMarkerClickListener {

    /**
     * The round being drawn; null until setRound is called.
     */
    private Round round;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        initMap();

        // If no round has been set yet, round.getMarks throws a NullPointerException here, the
        // catch in update absorbs it, and the map stays cleared.
        update(null);

        return view;
    }

    /**
     * Configures the map on each view creation: terrain tiles, this fragment as marker-click
     * handler, every gesture and the my-location button enabled.
     */
    private void initMap() {
        getMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        getMap().setOnMarkerClickListener(this);

        UiSettings settings = getMap().getUiSettings();
        settings.setAllGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(true);
    }

    /**
     * Remove all markers and redraw them according to the round
     */
    @Override
    public void update(Object obj){

        try {
            getMap().clear();

            Iterator<Mark> buoysIt = round.getMarks().iterator();
            // Starts at (0, 0) so the camera has a target even when the round has no marks; each
            // loop pass overwrites it, so the camera ends on the last mark.
            LatLng lastPosition = new LatLng(0, 0);

            PolylineOptions track = new PolylineOptions();

            while (buoysIt.hasNext()) {
                Mark buoy = buoysIt.next();

                lastPosition = new LatLng(buoy.getLatitude().getValue(), buoy.getLongitude()
                        .getValue());
                // Points join the polyline in iterator order, so the track follows the order of
                // round.getMarks; each marker's title is the mark string followed by the mark
                // number.
                track.add(lastPosition);

                getMap().addMarker(new MarkerOptions().position(lastPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.bouee))
                        .title(getString(R.string.mark) + " " + buoy.getNumber()));
            }

            track.color(Color.CYAN);

            getMap().addPolyline(track);

            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, 12));
        }
        catch (Exception e){
        }
    }

    public void setRound(Round round){
        // The old round, if any, stops notifying this fragment before the new round starts, so
        // only one round drives the redraws.
        if (this.round != null) this.round.unSubscribe(this);
        this.round = round;
        this.round.subscribe(this);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = getMap().getProjection();
        final LatLng markerPosition = marker.getPosition();
        // The animation starts 100 pixels above the marker on screen, converted back to a LatLng
        // with the current projection, so the drop looks the same height at any zoom.
        Point startPoint = proj.toScreenLocation(markerPosition);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each frame maps elapsed time over 1500 ms through the bounce interpolator and
                // blends linearly from the start point (t = 0) to the marker (t = 1); at t = 0.25
                // the marker sits a quarter of the way down. Frames repeat every 16 ms until t
                // reaches 1.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * markerPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * markerPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
        // Returning false lets the map's default click behaviour run as well, such as showing the
        // marker's title.
        return false;
    }
}
