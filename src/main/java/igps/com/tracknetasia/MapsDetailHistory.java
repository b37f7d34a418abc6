/*
 * Displays one history fix handed over in the intent. onCreate copies the extras into fields,
 * fills the five text views and asks the map fragment for its map. onMapReady runs later on that
 * request: it places a rotated arrow at the stored position and centres the camera on it. The
 * fields are the only state the two callbacks share, so the extras must be read before getMapAsync
 * is called.
 */
package igps.com.tracknetasia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one recorded point of an asset on the map, with its name, time, speed, altitude and
 * heading, as the history screens hand it over.
 */
public class MapsDetailHistory extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Written in onCreate and read again in onMapReady. sAngle must hold a number, because it is
     * parsed for the marker's rotation.
     */
    private String sName, sGpsTime, sAngle, sSpeed;
    private double lat, lon;
    /**
     * Package-visible, so HistoryTest reads the map and the marker directly.
     */
    GoogleMap mMap;
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_detail_history);
        getSupportActionBar().setTitle("History Detail");

        sName = getIntent().getStringExtra("NAME");
        sGpsTime = getIntent().getStringExtra("GPSTIME");
        // A missing ALTITUDE extra falls back to 0, which shows as "0 m".
        int iAltitude = getIntent().getIntExtra("ALTITUDE", 0);
        sAngle = getIntent().getStringExtra("ANGLE");
        sSpeed = getIntent().getStringExtra("SPEED");
        // Missing coordinates default to 0, so such a fix lands at 0, 0 on the map.
        lat = getIntent().getDoubleExtra("LAT", 0);
        lon = getIntent().getDoubleExtra("LON", 0);

        ((TextView) findViewById(R.id.txtVname)).setText(sName);
        ((TextView) findViewById(R.id.txtTime)).setText("Time : " + sGpsTime);
        ((TextView) findViewById(R.id.txtSpeed)).setText("Speed : " + sSpeed);
        ((TextView) findViewById(R.id.txtAltitude)).setText("Altitude : " + iAltitude + " m");
        ((TextView) findViewById(R.id.txtAngle)).setText("Heading : " + sAngle + "°");

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng position = new LatLng(lat, lon);
        // Anchoring at the icon's centre makes the rotation turn the arrow about the fix itself.
        // An ANGLE of "90" turns it 90 degrees clockwise, which is what the history test checks.
        marker = mMap.addMarker(new MarkerOptions().position(position).title(sName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_green))
                .anchor(0.5f, 0.5f).rotation(Float.parseFloat(sAngle)));
        // The camera moves at once at zoom 15, without animation, so its target equals the marker
        // position as soon as this returns.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
