/*
 * Shows tracked assets and points of interest on a map, refreshes the assets on a timer, and
 * offers counter lists, search and a follow mode over them. Once the map is ready, onMapReady asks
 * the server for assets and POIs with Volley. Each asset answer is parsed into ClassTrack records
 * and status counter rows. The first non-empty answer is plotted by AddMarkerVhc; later answers
 * are merged into the existing markers by RefreshData, which matches them on imei, and the flag
 * bAwal chooses between these two paths. The selected asset (currVname, currVid, currLat,
 * currLon), the marker-to-record maps and arrTog are shared by the dialogs, search, info windows
 * and the playback launch. runnable repeats getData every iInterval milliseconds from onResume
 * until onPause.
 */
package igps.com.tracknetasia;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import igps.com.tracknetasia.model.ClassPoi;
import igps.com.tracknetasia.model.ClassTrack;
import igps.com.tracknetasia.util.ConnectivityReceiver;
import igps.com.tracknetasia.util.MyApplication;
import igps.com.tracknetasia.util.MySingleton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map callback supplies the GoogleMap in onMapReady. The connectivity callback is registered
 * with MyApplication in onResume and feeds isKoneksi through showSnack.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Set in onMapReady; every marker, camera and layer call in the listeners and tasks below
     * works on this instance.
     */
    private GoogleMap mMap;
    static  private String TAG = "MapsActivity";
    private RadioButton optNormal,optHybrid,optSatellite,optTerrain;
    /**
     * Links each asset marker to the latest ClassTrack record for it. RefreshData replaces the
     * values in place, and search, follow, show and hide find markers by looping over this map and
     * comparing names.
     */
    private HashMap<Marker, ClassTrack> mMarkersHashMap;
    /**
     * Links each POI marker to its ClassPoi. It is replaced on every POI answer and read by
     * SearchPoi, the POI info window and the POI layer switch.
     */
    private HashMap<Marker, ClassPoi> mMarkersPoiHashMap;
    private ArrayList<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    private  TextView txtTime,txtSpeed,txtAngle,txtOdo,txtAltitude,txtAddress,txtHeader,txtCounterTitle,txtPosition;
    private MyAppAdapter myAppAdapter;
    private NewAdapter newAdapter;
    /**
     * Records from refresh answers, used once the first plot is done. It is cleared at the start
     * of each asset answer, merged by RefreshData and preferred by getSumList when it is not
     * empty.
     */
    private ArrayList<ClassTrack> mMyMarkersTempArray = new ArrayList<ClassTrack>();
    /**
     * Records of the first asset answer. AddMarkerVhc plots them, and the grouped list in
     * dialogAll is built from them.
     */
    private ArrayList<ClassTrack> mMyMarkersArray = new ArrayList<ClassTrack>();
    /**
     * POIs received from the server; ReverseGeocodingTask and poiDistance scan it for a POI near a
     * position.
     */
    public ArrayList<ClassPoi> mMyMarkersPoiArray = new ArrayList<ClassPoi>();
    private CheckBox swAsset,swPoi,swTraffic;
    private Button btnPlayback,btnTrace,btnAll,btnSum,btnDialog,btnPoiTrack,btnInactive,btnOn,btnOff,btnAlert,btnBadGps,btnNearby;
    private ListAdapter adapterSum,adapterClosed,adapterAll,adapterOn,adapterOff,adapterPoiList,adapterAlert,adapterDead,adapterSensor,adapterPlayList;
    private ArrayAdapter<String> adapterVhc,adapterPoi;
    /**
     * arrTog holds the names of assets the user picked while the asset layer was switched off, so
     * that showArrTog can show them again after a refresh hides markers.
     */
    private ArrayList<String> arrTog,vhcList,poiList;
    /**
     * Each list holds one row map per asset for a counter dialog; getData and getDataSub create
     * new lists on every answer.
     */
    private ArrayList<HashMap<String, String>> counterAll,counterOn,counterOff,counterAlert,counterSum,counterDead;
    private ListView lvCounter;
    private String baseUrl;
    /**
     * currTrace is the name being followed; currVname, currVid, sAcc and sDevice describe the
     * selected asset passed to playback; title is the title of the last tapped or searched marker.
     */
    private String currTrace,currPoiName,currVname,title, currVid, sAcc,sDevice;
    private CoordinatorLayout coordinatorLayout;
    private AutoCompleteTextView txtSearch;
    private ImageView imgSearch,imgBackDialog,imgCloseDialog,imgDirection,imgLocation;
    private AlertDialog popDialogCounter, popDialogSetting, popDialogClosed, popDialogPlayList,popDialogPlay,popDialogPoiList;
    SearchView searchView;
    private View vhcView,poiView;
    private String userId,groupCode,parentId, roleId, typeUser,sPointId, sumPoiName;
    private EditText editInterval,editRadius,txtErrorDialog;
    private String sMapType ="Normal", sTitleCurr="", sTitlePrev="";
    /**
     * isKoneksi is set by the connectivity callback and checked by runnable before each refresh;
     * bTrace is true while Follow is active.
     */
    private Boolean bMapCamera,isKoneksi=true,bTrace = false, bInfo = false,bNearby=true,bAutoRefresh=true,bHeader=false;
    private double currLat,currLon;
    Double myLat,myLon;
    /**
     * Radius in metres for POI matching. A POI counts when its distance is below iJarak + 1, so
     * with 200 a distance of 200.6 m matches and 201 m does not.
     */
    private Integer iJarak=200;
    private int lastExpandedPosition = -1;
    /**
     * Refresh period in milliseconds: the saved number of minutes times 60000.
     */
    public Integer iInterval = 0;
    private ProgressDialog PD;
    private Polyline polyline = null;
    private Polyline polylineTrace = null;
    public Handler customHandler;
    /**
     * Trail segments drawn while following an asset, kept so that removeLine can take them off the
     * map.
     */
    private ArrayList<Polyline> arrLine = null;
    Marker mCurrLocationMarker;
    LocationRequest mLocationRequest;
    private PolylineOptions polylineOptions,lineOptTrace;
    /**
     * True until a non-empty asset list has been plotted. It sends parsed records to
     * mMyMarkersArray and AddMarkerVhc; after that, records go to mMyMarkersTempArray and
     * RefreshData.
     */
    private Boolean bAwal=true;
    private Marker newMarker;

    /**
     * Builds the custom action bar, wires the buttons and layer switches, and loads the refresh
     * interval. Map work waits for onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // The search box and its icon sit in the custom action-bar view, so they are looked up in
        // vGroup rather than in the activity layout.
        ViewGroup vGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.ab_tracking_map, null);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_close_white);
        ab.setDisplayUseLogoEnabled(true);
        ab.setCustomView(vGroup);
        txtSearch = (AutoCompleteTextView) vGroup.findViewById(R.id.txtSearch);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        imgSearch = (ImageView) vGroup.findViewById(R.id.imgSearch);

        customHandler = new Handler();
        // Session values are read from static fields of MenuActivity; typeUser is compared with
        // equals in getData, so it must be set before this screen opens.
        baseUrl = MenuActivity.baseUrl;
        userId = MenuActivity.idUser;
        parentId = MenuActivity.idParent;
        typeUser = MenuActivity.typeUser;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        btnTrace = (Button) findViewById(R.id.btnTrace);
        btnPlayback = (Button)findViewById(R.id.btnPlayback);
        btnSum = (Button)findViewById(R.id.btnSum);
        btnInactive = (Button)findViewById(R.id.btnInactive);
        btnOn = (Button) findViewById(R.id.btnOn);
        // Each counter button opens dialogCounter with a status string, which has to match one of
        // the branches there for the list to be filled.
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCounter("ACC On");
            }
        });

        btnOff = (Button) findViewById(R.id.btnOff);
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCounter("ACC Off");
            }
        });
        btnInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCounter("Dead");
            }
        });
        btnAlert = (Button) findViewById(R.id.btnAlert);
        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCounter("Alert");
            }
        });
        // Opens the list of assets grouped by their group name.
        btnAll = (Button) findViewById(R.id.btnAll);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAll("");
            }
        });

        swAsset = (CheckBox) findViewById(R.id.swAsset);
        imgLocation = (ImageView) findViewById(R.id.imgLocation);
        swPoi = (CheckBox) findViewById(R.id.swPoi);
        swTraffic = (CheckBox) findViewById(R.id.swTraffic);
        // The switch is checked before its listener is attached further down, so no callback runs
        // while mMap is still null; onMapReady turns traffic on to match.
        swTraffic.setChecked(true);
        arrTog = new ArrayList<>();
        listDataHeader = new ArrayList<>();
        arrLine = new ArrayList<>();

        // The interval is saved as whole minutes in a string. A missing value means 1 minute and
        // is saved as "1"; a saved "5" gives 5 × 60000 = 300000 ms.
        String sInt = getPref("Interval",getApplicationContext());
        if (sInt == null) {
            iInterval = 60000;
            putPref("Interval", "1", getApplicationContext());
        } else {
            iInterval = Integer.parseInt(sInt)* 60000;
        }

        btnPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayback();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupSearch(v);
            }
        });

        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without either location permission, this tap only asks for fine location with
                // request code 1; the camera moves on a later tap, once permission is granted.
                if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {

                    if (!mMap.isMyLocationEnabled()) {
                        mMap.setMyLocationEnabled(true);
                    }
                    LocationManager locationManager = (LocationManager)
                            getSystemService(LOCATION_SERVICE);

                    // Get Current Location
                    Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // The GPS provider may have no last position. In that case the best enabled
                    // provider for coarse accuracy is asked instead; passing true to
                    // getBestProvider limits the choice to enabled providers.
                    if (myLocation == null) {
                        // Fall back to the best enabled provider
                        Criteria criteria = new Criteria();
                        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                        String provider = locationManager.getBestProvider(criteria, true);
                        myLocation = locationManager.getLastKnownLocation(provider);
                        mMap.setMyLocationEnabled(true);
                    }

                    if (myLocation != null) {
                        LatLng userLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                        mMap.setMyLocationEnabled(true);

                        // Only one My Position marker is kept: the previous one is removed before
                        // the new one is added.
                        if (mCurrLocationMarker != null) {
                            mCurrLocationMarker.remove();
                        }

                        //Place current location marker
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(userLocation);
                        markerOptions.title("My Position");
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                        mCurrLocationMarker = mMap.addMarker(markerOptions);

                        // Zooms to level 14 over 1500 ms; the null callback means nothing runs
                        // when the animation ends.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 14f), 1500, null);
                    }
                    // Enable / Disable my location button
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);

                }
            }
        });

        btnSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSumList has to run first, because dialogSum binds whatever adapterSum holds
                // at that moment.
                getSumList();
                dialogSum();
            }
        });
        swAsset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching assets on shows every marker and empties arrTog, since no pick needs
                // restoring. Switching them off hides every asset except the selected one.
                if (isChecked) {
                    ShowMarker();
                    arrTog.clear();
                }
                else
                    HideMarker("Not All");
            }
        });
        swTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMap.setTrafficEnabled(true);

                }
                else
                    mMap.setTrafficEnabled(false);
            }
        });

        swPoi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ShowMarkerPoi();
                }
                else
                    HideMarkerPoi();
            }
        });

        btnTrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles follow mode. currTrace keeps the followed name, so Unfollow restores
                // that asset even if another one was selected in the meantime.
                if (bTrace) {
                    bTrace = false;
                    btnTrace.setText("Follow");
                    btnTrace.setTextColor(Color.parseColor("#FFFFFF"));
                    unTraceVhc(currTrace);
                } else{
                    bTrace = true;
                    btnTrace.setText("Unfollow");
                    btnTrace.setTextColor(Color.parseColor("#ea00ed"));
                    // Follow applies to the asset that is selected when the button is pressed.
                    currTrace = currVname;
                    traceVhc(currTrace);
                }

            }
        });

        // Get Google Map; the assets and POIs are asked for once it is ready, as they are drawn on it
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Stores the map, sets up marker taps and starts the first asset and POI requests.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // With rotation gestures off, map north stays at the top of the screen, so an arrow
        // rotated by the asset angle points the same way on the map.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.setTrafficEnabled(true);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The title decides the layout in MarkerInfoWindowAdapter: POI markers carry their
                // name as title, while asset markers are added without one.
                title = marker.getTitle();
                // Reverse geocoding runs only when the tapped marker lies elsewhere than the last
                // remembered position, so tapping the same marker again keeps the address already
                // shown.
                if (marker.getPosition().latitude != currLat || marker.getPosition().longitude != currLon) {
                    txtAddress.setText("");
                    LatLng position = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    new ReverseGeocodingTask(getBaseContext()).execute(position);
                }
                currLat = marker.getPosition().latitude;
                currLon = marker.getPosition().longitude;

                // Returning false lets the map do its default handling: it centres on the marker
                // and opens its info window.
                return false;
            }
        });
        // Get Data Asset
        getData();
        // Get Data Poi
        getDataPoi();
    }

    /**
     * Reads a string from the default shared preferences; it is null when the key was never saved,
     * and callers treat that as the default.
     */
    private static String getPref(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }

    @Override
    protected void onPause() {
        // Stops the periodic refresh while the screen is not in front; onResume posts it again.
        customHandler.removeCallbacks(runnable);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The first timed refresh comes one interval after resuming, not at once; the initial load
        // is started by onMapReady.
        customHandler.postDelayed(runnable, iInterval);
        MyApplication.getInstance().setConnectivityListener(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Jaga Layar tdk Mati
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

     /**
      * Menu entries open the interval dialog or the map type dialog; any other item goes to the
      * default handling.
      */
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.mnInterval:
                dialogSetting();
                break;
            case R.id.mnMapType:
                dialogMapType();
                break;
        }
         return super.onOptionsItemSelected(item);
     }

    /**
     * Fills the asset info window from the record mapped to this marker. A marker missing from
     * mMarkersHashMap gives a null record, and the resulting exception is caught in getInfoWindow.
     */
    private void setInfo(Marker marker, View v) {
        ClassTrack myMarker = mMarkersHashMap
                .get(marker);

        TextView txtVname = (TextView) v.findViewById(R.id.txtVname);
        txtVname.setText(myMarker.getmName());
        TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
        TextView txtSpeed = (TextView) v.findViewById(R.id.txtSpeed);
        TextView txtOdo = (TextView) v.findViewById(R.id.txtOdo);
        TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);

        txtTime.setText(" : " + myMarker.getmGpsTime());

        txtSpeed.setText(" : " + myMarker.getmSpeed() + " kph");
        txtOdo.setText(" : " + myMarker.getmOdo() + " km");
        txtStatus.setText(" : " + myMarker.getmStatus());
        // While bAwal is true, the selection chosen by plotMarkers is kept; after that, each
        // opened asset window makes its asset the current selection used by Follow, playback and
        // HideMarker.
        if (!bAwal) {
            currVid = myMarker.getmImei();
            sAcc = myMarker.getmAcc();
            sDevice = myMarker.getmDevice();
            currVname = myMarker.getmName();
            currLat = myMarker.getmLatitude();
            currLon = myMarker.getmLongitude();
        }
    }

    /**
     * Fills the POI window from the ClassPoi mapped to the marker, remembers its id in sPointId
     * and shows the id in a toast.
     */
    private void setInfoPoi(Marker marker, View v) {
        ClassPoi myMarkerPoi = mMarkersPoiHashMap.get(marker);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtPoi);
        TextView txtLat = (TextView) v.findViewById(R.id.txtLatPoi);
        TextView txtLon = (TextView) v.findViewById(R.id.txtLonPoi);
        sPointId = myMarkerPoi.getmPoiId().toString();
        txtTitle.setText(myMarkerPoi.getmPoiName());
        txtLat.setText(String.valueOf(myMarkerPoi.getmLatitude()));
        txtLon.setText(String.valueOf(myMarkerPoi.getmLongitude()));
        Toast.makeText(getApplicationContext(), String.valueOf(myMarkerPoi.getmPoiId()), Toast.LENGTH_LONG).show();
    }

    /**
     * Reposts itself after every run, whatever the flags, so the timer keeps going while offline
     * or paused by bAutoRefresh and only the request is skipped.
     */
    public Runnable runnable = new Runnable() {

        public void run() {
            // A change to iInterval takes effect from the next post, because the post already
            // pending keeps its old delay.
            if (bAutoRefresh) {
               if (isKoneksi){
                   getData();
               } else {
                   snackInfo("Internet Connection Not Found !", 1);
               }
            }
            customHandler.postDelayed(this, iInterval);
        }
    };

    /**
     * Recreates the POI marker map and replots mMyMarkersPoiArray on the main thread.
     */
    private  void getPoi(){
        mMarkersPoiHashMap = new HashMap<>();
        runOnUiThread(new Runnable() {
            public void run() {
                new AddMarkerPoi().execute();
            }
        });

    }

    /**
     * Chooses the sub-user endpoint when typeUser is "subuser" and the user endpoint otherwise,
     * then queues a JSON array request. The response handler rebuilds the counters and name list,
     * then plots or refreshes the markers.
     */
    private void getData() {
        String myUrl = "";
        if (typeUser.equals("subuser")) {
            myUrl = baseUrl + "/androtrack247/api/tracksub/gettracks?userid=" + userId + "&parentid=" + parentId;
        } else {
            myUrl = baseUrl + "/androtrack247/api/track/gettracks?userid=" + userId;
        }
        Log.e("MapsAct",myUrl);
        JsonArrayRequest myReq = new JsonArrayRequest(myUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // New lists on each answer, so the adapters built below show only rows
                            // from this answer.
                            counterOn = new ArrayList<HashMap<String, String>>();
                            counterOff = new ArrayList<HashMap<String, String>>();
                            counterDead = new ArrayList<HashMap<String, String>>();
                            counterAll = new ArrayList<HashMap<String, String>>();
                            counterAlert = new ArrayList<HashMap<String, String>>();
                            vhcList = new ArrayList<String>();
                            // Cleared so that RefreshData and getSumList see only the records of
                            // this answer.
                            mMyMarkersTempArray.clear();
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = (JSONObject) response.get(i);
                                HashMap<String, String> counter;
                                counter = new HashMap<String, String>();
                                String imei = jsonObject.getString("imei");
                                String name = jsonObject.getString("name");
                                String gpstime = jsonObject.getString("dtTracker");
                                String speed = jsonObject.getString("speed");
                                Integer odo = jsonObject.getInt("odo");
                                String angle = jsonObject.getString("angle");
                                Integer altitude = jsonObject.getInt("altitude");
                                double latitude = jsonObject.getDouble("lat");
                                double longitude = jsonObject.getDouble("lon");
                                String Param = jsonObject.getString("paramStatus");
                                String Acc = jsonObject.getString("acc");
                                String Device = jsonObject.getString("device");
                                String group = jsonObject.getString("groupName");

                                // Odometer is shown with grouping and no decimals in the default
                                // locale, e.g. 1234567 becomes "1,234,567" in an English locale.
                                double mileage = odo;
                                String tmpOdo = "";
                                tmpOdo = String.format("%,.0f", mileage);

                                String acc = "";
                                String sAcc = "";
                                // The acc field names the key to look for in paramStatus. "Acc" is
                                // lowered to "acc"; an empty acc leaves sAcc empty, and then the
                                // asset lands in no ACC list, only in Dead if it is old enough.
                                if (Acc.equals("Acc")) {
                                    Acc = "acc";
                                }
                                if (!Acc.equals("")) {
                                    // Example: paramStatus "io=1,acc=0,bats=1" with Acc "acc"
                                    // gives acc "0,bats=1" and bats "1", so accFlag is "0" and
                                    // batsFlag is "1". after uses the last occurrence of the key.
                                    acc = after(Param, Acc + "=");
                                    String bats = after(Param, "bats=");
                                    String accFlag = acc.isEmpty() ? "" : acc.substring(0, 1);
                                    String batsFlag = bats.isEmpty() ? "" : bats.substring(0, 1);

                                    // Any flag other than "0" counts as ACC On, including an empty
                                    // one when the key is absent from paramStatus.
                                    if (accFlag.equals("0")) {
                                        sAcc = "ACC Off";
                                    } else {
                                        sAcc = "ACC On";
                                    }
                                    // For this one device name, a bats flag other than "1" (empty
                                    // included) appends ", Battery Cut". The comma in that text is
                                    // what puts the asset in the Alert list below.
                                    if (Device.equals("Concox GT06N")) {
                                        if (!batsFlag.equals("1"))
                                        { sAcc = sAcc + ", Battery Cut";}
                                    }

                                }

                                Log.e("Acc", sAcc);

                                vhcList.add(name);
                                // The first load fills the list plotted by AddMarkerVhc; later
                                // loads fill the temp list merged by RefreshData.
                                if (bAwal) {
                                    mMyMarkersArray.add(new ClassTrack(imei, name, "", "", gpstime, speed, tmpOdo, angle, altitude, latitude, longitude, currPoiName, sAcc, Acc, Device, group));
                                } else {
                                    mMyMarkersTempArray.add(new ClassTrack(imei, name, "", "", gpstime, speed, tmpOdo, angle, altitude, latitude, longitude, currPoiName, sAcc, Acc, Device, group));
                                }

                                // The same map goes to counterAll and to at most one status list.
                                // Each list reads only its own keys, so the shared map can carry
                                // both sets side by side.
                                counter.put("vname_key", name);
                                counter.put("gpstime_key", gpstime);
                                counter.put("status_key", sAcc);
                                counterAll.add(counter);

                                // Inactive comes first: an asset whose GPS time is at least one
                                // whole day old counts only as Dead. A time 30 hours old gives
                                // diffDate 1, while one 23 hours old gives 0 and falls through to
                                // the ACC checks.
                                int CekDay = diffDate(gpstime);
                                if (CekDay > 0) {
                                    counter.put("vname_dead", name);
                                    counter.put("status_dead", sAcc);
                                    counter.put("gpstime_dead", gpstime);
                                    counterDead.add(counter);
                                } else if (sAcc.equals("ACC On")) {
                                    counter.put("titleOn", name);
                                    counter.put("statusOn", sAcc);
                                    counter.put("descriptionOn", gpstime);
                                    counterOn.add(counter);
                                } else if (sAcc.equals("ACC Off")) {
                                    counter.put("titleOff", name);
                                    counter.put("statusOff", sAcc);
                                    counter.put("descriptionOff", gpstime);
                                    counterOff.add(counter);
                                } else if (sAcc.contains(",")) {
                                    counter.put("titleAlert", name);
                                    counter.put("statusAlert", sAcc);
                                    counter.put("descriptionAlert", gpstime);
                                    counterAlert.add(counter);
                                }
                            }

                            // Builds one adapter per counter list and writes each count on its
                            // button. These adapters are what dialogCounter shows later.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    String[] from = {"vname_key", "status_key", "gpstime_key"};
                                    adapterAll = new SimpleAdapter(MapsActivity.this, counterAll,
                                            R.layout.row_counter_map, from,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnAll.setText("Assets : " + String.valueOf(adapterAll.getCount()));

                                    String[] fromDead = {"vname_dead", "status_dead", "gpstime_dead"};
                                    adapterDead = new SimpleAdapter(MapsActivity.this, counterDead,
                                            R.layout.row_counter_map, fromDead,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnInactive.setText(String.valueOf(adapterDead.getCount()));

                                    String[] fromOn = {"titleOn", "statusOn", "descriptionOn"};
                                    adapterOn = new SimpleAdapter(MapsActivity.this, counterOn,
                                            R.layout.row_counter_map, fromOn,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnOn.setText(String.valueOf(adapterOn.getCount()));

                                    String[] fromOff = {"titleOff", "statusOff", "descriptionOff"};
                                    adapterOff = new SimpleAdapter(MapsActivity.this, counterOff,
                                            R.layout.row_counter_map, fromOff,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnOff.setText(String.valueOf(adapterOff.getCount()));

                                    String[] fromAlert = {"titleAlert", "statusAlert", "descriptionAlert"};
                                    adapterAlert = new SimpleAdapter(MapsActivity.this, counterAlert,
                                            R.layout.row_counter_map, fromAlert,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnAlert.setText(String.valueOf(adapterAlert.getCount()));

                                    // Rebinds the search box to the new asset names, which also
                                    // switches it back to asset search.
                                    adapterVhc = new ArrayAdapter<>(MapsActivity.this, android.R.layout.simple_list_item_1, vhcList);
                                    autoCompleteVhc();

                                    // The first answer creates the marker map and lets
                                    // AddMarkerVhc add the markers; later answers run RefreshData,
                                    // which updates the markers created from the first answer.
                                    if (bAwal) {
                                        mMarkersHashMap = new HashMap<Marker, ClassTrack>();
                                        new AddMarkerVhc().execute();
                                    } else {
                                        //Refresh
                                        new RefreshData().execute();
                                    }
                                }

                            });

                        } catch (JSONException e) {
                            // A missing or mistyped field in any item aborts the whole answer: the
                            // adapters, buttons and markers stay as they were, and a red snackbar
                            // is shown.
                            e.printStackTrace();
                            Log.e("getData", e.toString());
                            snackInfo("Error on put Object to Map !", 1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors get the same red snackbar, and the map is left
                        // unchanged.
                        Log.e("getData", error.toString());
                        snackInfo("Error on put Object to Map !", 1);
                    }
                });

        // Adding request to request queue
        MySingleton.getInstance(this).addToRequestque(myReq);

    }

    /**
     * Parses the sub-user endpoint the same way as getData, but its rows in counterAll carry no
     * status_key, and it leaves adapterAll and btnAll unchanged.
     */
    private void getDataSub() {
        String myUrl = baseUrl + "/androtrack247/api/tracksub/gettracks?userid=" + userId + "&parentid=" + parentId;

        Log.e("UrlAsset", myUrl);
        JsonArrayRequest myReq = new JsonArrayRequest(myUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            counterOn = new ArrayList<HashMap<String, String>>();
                            counterOff = new ArrayList<HashMap<String, String>>();
                            counterDead = new ArrayList<HashMap<String, String>>();
                            counterAll = new ArrayList<HashMap<String, String>>();
                            counterAlert = new ArrayList<HashMap<String, String>>();
                            vhcList = new ArrayList<String>();
                            mMyMarkersTempArray.clear();
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = (JSONObject) response.get(i);
                                HashMap<String, String> counter;
                                counter = new HashMap<String, String>();
                                String imei = jsonObject.getString("imei");
                                String name = jsonObject.getString("name");
                                String gpstime = jsonObject.getString("dtTracker");
                                String speed = jsonObject.getString("speed");
                                Integer odo = jsonObject.getInt("odo");
                                String angle = jsonObject.getString("angle");
                                Integer altitude = jsonObject.getInt("altitude");
                                double latitude = jsonObject.getDouble("lat");
                                double longitude = jsonObject.getDouble("lon");
                                String Param = jsonObject.getString("paramStatus");
                                String Acc = jsonObject.getString("acc");
                                String Device = jsonObject.getString("device");
                                String group = jsonObject.getString("groupName");

                                double mileage = odo;
                                String tmpOdo = "";
                                tmpOdo = String.format("%,.0f", mileage);

                                String acc = "";
                                String sAcc = "";
                                if (Acc.equals("Acc")) {
                                    Acc = "acc";
                                }
                                if (!Acc.equals("")) {
                                    acc = after(Param, Acc + "=");
                                    String bats = after(Param, "bats=");
                                    String accFlag = acc.isEmpty() ? "" : acc.substring(0, 1);
                                    String batsFlag = bats.isEmpty() ? "" : bats.substring(0, 1);

                                    if (accFlag.equals("0")) {
                                        sAcc = "ACC Off";
                                    } else {
                                        sAcc = "ACC On";
                                    }
                                    if (Device.equals("Concox GT06N")) {
                                        if (!batsFlag.equals("1"))
                                        { sAcc = sAcc + ", Battery Cut";}
                                    }

                                }

                                Log.e("Acc", sAcc);

                                vhcList.add(name);
                                if (bAwal) {
                                    mMyMarkersArray.add(new ClassTrack(imei, name, "", "", gpstime, speed, tmpOdo, angle, altitude, latitude, longitude, currPoiName, sAcc, Acc, Device, group));
                                } else {
                                    mMyMarkersTempArray.add(new ClassTrack(imei, name, "", "", gpstime, speed, tmpOdo, angle, altitude, latitude, longitude, currPoiName, sAcc, Acc, Device, group));
                                }

                                counter.put("vname_key", name);
                                counter.put("gpstime_key", gpstime);
                                counterAll.add(counter);

                                int CekDay = diffDate(gpstime);
                                if (CekDay > 0) {
                                    counter.put("vname_dead", name);
                                    counter.put("status_dead", sAcc);
                                    counter.put("gpstime_dead", gpstime);
                                    counterDead.add(counter);
                                } else if (sAcc.equals("ACC On")) {
                                    counter.put("titleOn", name);
                                    counter.put("statusOn", sAcc);
                                    counter.put("descriptionOn", gpstime);
                                    counterOn.add(counter);
                                } else if (sAcc.equals("ACC Off")) {
                                    counter.put("titleOff", name);
                                    counter.put("statusOff", sAcc);
                                    counter.put("descriptionOff", gpstime);
                                    counterOff.add(counter);
                                } else if (sAcc.contains(",")) {
                                    counter.put("titleAlert", name);
                                    counter.put("statusAlert", sAcc);
                                    counter.put("descriptionAlert", gpstime);
                                    counterAlert.add(counter);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    String[] fromDead = {"vname_dead", "status_dead", "gpstime_dead"};
                                    adapterDead = new SimpleAdapter(MapsActivity.this, counterDead,
                                            R.layout.row_counter_map, fromDead,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnInactive.setText(String.valueOf(adapterDead.getCount()));

                                    String[] fromOn = {"titleOn", "statusOn", "descriptionOn"};
                                    adapterOn = new SimpleAdapter(MapsActivity.this, counterOn,
                                            R.layout.row_counter_map, fromOn,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnOn.setText(String.valueOf(adapterOn.getCount()));

                                    String[] fromOff = {"titleOff", "statusOff", "descriptionOff"};
                                    adapterOff = new SimpleAdapter(MapsActivity.this, counterOff,
                                            R.layout.row_counter_map, fromOff,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnOff.setText(String.valueOf(adapterOff.getCount()));

                                    String[] fromAlert = {"titleAlert", "statusAlert", "descriptionAlert"};
                                    adapterAlert = new SimpleAdapter(MapsActivity.this, counterAlert,
                                            R.layout.row_counter_map, fromAlert,
                                            new int[]{R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription});
                                    btnAlert.setText(String.valueOf(adapterAlert.getCount()));

                                    adapterVhc = new ArrayAdapter<>(MapsActivity.this, android.R.layout.simple_list_item_1, vhcList);
                                    autoCompleteVhc();

                                    if (bAwal) {
                                        mMarkersHashMap = new HashMap<Marker, ClassTrack>();
                                        new AddMarkerVhc().execute();
                                    } else {
                                        //Refresh
                                        new RefreshData().execute();
                                    }
                                }

                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("getData", e.toString());
                            snackInfo("Error on put Object to Map !", 1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("getData", error.toString());
                        snackInfo("Error on put Object to Map !", 1);
                    }
                });

        // Adding request to request queue
        MySingleton.getInstance(this).addToRequestque(myReq);

    }

    /**
     * Loads POIs for the user or sub-user, appends them to mMyMarkersPoiArray, builds the adapter
     * for POI search, then plots them on the main thread.
     */
    private void getDataPoi(){
        String myUrl = "";
        if (typeUser.equals("subuser")) {
            myUrl = baseUrl + "/androtrack247/api/poisub/getpoi?userid=" + userId + "&parentid=" + parentId;
        } else {
            myUrl = baseUrl + "/androtrack247/api/poi/getpoi?userid=" + userId;
        }
        JsonArrayRequest myReq = new JsonArrayRequest(myUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // The POI marker map is replaced on each answer, and the records are
                            // appended to mMyMarkersPoiArray.
                            mMarkersPoiHashMap = new HashMap<Marker, ClassPoi>();
                            poiList = new ArrayList<String>();
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = (JSONObject)response.get(i);
                                Integer poiId = jsonObject.getInt("poiId");
                                String poiName = jsonObject.getString("poiName");
                                String poiDesc = jsonObject.getString("poiDesc");
                                Double poiLat = jsonObject.getDouble("poiLat");
                                Double poiLon = jsonObject.getDouble("poiLon");

                                mMyMarkersPoiArray.add(new ClassPoi(poiId, poiName, poiDesc, poiLat, poiLon));
                                poiList.add(poiName);
                            }

                            // This adapter is bound only when the user switches the search box to
                            // marker search in showPopupSearch.
                            adapterPoi = new ArrayAdapter<String>(MapsActivity.this, android.R.layout.simple_list_item_1, poiList);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new AddMarkerPoi().execute();
                                }

                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On failure the progress dialog, if one was shown, is dismissed, and
                            // a red snackbar is shown.
                            cancleProgress();
                            Log.e("getDataPoi", e.toString());
                            snackInfo("Error on put Poi to Map !", 1);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancleProgress();
                        snackInfo("Error on put Poi to Map !", 1);
                        Log.e("getDataPoi", error.toString());
                    }
                });

        // Adding request to request queue
        MySingleton.getInstance(this).addToRequestque(myReq);
    }

    /**
     * doInBackground does nothing; the markers are added in onPostExecute, which AsyncTask runs on
     * the main thread, where map calls are made.
     */
    private class AddMarkerPoi extends AsyncTask<String, Void,String> {

        String response = "";
        Integer iCount = 0;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
            // A failure while plotting is reported in a toast instead of ending the activity.
            try {
                plotMarkersPoi(mMyMarkersPoiArray);
            } catch (Exception ee) {
                Toast.makeText(MapsActivity.this, "Error : "+ee, Toast.LENGTH_SHORT).show();
                ee.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        protected void plotMarkersPoi(ArrayList<ClassPoi> markersPoi) {

            // Each POI is added hidden with the building icon and its name as title. swPoi shows
            // or hides them, and the title makes MarkerInfoWindowAdapter pick the POI layout.
            if(markersPoi.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.custom_marker, null);

                ImageView markerImage = (ImageView) marker.findViewById(R.id.imgMarker);
                TextView markerLabel = (TextView) marker.findViewById(R.id.num_txt);

                for (ClassPoi myMarkerPoi : markersPoi) {
                    // Create user marker with custom icon and other options
                    MarkerOptions markerOption = new MarkerOptions().position(
                            new LatLng(myMarkerPoi.getmLatitude(), myMarkerPoi.getmLongitude()));

                    String poiName = myMarkerPoi.getmPoiName();
                    markerLabel.setText(poiName);
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_buildingpic));

                    Marker currentMarkerPoi = mMap.addMarker(markerOption);
                    currentMarkerPoi.setVisible(false);
                    mMarkersPoiHashMap.put(currentMarkerPoi, myMarkerPoi);

                    currentMarkerPoi.setTitle(poiName);
                }

            }
            // A fresh adapter is installed and any progress dialog dismissed, even when there were
            // no POIs.
            mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            cancleProgress();

        }
    }

    /**
     * Merges a refresh answer into the existing asset markers on the main thread; doInBackground
     * does nothing.
     */
    private class RefreshData extends AsyncTask<String, Void, String> {

        MarkerOptions markeroptions;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            refreshData();

        }

        /**
         * For each marker, looks up the record with the same imei in mMyMarkersTempArray. An
         * unmoved asset only gets its record replaced; a moved one gets a new icon, position and
         * visibility, and the camera follows it if it is the selected asset.
         */
        protected void refreshData() {

            runOnUiThread(new Runnable() {
                public void run() {
                    // A single inflated marker view is reused for every marker; each icon is
                    // captured as a bitmap before the next pass changes the label and arrow.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View marker = inflater.inflate(R.layout.custom_marker, null);
                    ImageView markerImage = (ImageView) marker.findViewById(R.id.imgMarker);
                    TextView markerLabel = (TextView) marker.findViewById(R.id.num_txt);
                    // Looping through all item of Hashmap latest
                    for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {

                        // Values of the record before this refresh; hmLat and hmLon become the
                        // start of the trail segment when the asset is followed.
                        String hmImei = entry.getValue().getmImei();
                        String hmName = entry.getValue().getmName();
                        // Angles arrive as strings and are parsed as floats; a value that is not
                        // numeric throws NumberFormatException here.
                        float hmAngle = Float.parseFloat(entry.getValue().getmAngle());
                        double hmLat = entry.getValue().getmLatitude();
                        double hmLon = entry.getValue().getmLongitude();

                        // Linear scan for the same imei, so each refresh costs about the number of
                        // markers times the number of records.
                        for (ClassTrack tempHash : mMyMarkersTempArray) {
                            String tempImei = tempHash.getmImei();
                            String tempName = tempHash.getmName();
                            if (tempImei.equals(hmImei)) {
                                String tempStatus = tempHash.getmStatus();
                                float tempAngle = Float.parseFloat(tempHash.getmAngle());
                                double tempLat = tempHash.getmLatitude();
                                double tempLon = tempHash.getmLongitude();
                                // The marker stays where it is only when neither coordinate changed
                                if (hmLat == tempLat && hmLon == tempLon) {

                                    // Only the record is replaced; the icon, rotation and position
                                    // of the marker are left as they are.
                                    entry.setValue(tempHash);

                                } else {

                                    markerLabel.setText(hmName);

                                    // Clearing the image first means a status that matches none of
                                    // the three branches shows no arrow, only the label.
                                    markerImage.setImageResource(0);

                                    if (tempStatus.equals("ACC On")) {
                                        markerImage.setImageResource(R.drawable.arrow_green);
                                        markerImage.setRotation(tempAngle);
                                    } else if (tempStatus.equals("ACC Off")) {
                                        markerImage.setImageResource(R.drawable.arrow_blue);
                                        markerImage.setRotation(tempAngle);
                                    } else if (tempStatus.contains(",")) {
                                        markerImage.setImageResource(R.drawable.arrow_red);
                                        markerImage.setRotation(tempAngle);
                                    }

                                    // Moved markers follow the asset switch; picks hidden here
                                    // while the layer is off are shown again by showArrTog after
                                    // the loop.
                                    if (swAsset.isChecked()) {
                                        entry.getKey().setVisible(true);
                                    } else {
                                        entry.getKey().setVisible(false);
                                    }
                                    entry.getKey().setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MapsActivity.this, marker)));
                                    // Anchoring at the centre keeps the rotated arrow centred on
                                    // the asset position.
                                    entry.getKey().setAnchor(0.5f, 0.5f);

                                    LatLng drawLatLng = new LatLng(tempLat, tempLon);
                                    entry.getKey().setPosition(drawLatLng);
                                    entry.setValue(tempHash);

                                    // For the selected asset the camera follows without changing
                                    // zoom, and its info window is reopened with a fresh adapter.
                                    if (tempName.equals(currVname)) {
                                        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(tempLat, tempLon)));
                                        mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                                        entry.getKey().setVisible(true);
                                        entry.getKey().showInfoWindow();

                                        if (bTrace) {
                                            // Adds a red 5-pixel geodesic segment from the
                                            // previous position to the new one and keeps it in
                                            // arrLine, so Unfollow can remove the trail.
                                            polylineTrace = mMap.addPolyline(new PolylineOptions().add(
                                                    new LatLng(hmLat, hmLon),
                                                    new LatLng(tempLat, tempLon)).width(5)
                                                    .geodesic(true)
                                                    .color(Color.RED));
                                            arrLine.add(polylineTrace);
                                        }
                                    }

                                    // Stops at the first record with this imei; any later
                                    // duplicate in the answer is ignored.
                                    break;
                                }
                            }
                        }
                    }
                    mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                    if (!swAsset.isChecked()) {
                        // With the asset layer off, assets picked from search or the lists are
                        // made visible again.
                        showArrTog();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }
    /**
     * Shows a modal "Please Wait.." dialog, then plots the first asset list in onPostExecute on
     * the main thread; doInBackground does nothing.
     */
    private class AddMarkerVhc extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog;
        private ProgressDialog loading;
        MarkerOptions markeroptions;
        Marker markerTracks;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user; it is dismissed right after plotMarkers
            // returns.
            loading = ProgressDialog.show(MapsActivity.this, "", "Please Wait..", false, false);
        }

        @Override
        protected void onPostExecute(String result) {

            plotMarkers(mMyMarkersArray);
            loading.dismiss();
        }

        /**
         * Adds one hidden marker per record, with an arrow icon coloured by status and rotated by
         * angle. On the first plot, the first record becomes the selected asset and is shown,
         * centred and geocoded.
         */
        protected void plotMarkers(final ArrayList<ClassTrack> markers) {

            // Nothing happens for an empty list, so bAwal stays true and the next answer goes down
            // the first-load path again.
            if(markers.size() > 0) {
                bMapCamera = false;
                runOnUiThread(new Runnable() {

                              public void run() {
                                  Integer iCount = 0;
                                  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                  // One inflated view serves all markers; the bitmap is captured
                                  // per marker before the loop moves on.
                                  View marker = inflater.inflate(R.layout.custom_marker, null);
                                  ImageView markerImage = (ImageView) marker.findViewById(R.id.imgMarker);
                                  TextView markerLabel = (TextView) marker.findViewById(R.id.num_txt);

                                  for (ClassTrack myMarker : markers) {
                                      // Create user marker with custom icon and other options
                                      String TextDevice = myMarker.getmName();
                                      String TextStatus = myMarker.getmStatus();
                                      String sImei = myMarker.getmImei();
                                      float iAngle = Float.parseFloat(myMarker.getmAngle());
                                      MarkerOptions markerOption = new MarkerOptions().position(
                                              new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));

                                      markerLabel.setText(myMarker.getmName());

                                      markerImage.setImageResource(0);
                                      if (TextStatus.equals("ACC On")) {
                                          markerImage.setImageResource(R.drawable.arrow_green);
                                          markerImage.setRotation(iAngle);
                                      } else if (TextStatus.equals("ACC Off")) {
                                          markerImage.setImageResource(R.drawable.arrow_blue);
                                          markerImage.setRotation(iAngle);
                                      } else if (TextStatus.contains(",")) {
                                          markerImage.setImageResource(R.drawable.arrow_red);
                                          markerImage.setRotation(iAngle);
                                      }

                                      // The icon is the marker view drawn to a bitmap, anchored at
                                      // its centre so the arrow sits on the position.
                                      markerOption.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MapsActivity.this, marker)))
                                              .anchor(0.5f, 0.5f);

                                      double iLat = myMarker.getmLatitude();
                                      double iLon = myMarker.getmLongitude();

                                      markerTracks = mMap.addMarker(markerOption);

                                      // Assets start hidden and become visible through the switch,
                                      // search, a list pick or a refresh.
                                      markerTracks.setVisible(false);

                                      mMarkersHashMap.put(markerTracks, myMarker);

                                      // iCount counts from 1, so the branch below picks the first
                                      // record of the answer.
                                      iCount += 1;
                                      if (bAwal) {
                                          if (iCount == 1) {
                                              currVname = myMarker.getmName();
                                              currLat = iLat;
                                              currLon = iLon;
                                              currVid = sImei;
                                              sAcc = myMarker.getmAcc();
                                              sDevice = myMarker.getmDevice();

                                              markerTracks.setVisible(true);
                                              // The first asset is shown at zoom 15; later camera
                                              // moves keep whatever zoom the user has.
                                              mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                                      new LatLng(iLat, iLon), 15));
                                              mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                                              markerTracks.showInfoWindow();
                                              LatLng position = new LatLng(iLat, iLon);
                                              // Fills the address bar for the first asset in the
                                              // same way a marker tap does.
                                              new ReverseGeocodingTask(getBaseContext()).execute(position);
                                          }
                                      } else {
                                          // Only reached when this method runs after the first
                                          // plot; the selected asset is shown again with its
                                          // window open.
                                          if (TextDevice.equals(currVname)) {
                                              mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                                              markerTracks.setVisible(true);
                                              markerTracks.showInfoWindow();
                                          }
                                      }
                                  }

                                  // Cleared here, on the main thread, after the markers exist, so
                                  // the next answer is merged by RefreshData.
                                  bAwal = false;
                                  mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                              }
                          }
                );

            }
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }

    /**
     * Turns a position into "Poi : name / address" text for the address bar. The geocoder and POI
     * scan run in doInBackground off the main thread; the text is set in onPostExecute.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String>{
        Context mContext;

        public ReverseGeocodingTask(Context context){
            super();
            mContext = context;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(LatLng... params) {
            // Any geocoder failure is caught and leaves addresses null; the result then holds only
            // the POI part.
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;
            // Narrowed to float for distance; near 100 degrees a float step is under 1e-5 degrees,
            // roughly a metre on the ground.
            float drawLat = (float) latitude;
            float drawLon = (float) longitude;

            List<Address> addresses = null;
            String addressText = "";

            try {
                addresses = geocoder.getFromLocation(latitude, longitude,1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(addresses != null && addresses.size() > 0 ){
                Address address = addresses.get(0);

                // Joins the first address line, the locality and the sub-admin area, separated by
                // commas.
                addressText = String.format("%s, %s, %s",
                        address.getAddressLine(0), address.getLocality(),
                        address.getSubAdminArea());

            }

            // currPoiName is reset on each pass, and the loop stops at the first POI within range,
            // so the result is the first match in list order, or empty. The field is also copied
            // into each record built by getData.
            for (ClassPoi myMarkerPoi : mMyMarkersPoiArray) {
                currPoiName = "";
                float iJrk = distance(drawLat, drawLon, (float) (double) myMarkerPoi.getmLatitude(), (float) (double) myMarkerPoi.getmLongitude());
                if (iJrk < iJarak+1) {
                    currPoiName = myMarkerPoi.getmPoiName();
                    break;
                }
            }

            // With no POI in range, the text begins "Poi :  / " followed by the address, if there
            // is one.
            addressText = "Poi : " + currPoiName + " / " + addressText;

            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // Setting the address
            txtAddress.setText(addressText);
        }
    }

    /**
     * Supplies the whole info window for a marker: the POI layout when title is set, otherwise the
     * asset layout.
     */
    public class MarkerInfoWindowAdapter implements
            GoogleMap.InfoWindowAdapter {
        /**
         * The two views are stored in activity fields, so each new adapter replaces the views the
         * previous one used.
         */
        public MarkerInfoWindowAdapter() {
            // Both views, as the marker whose window opens may be a POI or an asset
            poiView = getLayoutInflater().inflate(
                    R.layout.info_window_poi, null);
            vhcView = getLayoutInflater().inflate(
                    R.layout.info_vhc_layout_2, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here is fine, because getInfoWindow already supplies the full window.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            try {
                // title comes from the last marker tap or search; POI markers carry a title and
                // asset markers none.
                if (title != null && !title.isEmpty()) {
                    setInfoPoi(marker, poiView);
                    return poiView;
                } else {
                    setInfo(marker, vhcView);
                    return vhcView;
                }
            }catch (Exception ee) {
                // On any failure, such as a marker with no record, null lets the map fall back to
                // its default window.
                return null;
            }

        }

    }

    /**
     * Gives the first asset with this name the trace-marker layout: a green arrow rotated by its
     * stored angle. Errors are reported in a toast.
     */
    private  void traceVhc(String currVname){
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View trace_marker = inflater.inflate(R.layout.trace_marker_layout, null);
            ImageView traceImage = (ImageView) trace_marker.findViewById(R.id.imgMarker);
            TextView traceLabel = (TextView) trace_marker.findViewById(R.id.num_txt);
            for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                String hmName = entry.getValue().getmName();
                if (hmName.equals(currVname)) {
                    float traceAngle = Float.parseFloat(entry.getValue().getmAngle());
                    traceLabel.setText(currVname);
                    traceImage.setImageResource(0);
                    traceImage.setImageResource(R.drawable.arrow_green);
                    traceImage.setRotation(traceAngle);
                    entry.getKey().setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MapsActivity.this, trace_marker)));
                    break;
                }
            }
        } catch (Exception ee) {
            Toast.makeText(MapsActivity.this, "Error : " + ee, Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }

    }

    /**
     * Removes the trail and gives the first asset with this name the normal marker layout with a
     * green arrow, whatever its status.
     */
    private void unTraceVhc(String currTrace) {
        // refresh marker
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.custom_marker, null);
        ImageView markerImage = (ImageView) marker.findViewById(R.id.imgMarker);
        TextView markerLabel = (TextView) marker.findViewById(R.id.num_txt);

        // erase the polylines
        removeLine();

        // Looping through all item of Hashmap latest
        for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {

            String hmName = entry.getValue().getmName();
            if (hmName.equals(currTrace)) {
                float hmAngle = Float.parseFloat(entry.getValue().getmAngle());
                markerLabel.setText(currTrace);
                markerImage.setImageResource(0);
                markerImage.setImageResource(R.drawable.arrow_green);
                markerImage.setRotation(hmAngle);
                entry.getKey().setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MapsActivity.this, marker)));
                break;
            }
        }
    }

    /**
     * Removes each stored trail segment from the map.
     */
    private void removeLine(){
        if (arrLine.size()>0) {
            for (Polyline line : arrLine)
            {
                line.remove();
            }
        }
    }

    // Convert a view to bitmap
    private Bitmap createDrawableFromView(Context context, View view) {
        // The context must be an Activity, since its window manager supplies the screen metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The screen size is passed as plain numbers, whose mode bits are zero, that is
        // MeasureSpec UNSPECIFIED, so the wrap-content view measures to its content size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size; ARGB_8888 keeps the area around the arrow
        // transparent on the map.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Haversine great-circle distance in metres between two positions in degrees. For example,
     * 0.001 degrees of latitude apart gives about 6371000 × 1.745e-5 ≈ 111 m.
     */
    private static float distance(float lat1, float lon1, float lat2, float lon2) {
        //Radius of the earth in m
        Integer earthRadius = 6371000;
        double dLat = Math.toRadians(lat2-lat1);
        double dLon = Math.toRadians(lon2-lon1);
        double a =
                Math.sin(dLat/2) * Math.sin(dLat/2) +
                        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                                Math.sin(dLon/2) * Math.sin(dLon/2)
                ;
        // c is the central angle in radians; atan2 keeps it steady for points very close together
        // or far apart.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = earthRadius * c; // Distance in m
        return (float)d;
    }

    /**
     * Makes every asset named in arrTog visible again, using the first marker with each name.
     */
    private void showArrTog(){
        for (String ArrVname : arrTog){
            for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                String hmName = entry.getValue().getmName();
                if (hmName.equals(ArrVname)) {
                    entry.getKey().setVisible(true);
                    break;
                }
            }
        }

    }

    /**
     * Makes every asset marker visible; a failure, such as a map that is not built yet, ends in a
     * toast.
     */
    void ShowMarker() {
        try {
            // Looping through all item of Hashmap
            for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                entry.getKey().setVisible(true);
            }
        } catch (Exception ee) {
            Toast.makeText(MapsActivity.this, "Error : " + ee, Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }
    }

    /**
     * "ALL" hides every asset; any other value hides all but the selected asset named in
     * currVname.
     */
    void HideMarker(String sBy) {
        try {
            if (sBy.equals("ALL")) {
                for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                    entry.getKey().setVisible(false);
                }
            } else {
                for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                    if (!entry.getValue().getmName().equals(currVname)) {
                        entry.getKey().setVisible(false);
                    }
                }
            }

        } catch (Exception ee) {
            Toast.makeText(MapsActivity.this, "Error : " + ee, Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }
    }

    /**
     * Records a pick only while the asset layer is off, and each name at most once, so showArrTog
     * can restore it after refreshes.
     */
    private void setArrTog(String vname) {
        if (!swAsset.isChecked()) {
            if (!arrTog.contains(vname)) {
                arrTog.add(vname);
            }
        }
    }

    /**
     * Finds the first asset with this name, shows it with its info window, optionally animates the
     * camera to it, refreshes the address and hides the keyboard.
     */
    public void SearchVhc(String sVname,Boolean bCenter) {
        try {

            // Looping through all item of Hashmap
            for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                if (entry.getValue().getmName().equals(sVname)) {
                    Double lat = entry.getValue().getmLatitude();
                    Double lon = entry.getValue().getmLongitude();
                    // Asset markers have no title, so this makes the window adapter pick the asset
                    // layout.
                    title = entry.getKey().getTitle();
                    entry.getKey().setVisible(true);
                    entry.getKey().showInfoWindow();
                    if (bCenter){
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
                    }
                    // The address is refreshed even when the camera stays put.
                    LatLng position = new LatLng(lat, lon);
                    new ReverseGeocodingTask(getBaseContext()).execute(position);
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    break;
                }
            }
        } catch (Exception ee) {
            Toast.makeText(MapsActivity.this, "Error : " + ee, Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }
    }

    private void autoCompleteVhc() {
        txtSearch.setThreshold(1);//will start working from first character
        txtSearch.setAdapter(adapterVhc);//setting the adapter data into the AutoCompleteTextView
        // The chosen suggestion is read back from the box text, which becomes the selected asset
        // and is recorded for restoring.
        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currVname = txtSearch.getText().toString();
                SearchVhc(currVname,true);
                setArrTog(currVname);
                bInfo = true;
            }
        });

    }

    /**
     * Shows every POI marker; a missing marker map ends in a toast.
     */
    void ShowMarkerPoi() {
        try {
            // Looping through all item of Hashmap
            for (Map.Entry<Marker, ClassPoi> entry : mMarkersPoiHashMap.entrySet()) {
                entry.getKey().setVisible(true);
            }
        } catch (Exception ee) {
            Toast.makeText(MapsActivity.this, "Error : " + ee, Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }
    }

    /**
     * Hides every POI marker; a missing marker map ends in a toast.
     */
    void HideMarkerPoi() {
        try {
            // Looping through all item of Hashmap
            for (Map.Entry<Marker, ClassPoi> entry : mMarkersPoiHashMap.entrySet()) {
                entry.getKey().setVisible(false);
            }

        } catch (Exception ee) {
            Toast.makeText(MapsActivity.this, "Error : " + ee, Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }
    }

    /**
     * Opens a list of assets for one status, using the adapters built by the last asset answer.
     * Tapping a row searches for that asset and closes the dialog.
     */
    private void dialogCounter(final String status ) {
        // The counter lists come with the first answer of the server; before it there is none to show
        if (adapterAll == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.counter_popup_layout,
                (ViewGroup) findViewById(R.id.popup_counter));
        lvCounter = (ListView) layout.findViewById(R.id.lvCounter);
        txtCounterTitle = (TextView) layout.findViewById(R.id.txtCounterTitle);
        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogCounter.dismiss();
            }
        });


        // The title shows the status and the row count of the adapter bound to the list.
        if (status.equals("ACC On")) {
            lvCounter.setAdapter(adapterOn);
            txtCounterTitle.setText("Status : ACC On, " + adapterOn.getCount() + " Objects");
        } else if (status.equals("ACC Off")) {
            lvCounter.setAdapter(adapterOff);
            txtCounterTitle.setText("Status : ACC Off, " + adapterOff.getCount() + " Objects");
        } else if (status.equals("Dead")) {
            lvCounter.setAdapter(adapterDead);
            txtCounterTitle.setText("Status : Inactive, " + adapterDead.getCount() + " Objects");
        } else if (status.equals("Alert")) {
            lvCounter.setAdapter(adapterAlert);
            txtCounterTitle.setText("Status : Alert, " + adapterAlert.getCount() + " Objects");
        } else if (status.equals("ALL")) {
            lvCounter.setAdapter(adapterAll);
            txtCounterTitle.setText("Total Assets : " + adapterAll.getCount());
        }

        builder.setView(layout);
        popDialogCounter = builder.create();

        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        popDialogCounter.getWindow().setBackgroundDrawable(back);

        popDialogCounter.show();

        // Each status list stores the name under its own key. Picks from the Dead list are not
        // added to arrTog, so they are not restored after a refresh while the asset layer is off.
        lvCounter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                String sTitle = "";
                if (status.equals("ACC On")) {
                    HashMap<String, String> map = (HashMap<String, String>) adapterOn.getItem(i);
                    sTitle = map.get("titleOn");
                    SearchVhc(sTitle,true);
                    setArrTog(sTitle);
                    popDialogCounter.dismiss();
                } else if (status.equals("ACC Off")) {
                    HashMap<String, String> map = (HashMap<String, String>) adapterOff.getItem(i);
                    sTitle = map.get("titleOff");
                    SearchVhc(sTitle,true);
                    setArrTog(sTitle);
                    popDialogCounter.dismiss();
                } else if (status.equals("Alert")) {
                    HashMap<String, String> map = (HashMap<String, String>) adapterAlert.getItem(i);
                    sTitle = map.get("titleAlert");
                    SearchVhc(sTitle,true);
                    setArrTog(sTitle);
                    popDialogCounter.dismiss();
                } else if (status.equals("Dead")) {
                    HashMap<String, String> map = (HashMap<String, String>) adapterDead.getItem(i);
                    sTitle = map.get("vname_dead");
                    SearchVhc(sTitle,true);
                    popDialogCounter.dismiss();
                }

                bInfo = true;
            }
        });

    }

    /**
     * Lets the user set the refresh interval in whole minutes, prefilled with the saved value or
     * "1".
     */
    private void dialogSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.interval_dialog_layout,
                (ViewGroup) findViewById(R.id.popup_counter));

        editInterval = (EditText) layout.findViewById(R.id.editInterval);
        btnDialog = (Button) layout.findViewById(R.id.btnDialog);
        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);

        builder.setView(layout);
        popDialogSetting = builder.create();
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        popDialogSetting.getWindow().setBackgroundDrawable(back);
        popDialogSetting.show();

        String sInt = getPref("Interval",getApplicationContext());
        if (sInt == null) {
            editInterval.setText("1");
        } else {
            editInterval.setText(sInt);
        }

        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iMinutes;
                try {
                    iMinutes = Integer.parseInt(editInterval.getText().toString());
                } catch (NumberFormatException e) {
                    iMinutes = 0;
                }
                // The refresh waits at least a minute: an empty, unreadable or zero value is not saved
                if (iMinutes < 1) {
                    editInterval.setError("At least 1 minute");
                    return;
                }
                // Example: "2" gives 2 × 60000 = 120000 ms. The text is saved as typed, so
                // onCreate reads the same minutes back next time.
                iInterval = iMinutes * 60000;
                MapsActivity.putPref("Interval", editInterval.getText().toString(),getApplicationContext());
                popDialogSetting.dismiss();
            }
        });
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogSetting.dismiss();
            }
        });
    }

    /**
     * Lets the user choose among four map types; the choice is kept in sMapType for this screen
     * only and preselected the next time the dialog opens.
     */
    private void dialogMapType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.map_type_layout,
                (ViewGroup) findViewById(R.id.popup_counter));

        optNormal = (RadioButton) layout.findViewById(R.id.optNormal);
        optHybrid = (RadioButton) layout.findViewById(R.id.optHybrid);
        optSatellite = (RadioButton) layout.findViewById(R.id.optSatellite);
        optTerrain = (RadioButton) layout.findViewById(R.id.optTerrain);
        btnDialog = (Button) layout.findViewById(R.id.btnDialog);
        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);

        builder.setView(layout);
        popDialogSetting = builder.create();
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        popDialogSetting.getWindow().setBackgroundDrawable(back);
        popDialogSetting.show();

        if (sMapType.equals("Normal")) {
            optNormal.setChecked(true);
        } else if (sMapType.equals("Hybrid")) {
            optHybrid.setChecked(true);
        } else if (sMapType.equals("Terrain")) {
            optTerrain.setChecked(true);
        } else if (sMapType.equals("Satellite")) {
            optSatellite.setChecked(true);
        }

        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optNormal.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    sMapType = "Normal";
                } else if (optHybrid.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    sMapType = "Hybrid";
                } else if (optTerrain.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    sMapType = "Terrain";
                } else if (optSatellite.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    sMapType = "Satellite";
                }
                popDialogSetting.dismiss();
            }
        });
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogSetting.dismiss();
            }
        });
    }
    
    /**
     * Stops the refresh timer and opens playback for the selected asset; onResume restarts the
     * timer on return.
     */
    private void openPlayback(){
        // remove Handler
        customHandler.removeCallbacks(runnable);
        Intent i = new Intent(this, PlaybackActivity.class);
        i.putExtra("CURR_VID", currVid);
        i.putExtra("CURR_VNAME", currVname);
        i.putExtra("ACC", sAcc);
        i.putExtra("DEVICE", sDevice);
        startActivity(i);
    }

    /**
     * Unlike SearchVhc, it does not stop at the first match: every POI with this name is shown,
     * and the camera ends on the last one. currLat and currLon are updated, so tapping that marker
     * does not geocode again.
     */
    void SearchPoi(String sVname) {
        try {
            // Looping through all item of Hashmap
            for (Map.Entry<Marker, ClassPoi> entry : mMarkersPoiHashMap.entrySet()) {
                if (entry.getValue().getmPoiName().equals(sVname)) {
                    Double lat = entry.getValue().getmLatitude();
                    Double lon = entry.getValue().getmLongitude();
                    title = entry.getKey().getTitle();
                    entry.getKey().setVisible(true);
                    entry.getKey().showInfoWindow();

                    currLat = lat;
                    currLon = lon;
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));

                }
            }
        } catch (Exception ee) {
            Toast.makeText(MapsActivity.this, "Error : " + ee, Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }
    }

    /**
     * List adapter for ClassTrack rows with a name filter.
     */
    public class MyAppAdapter extends BaseAdapter {

        public List<ClassTrack> parkingList;

        public Context context;

        ArrayList<ClassTrack> arraylist;
        /**
         * parkingList is the list passed in and filter edits it in place; arraylist is a copy
         * taken here and serves as the full set for filtering.
         */
        private MyAppAdapter(List<ClassTrack> apps, Context context) {
            this.parkingList = apps;
            this.context = context;
            arraylist = new ArrayList<ClassTrack>();
            arraylist.addAll(parkingList);
        }

        @Override
        public int getCount() {
            return parkingList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the record.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows look up their views once and keep them in a holder tag; recycled rows reuse
            // it.
            if (convertView == null) {

                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_asset_test, null);
                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView
                        .findViewById(R.id.title);

                holder.txtGpstime = (TextView) convertView
                        .findViewById(R.id.txtGpsTime);

                holder.txtStatus = (TextView) convertView
                        .findViewById(R.id.txtStatusDes);

                holder.txtOdo = (TextView) convertView
                        .findViewById(R.id.txtOdo);

                holder.txtSpeed = (TextView) convertView
                        .findViewById(R.id.txtSpeed);

                holder.txtPoi = (TextView) convertView
                        .findViewById(R.id.txtPoi);

                holder.txtTemp1 = (TextView) convertView
                        .findViewById(R.id.txtTemp1);

                holder.txtTemp2 = (TextView) convertView
                        .findViewById(R.id.txtTemp2);

                holder.txtFuel = (TextView) convertView
                        .findViewById(R.id.txtFuel);

                holder.imgType = (ImageView)convertView
                        .findViewById(R.id.imgStart);

                holder.rIcon = (RelativeLayout) convertView
                        .findViewById(R.id.rIcon);


                // The font is loaded from assets each time a new row is inflated.
                Typeface myFont = Typeface.createFromAsset(MapsActivity.this.getAssets(), "fonts/ExpletusSans-Regular.ttf");
                holder.txtTitle.setTypeface(myFont);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtTitle.setText(parkingList.get(position).getmName());
            holder.txtGpstime.setText(parkingList.get(position).getmGpsTime());
            holder.txtOdo.setText("Odo : " +  parkingList.get(position).getmOdo() + " Km");
            holder.txtSpeed.setText(parkingList.get(position).getmSpeed());
            holder.txtPoi.setText("Poi : " + parkingList.get(position).getmCurrPoi());

            // setBackgroundDrawable is used below API 16, where setBackground does not exist.
            if(Build.VERSION.SDK_INT<16) {
                holder.rIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgr_circle_green_asset));
            } else {
                holder.rIcon.setBackground(getResources().getDrawable(R.drawable.bgr_circle_green_asset));
            }

            holder.imgType.setImageResource(R.drawable.truck_icon);
            return convertView;
        }

        public class ViewHolder {
            RelativeLayout rIcon;
            ImageView imgStatus,imgType;
            TextView txtTitle, txtGpstime,txtOdo,txtPoi,txtStatus,txtSpeed,txtTemp1,txtTemp2,txtFuel;
            String sType;
        }

        // Filter Class
        public void filter(String charText) {
            // Case-insensitive substring match in the default locale: "ab" matches "Truck AB1"; an
            // empty string restores the full set.
            charText = charText.toLowerCase(Locale.getDefault());
            parkingList.clear();
            if (charText.length() == 0) {
                parkingList.addAll(arraylist);
            }
            else
            {
                for (ClassTrack wp : arraylist)
                {
                    if (charText.length() != 0 && wp.getmName().toLowerCase(Locale.getDefault()).contains(charText)){
                        parkingList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * commit writes synchronously and returns once the value is stored.
     */
    public static void putPref(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Called by the connectivity receiver registered in onResume.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Updates isKoneksi, which runnable checks before each refresh, and shows a matching snackbar.
     */
    private void showSnack(boolean isConnected) {
        if (isConnected) {
            isKoneksi = true;
            snackInfo("Internet Connected",0);
        } else {
            isKoneksi = false;
            snackInfo("Internet Connection Not Found",1);
        }
    }

    /**
     * iType 0 gives white text; any other value gives red.
     */
    private void snackInfo(String sInfo,Integer iType){
        Snackbar snackbar = Snackbar.make(coordinatorLayout, sInfo, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        if (iType == 0) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.RED);
        }
        snackbar.show();
    }

    /**
     * Looks up the package named in the call; NameNotFoundException means it is not installed.
     */
    public boolean isGoogleMapsInstalled()
    {
        try
        {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public DialogInterface.OnClickListener getGoogleMapsListener()
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
            }
        };
    }

    /**
     * Sets sumPoiName to the first POI within iJarak + 1 metres of the given position, or to an
     * empty string when there is none.
     */
    private void poiDistance(float myLat, float myLon){
        for (ClassPoi myMarkerPoi : mMyMarkersPoiArray) {
            sumPoiName ="";
            float hmLat = (float) (double) myMarkerPoi.getmLatitude();
            float hmLon = (float) (double) myMarkerPoi.getmLongitude();
            float iJrk = distance(myLat, myLon, hmLat, hmLon);
            if (iJrk < iJarak+1) {
                sumPoiName = myMarkerPoi.getmPoiName();
                break;
            }
        }
    }

    /**
     * Shows the summary list built by getSumList; tapping a row searches for that asset and closes
     * the dialog.
     */
    private void dialogSum() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.counter_popup_layout,
                (ViewGroup) findViewById(R.id.popup_counter));
        lvCounter = (ListView) layout.findViewById(R.id.lvCounter);
        txtHeader = (TextView) layout.findViewById(R.id.txtCounterTitle);


        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog that is assigned to popDialogPlayList below.
                popDialogPlayList.dismiss();
            }
        });

        lvCounter.setAdapter(adapterSum);
        txtHeader.setText("All Asset");

        builder.setView(layout);
        popDialogPlayList = builder.create();

        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        popDialogPlayList.getWindow().setBackgroundDrawable(back);
        popDialogPlayList.show();

        lvCounter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                String sTitle = "";
                    // Rows are the maps built in getSumList, so the name is read under vname_key.
                    HashMap<String, String> map = (HashMap<String, String>) adapterSum.getItem(i);
                    sTitle = map.get("vname_key");
                    SearchVhc(sTitle,true);
                    setArrTog(sTitle);
                    popDialogPlayList.dismiss();
            }
        });
    }

    /**
     * Builds one summary row per asset with speed, odometer and nearby POI, taking the refresh
     * records when there are any and the first-load records otherwise.
     */
    private void getSumList() {

        counterSum = new ArrayList<HashMap<String, String>>();

        for (ClassTrack myMarker : mMyMarkersTempArray.isEmpty() ? mMyMarkersArray : mMyMarkersTempArray) {
            HashMap<String, String> counter = new HashMap<String, String>();
            String mVname = myMarker.getmName();
            String mGpstime = myMarker.getmGpsTime();
            String iSpeed = myMarker.getmSpeed();
            String iOdo = myMarker.getmOdo();
            // poiDistance writes sumPoiName, which the row reads two lines further down.
            poiDistance((float) (double) myMarker.getmLatitude(), (float) (double) myMarker.getmLongitude());
            counter.put("vname_key", mVname);
            counter.put("gpstime_key", mGpstime);
            counter.put("speed_key", "Speed : " + iSpeed +  " kph");
            counter.put("odo_key", "Odo : " + iOdo + " km");
            counter.put("poi_key", "Poi : " + sumPoiName);
            counterSum.add(counter);
            String[] from = {"vname_key", "gpstime_key", "speed_key","poi_key","odo_key"};
            // The adapter is rebuilt on each pass, and the last one holds every row; with no
            // records, adapterSum keeps its earlier value.
            adapterSum = new SimpleAdapter(MapsActivity.this, counterSum,
                    R.layout.row_sum_list, from,
                    new int[]{R.id.txtVname, R.id.txtGpsTimePlay, R.id.txtSpeedPlay,R.id.txtPoi, R.id.txtMileagePlay});
        }
    }

    /**
     * Takes the text after the first a and before the last b. For example, between("k=1;j=2;",
     * "k=", ";") gives "1;j=2". It returns "" when either marker is missing or they overlap.
     */
    static String between(String value, String a, String b) {
        // Return a substring between the two strings.
        int posA = value.indexOf(a);
        if (posA == -1) {
            return "";
        }
        int posB = value.lastIndexOf(b);
        if (posB == -1) {
            return "";
        }
        int adjustedPosA = posA + a.length();
        if (adjustedPosA >= posB) {
            return "";
        }
        return value.substring(adjustedPosA, posB);
    }

    /**
     * Takes the text after the last occurrence of a: after("acc=1 acc=0", "acc=") gives "0". It
     * returns "" when a is missing or ends the string.
     */
    static String after(String value, String a) {
        // Returns a substring containing all characters after a string.
        int posA = value.lastIndexOf(a);
        if (posA == -1) {
            return "";
        }
        int adjustedPosA = posA + a.length();
        if (adjustedPosA >= value.length()) {
            return "";
        }
        return value.substring(adjustedPosA);
    }

    /**
     * Whole days between a "yyyy-MM-dd HH:mm:ss" time, read in the default time zone, and now,
     * with the remainder dropped: 47 hours give 1. A future time gives 0 or less, and text that
     * cannot be parsed gives 0.
     */
    private static int diffDate(String d) {
        int dCount = 0;
        try {
            Date dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d);
            Date dt2 = new Date();
            // Calculate Diff Date in whole days
            long diff = dt2.getTime() - dt1.getTime();
            long diffDays = diff / (24 * 60 * 60 * 1000);
            dCount = (int) diffDays;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dCount;
    }


    /**
     * Shows the assets grouped by group name in an expandable list; the argument is not read.
     */
    private void dialogAll(String sTitle){
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.counter_all_layout,
                (ViewGroup) findViewById(R.id.popup_counter));

        ExpandableListView mListView = (ExpandableListView) layout.findViewById(R.id.lvExp);

        mListView.setDividerHeight(2);
        mListView.setGroupIndicator(null);
        mListView.setClickable(true);

        // Groups must exist before children are built, since setChildGroupData makes one child
        // list per group.
        setGroupData();
        setChildGroupData();

        newAdapter = new NewAdapter(groupItem, childItem);
        newAdapter.setInflater((LayoutInflater) getSystemService(MapsActivity.this.LAYOUT_INFLATER_SERVICE),MapsActivity.this);
        mListView.setAdapter(newAdapter);

        // A toast with the row text; row taps that search are handled by the listener set in
        // getChildView.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                TextView txtTitle = (TextView) v.findViewById(R.id.textView1);
                String msg = txtTitle.getText().toString();

                Toast.makeText(MapsActivity.this,msg,Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // No group before the first answer of the server, or for a user without assets
        if (!groupItem.isEmpty()) {
            mListView.expandGroup(0);
        }

        // The title view is fetched, but the text stays as the layout defines it.
        txtCounterTitle = (TextView) layout.findViewById(R.id.txtCounterTitle);
        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogCounter.dismiss();
            }
        });

        builder.setView(layout);
        popDialogCounter = builder.create();

        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        popDialogCounter.getWindow().setBackgroundDrawable(back);

        popDialogCounter.show();

    }

    /**
     * groupItem lists the group names, and childItem holds at the same index the list of asset
     * names for that group.
     */
    ArrayList<String> groupItem= new ArrayList<String>();
    ArrayList<Object> childItem= new ArrayList<Object>();

    /**
     * Expandable adapter over group names and per-group name lists; setInflater must be called
     * before any view is requested.
     */
    public class NewAdapter extends BaseExpandableListAdapter  {

        public ArrayList<String> groupItem, tempChild;
        public ArrayList<Object> childItem = new ArrayList<Object>();
        public LayoutInflater minflater;
        public Activity activity;
        public String sVname;

        /**
         * Keeps the lists it is given, so it shows changes made to them later.
         */
        public NewAdapter(ArrayList<String> grList, ArrayList<Object> childItem) {
            groupItem = grList;
            this.childItem = childItem;

        }

        public void setInflater(LayoutInflater mInflater, Activity act) {
            this.minflater = mInflater;
            activity = act;
        }

        @Override
        public int getGroupCount() {
            return groupItem.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each child entry must be an ArrayList of String for this cast and for getChildView.
            return ((ArrayList<String>) childItem.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = minflater.inflate(R.layout.grouprow, null);
            }
            // The group row layout is a CheckedTextView, whose check mark mirrors whether the
            // group is expanded.
            CheckedTextView txtAsset = ((CheckedTextView) convertView);

            txtAsset.setText(groupItem.get(groupPosition));
            txtAsset.setChecked(isExpanded);

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            tempChild = (ArrayList<String>) childItem.get(groupPosition);

            if (convertView == null) {
                convertView = minflater.inflate(R.layout.childrow, null);
            }
            TextView tvChildText = (TextView) convertView.findViewById(R.id.textView1);
            tvChildText.setText(tempChild.get(childPosition));
            // Tapping a child searches for that asset, records the pick and closes the dialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sVname = ((ArrayList<String>) childItem.get(groupPosition)).get(childPosition);
                    SearchVhc(sVname,true);
                    setArrTog(sVname);
                    popDialogCounter.dismiss();
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

            super.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

            super.onGroupCollapsed(groupPosition);
        }

        /**
         * Name of the last child tapped, or null before any tap.
         */
        public String getsVname() {

            return sVname;
        }
    }

    /**
     * Adds each group name from the first-load records once. For example, groups A, B, A give
     * groupItem A, B.
     */
    public void setGroupData() {

        for (ClassTrack myMarker : mMyMarkersArray) {
            String sGroup =  myMarker.getmGroup();
            cekHeaderList(sGroup);
            if (bHeader==false){
                groupItem.add(sGroup);
            }
        }
    }

    /**
     * Sets bHeader to true when sStream is already in groupItem; setGroupData reads it right after
     * the call.
     */
    private void cekHeaderList(String sStream) {
        bHeader = false;
        for (String actName : groupItem) {
            if (sStream.equals(actName)) {
                bHeader = true;
            }
        }
    }

    /**
     * Builds one name list per group in groupItem order. For example, assets x in A, y in B and z
     * in A give [x, z] and [y].
     */
    public void setChildGroupData() {
        ArrayList<String> child = new ArrayList<String>();
        for (String sGroup : groupItem) {
            for (ClassTrack myMarker : mMyMarkersArray) {
                String sGroupMobil =  myMarker.getmGroup();
                String sVname =  myMarker.getmName();
                if (sGroupMobil.equals(sGroup)){
                    child.add(sVname);
                }
            }
            childItem.add(child);
            child= new ArrayList<String>();
        }
    }


    /**
     * Shows a modal progress dialog that the user cannot cancel and keeps it in PD.
     */
    private void showProgress(){
        PD = new ProgressDialog(MapsActivity.this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();
    }

    /**
     * Dismisses PD only if one was created.
     */
    public void cancleProgress(){
        if (PD !=null) {
            PD.dismiss();
        }
    }

    /**
     * Shows the search mode menu next to the icon. The private mPopup helper is found by
     * reflection and told to show icons; if that fails, the menu is shown without them.
     */
    void showPopupSearch(View v){
        PopupMenu popup = new PopupMenu(this,v);
        try {
            // Force the popup menu to show its icons
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.search_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // An item whose title contains "Search Asset" binds asset names; any other item
                // binds POI names.
                if (item.getTitle().toString().contains("Search Asset")) {
                    txtSearch.setText("");
                    txtSearch.setHint("Search Asset");
                    autoCompleteVhc();
                }else{
                    txtSearch.setText("");
                    txtSearch.setHint("Search Marker");
                    autoCompletePoi();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Binds POI names to the search box; a picked name shows every POI with that name and moves
     * the camera to it.
     */
    private void autoCompletePoi(){

        txtSearch.setThreshold(1);
        txtSearch.setAdapter(adapterPoi);
        // setting the adapter data into the AutoCompleteTextView
        txtSearch.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String sVname = txtSearch.getText().toString();
                        SearchPoi(sVname);
                        bInfo = true;
                    }

                });
    }

}
