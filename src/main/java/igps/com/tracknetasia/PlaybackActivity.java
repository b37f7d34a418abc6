/*
 * Replays a vehicle's recorded track on a Google map for a chosen date and time range. A dialog
 * collects start and end date and time, rejects ranges over 1440 minutes or ending before they
 * start, and requests a JSON array of history records with Volley. Each record becomes a
 * ClassHistory entry, a row in the play list and a point of a red polyline. Play starts a
 * background thread that walks the records, sleeping the seek bar delay before each one it draws
 * and posting the marker drawing to the UI thread. Pause and Stop set flags the thread checks
 * after each record, then interrupt and join it; Pause keeps the index to resume from and Stop
 * resets it to zero.
 */
package igps.com.tracknetasia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import igps.com.tracknetasia.model.ClassHistory;
import igps.com.tracknetasia.util.MySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Implements the map-ready callback and both picker callbacks itself, so the date and time pickers
 * report back here and write into the field chosen by bEnd.
 */
public class PlaybackActivity extends AppCompatActivity implements OnMapReadyCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static String TAG = "PlaybackActivity";
    /**
     * Set once the map fragment reports ready; drawing the track, the markers and every camera
     * move use it, so they need onMapReady to have run first.
     */
    private GoogleMap mMap;

    /**
     * Copied from MenuActivity in onCreate and used as the prefix of the history request URL.
     */
    String baseUrl;
    private ListView listView;
    /**
     * Rows for the play list, one map per record keyed by gpstime_key, status_key and speed_key;
     * replaced with a new list on each request.
     */
    private ArrayList<HashMap<String, String>> counterPlayback;
    private MyAppAdapter myAppAdapter;

    private CoordinatorLayout coordinatorLayout;

    private View playbackView;

    private String groupCode;
    private String userId;
    private String currVid;
    private String currVname;
    private String currPoiName;
    private String sVname;
    /**
     * Taken from the launch intent: sAcc is the key looked up in each record's paramStatus, and
     * sDevice picks the one device model whose battery flag is also read.
     */
    String sAcc;
    String sDevice;

    private EditText editDate;
    private EditText editDateEnd;
    private EditText editStart;
    private EditText editEnd;

    TextView txtHeader;
    /**
     * Error line of the newest range dialog; failed requests also write here.
     */
    TextView txtErrorRadius;

    private String formattedDate;
    private String formattedDate2;
    /**
     * Last chosen start and end times. The dates reset to today each time the range dialog opens,
     * but these times are shown again.
     */
    private String sStarttime = "00:00";
    private String sEndtime = "23:59";
    /**
     * Name of the current map type, used to check the matching radio button when the map type
     * dialog opens.
     */
    private String sMapType = "Normal";
    /**
     * Count of records parsed from the last response; while it is zero the camera jumps to the
     * record being parsed.
     */
    int iTotal;

    private String sDate;

    /**
     * Tells the shared date and time callbacks which field to fill: true for the end field, false
     * for the start field.
     */
    Boolean bEnd = false;

    private RadioButton optNormal;
    private RadioButton optHybrid;
    private RadioButton optSatellite;
    private RadioButton optTerrain;
    Button btnDialog;
    ImageView imgCloseDialog;
    private AlertDialog popDialogSetting;

    Button btnDateTime;

    Button btnPlayList;
    private ListView lvCounter;
    private AlertDialog popDialogPlayList;

    /**
     * Track points in record order; the polyline is built from all of them at once after the
     * response is parsed.
     */
    private ArrayList<LatLng> arrayPoints = null;
    PolylineOptions polylineOptions;
    Polyline polyline = null;

    /**
     * Built from counterPlayback after each successful load and null until then, which leaves the
     * play list empty.
     */
    ListAdapter adapterPlayList;

    private ImageView imgPlay;
    private ImageView imgPause;
    private ImageView imgStop;

    private AlertDialog popDialogPlay;
    Button btnPopPlay;

    /**
     * Links each drawn playback marker to its record, so the info window can show that record's
     * time, status and speed.
     */
    private HashMap<Marker, ClassHistory> mMarkersPlaybackHashMap;
    /**
     * Records of the current range in the order received. The playback thread reads them, so the
     * list is only cleared after that thread has been joined.
     */
    private ArrayList<ClassHistory> mReportArray = new ArrayList<ClassHistory>();

    /**
     * Index of the record the playback thread is handling, reset to 0 at the start of each run.
     */
    private Integer iPlaying = 0;
    /**
     * Index the next run starts drawing from: kept by Pause, and set to 0 by Stop, by the end of
     * the track and by a new request.
     */
    private Integer iPosition = 0;
    /**
     * Delay in milliseconds before each drawn record, held by the seek bar at 400 or more; a
     * larger value plays more slowly.
     */
    private Integer pbSpeed = 1500;
    private SeekBar seekSpeed;
    /**
     * The current playback thread; each Play makes a new one, and endPlayback waits for it to end.
     */
    private Thread tPlayback;
    /**
     * Read by the playback thread after each record; setting either one makes it leave its loop.
     */
    Boolean bPause = false;
    Boolean bStop = false;

    int Year;
    int Day;
    int Month;
    int CalendarHour, CalendarMinute;
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    ProgressDialog PD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        // Replaces the title with a custom view and shows the up arrow.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.ab_playback_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so mMap stays null until then.
        mapFragment.getMapAsync(this);

        btnPlayList = (Button) findViewById(R.id.btnListPlayback);
        btnDateTime = (Button) findViewById(R.id.btnDateTime);

        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgStop = (ImageView) findViewById(R.id.imgStop);

        arrayPoints = new ArrayList<LatLng>();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Vehicle id and name for the request and the dialog titles, plus the status key and
        // device model used when parsing records. Later calls on sAcc and sDevice need both extras
        // to be set.
        currVid = getIntent().getStringExtra("CURR_VID");
        currVname = getIntent().getStringExtra("CURR_VNAME");
        sAcc =  getIntent().getStringExtra("ACC");
        sDevice = getIntent().getStringExtra("DEVICE");
        Log.e("ACC",sAcc);
        baseUrl = MenuActivity.baseUrl;

        // Opens the range dialog at once, so the first thing shown is the date and time choice.
        dialogPlayback();

        btnPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPlayList();
            }
        });

        btnDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlayback();
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play clears Pause. After a Stop or a finished run it also removes the old
                // markers, so the track is drawn again from the start.
                bPause = false;
                if(bStop) {
                    bStop = false;
                    RemoveMarkerPlayback();
                }
                imgPlay.setVisibility(View.GONE);
                imgPause.setVisibility(View.VISIBLE);
                // Starts a new thread that begins drawing at iPosition, so a paused run continues
                // and a stopped one restarts.
                setPlayback();
            }
        });

        seekSpeed = (SeekBar) findViewById(R.id.seekSpeed);
        // Progress is the delay in milliseconds, up to 3000, starting at the 1500 default.
        seekSpeed.setMax(3000);
        seekSpeed.setProgress(pbSpeed);
        seekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below 400 are raised to 400. Example: progress 150 gives a 400 ms delay,
                // progress 2000 gives 2000 ms.
                if(progress < 400) {
                    pbSpeed = 400;
                } else {
                    pbSpeed = progress;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second Pause while already paused does nothing.
                if (bPause) {
                   return;
                } else {
                    // The flag must be set before endPlayback wakes the thread, so that on waking
                    // it sees Pause and leaves the loop instead of going on to the next record.
                    bPause = true;
                    endPlayback();
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                    snackInfo("Playback Paused!", 0);
                }
            }
        });

        imgStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop while already stopped does nothing; Play clears the flag.
                if (bStop) {
                    return;
                } else {
                    bStop = true;
                    endPlayback();
                    // Play after Stop starts with the first record and, because bStop stays set
                    // until then, first removes the drawn markers.
                    iPosition = 0;
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                    snackInfo("Playback Stopped!", 0);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Users can't turn the map with two fingers.
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default click behaviour, which centres the
                // marker and opens its info window.
                return false;
            }
        });

    }

    private void showDate() {
        // The picker opens on the date the range dialog was built with, not on the date already in
        // the field.
        datePickerDialog = DatePickerDialog.newInstance(PlaybackActivity.this, Year, Month, Day);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(Color.parseColor("#009688"));
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");

    }

    private void showTime() {
        // Hour and minute come from the calendar captured when the range dialog was built; true
        // selects the 24-hour clock.
        CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        CalendarMinute = calendar.get(Calendar.MINUTE);

        timePickerDialog = TimePickerDialog.newInstance(PlaybackActivity.this, CalendarHour, CalendarMinute, true);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.show(getFragmentManager(), "Select Time");
    }

    /**
     * The month is 1-based and zero-padded, as is the day. Example: 2020, monthOfYear 2, day 7
     * gives "2020-03-07", the same format the dialog starts with.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        String sDay = String.valueOf(dayOfMonth);
        String sYear = String.valueOf(year);
        String sMonth = String.valueOf(monthOfYear + 1);

        if (sDay.length() < 2)
            sDay = "0" + sDay;
        if (sMonth.length() < 2)
            sMonth = "0" + sMonth;
        sDate = sYear + "-" + sMonth + "-" + sDay;
        // bEnd was set by the field that opened the picker, so this one callback serves both date
        // fields.
        if(bEnd) {
            editDateEnd.setText(sDate);
        } else {
            editDate.setText(sDate);
        }

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        if(bEnd) {
            // Both fields use zero-padded 24-hour HH:mm. Example: 9 and 5 give "09:05"; seconds
            // are dropped.
            editEnd.setText(String.format("%02d:%02d", hourOfDay, minute));
        } else {
            editStart.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }

    /**
     * Builds and shows a new range dialog on each call. It reassigns the shared field and label
     * references, so later picker callbacks and error messages go to the newest dialog.
     */
    public void dialogPlayback() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_playback_layout, (ViewGroup) findViewById(R.id.popup_playback));

        editStart = (EditText) layout.findViewById(R.id.editStart);
        editEnd = (EditText) layout.findViewById(R.id.editEnd);
        editDate = (EditText) layout.findViewById(R.id.txtDate);
        editDateEnd = (EditText) layout.findViewById(R.id.txtDateEnd);
        txtErrorRadius = (TextView) layout.findViewById(R.id.txtErrorRadius);
        txtHeader = (TextView) layout.findViewById(R.id.txtVname);

        // Both dates start at today, while the times keep the last values used.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        // The same yyyy-MM-dd pattern that onDateSet writes and the validation parses.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = df.format(calendar.getTime());
        formattedDate2 = df.format(calendar.getTime());
        editDate.setText(formattedDate);
        editDateEnd.setText(formattedDate2);
        editStart.setText(sStarttime);
        editEnd.setText(sEndtime);

        txtHeader.setText("Playback : "+ currVname);
        // Each field sets bEnd before opening the shared picker, so the callback knows where to
        // write.
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bEnd = false;
                showDate();
            }
        });

        editDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bEnd = true;
                showDate();
            }
        });

        editStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bEnd = false;
                showTime();
            }
        });

        editEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bEnd = true;
                showTime();
            }
        });

        dialogBuilder.setView(layout);
        popDialogPlay = dialogBuilder.create();
        // A transparent window background leaves only the layout's own background visible.
        popDialogPlay.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popDialogPlay.show();

        imgCloseDialog = (ImageView)layout.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogPlay.dismiss();
            }
        });

        btnPopPlay = (Button) layout.findViewById(R.id.btnPopPlay);
        btnPopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears any earlier error before checking the new range.
                    txtErrorRadius.setText("");
                    // %20 is the URL-encoded space between date and time. Example: "2020-03-07"
                    // and "08:30" give "2020-03-07%2008:30".
                    String StartDate = editDate.getText().toString() + "%20" + editStart.getText().toString();
                    String EndDate = editDateEnd.getText().toString() + "%20" + editEnd.getText().toString();

                    // The chosen times are kept in sStarttime and sEndtime for the next opening of
                    // the dialog, even when the range is then rejected.
                    formattedDate = editDate.getText().toString();
                    formattedDate2 = editDateEnd.getText().toString();
                    sStarttime = editStart.getText().toString();
                    sEndtime = editEnd.getText().toString();

                    // Start is taken at second 00 and end at second 59, so the whole end minute
                    // counts.
                    String sdate1 = formattedDate +" "+ sStarttime + ":00";
                    String sdate2 = formattedDate2 + " " + sEndtime + ":59";

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date1 = simpleDateFormat.parse(sdate1);
                    Date date2 = simpleDateFormat.parse(sdate2);

                    long difference = date2.getTime() - date1.getTime();
                    // Whole minutes, truncated. Example: 2020-03-07 00:00:00 to 23:59:59 is 86399
                    // seconds, which is 1439 minutes, and passes.
                    long minute = difference / 1000 / 60 ;

                    // The check uses >, so exactly 1440 minutes passes. Example: 00:00 one day to
                    // 00:00 the next ends at 00:00:59 and gives 1440 minutes, which passes; an end
                    // of 00:01 gives 1441 and is rejected.
                    if(minute > 1440) {
                        txtErrorRadius.setText("*Can't Query more than 1 day !");
                        return;
                    } else {
                        // A reversed range gives a negative minute count, so it reaches this
                        // branch. Example: start 10:00 and end 09:00 on one day give 09:00:59
                        // before 10:00:00 and are rejected, while equal times give a 59-second
                        // range and pass.
                        if (date2.before(date1)) {
                            txtErrorRadius.setText("*End Time Must be Higher than StartTime !");
                            return;
                        }
                    }

                    // objectid is the vehicle id. starttime and endtime carry the field text
                    // joined by %20, not the parsed dates.
                    String url = baseUrl + "/androtrack247/api/history?objectid=" + currVid + "&starttime=" + StartDate+ "&endtime=" + EndDate;
                    Log.e("History", url);
                    getPlayback(url);

                } catch (Exception e) {
                    // A date or time that does not parse lands here and shows the error, and no
                    // request is sent.
                    txtErrorRadius.setText("Error on get data playback !");
                }

            }
        });
    }

    /**
     * Shows a long snackbar. Status 0 gives white text and any other value gives red, which the
     * error paths use.
     */
    private void snackInfo(String msg, Integer iStatus) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        if(iStatus == 0) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.RED);
        }

        snackbar.show();
    }

    private void showProgress() {
        // A new dialog is made for each request and the user cannot cancel it, so only
        // cancleProgress, called on success or failure, closes it.
        PD = new ProgressDialog(this);
        // Set progressdialog message
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        // Show progressdialog
        PD.show();
    }

    public void cancleProgress() {
        // Does nothing before the first showProgress.
        if (PD != null) {
            PD.dismiss();
        }
    }

    /**
     * Great-circle distance in metres between two latitude and longitude points, by the haversine
     * formula on a sphere of radius 6371000 m. Example: two points one degree of latitude apart on
     * the same meridian give c of about 0.017453 radians and a distance of about 111195 m.
     */
    private static float distance(float lat_a, float lng_a, float lat_b, float lng_b) {

        double earthRadius = 6371000;//meters
        double latDiff = Math.toRadians(lat_b - lat_a);
        double lngDiff = Math.toRadians(lng_b - lng_a);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        // c is the central angle in radians; atan2 of the two roots gives it from a without a
        // separate arcsine.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = earthRadius * c;
        return (float) distance;
    }

    /**
     * Removes every playback marker from the map and empties the marker map, leaving the records
     * and the polyline in place.
     */
    void RemoveMarkerPlayback() {
        try {
            // The marker map is only read when records exist, and records are only added after
            // getPlayback has created the map, so this check also keeps the loop off the null map
            // before the first load.
            if (mReportArray.size() > 0) {
                for (Map.Entry<Marker, ClassHistory> entry : mMarkersPlaybackHashMap.entrySet()) {
                    Marker key = entry.getKey();
                    key.remove();
                }
                mMarkersPlaybackHashMap.clear();
            }

        } catch (Exception e) {
            // Any failure is shown as a short toast and logged instead of being thrown.
            Toast.makeText(this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Clears everything left from the last range, then fetches the new one. The response builds
     * records, play list rows and track points together, one entry per JSON object.
     */
    private void getPlayback(String url) {
        showProgress();
        // A new range ends the run that plays the old one, as Stop does, before its records go
        bStop = true;
        endPlayback();
        // The next Play starts from the first record of the new data.
        iPosition = 0;
        imgPlay.setVisibility(View.VISIBLE);
        imgPause.setVisibility(View.GONE);
        // Markers go first, while the old records are still present, because RemoveMarkerPlayback
        // acts only when mReportArray is not empty.
        RemoveMarkerPlayback();
        if (mReportArray.size() > 0) {
            mReportArray.clear();
        }
        arrayPoints.clear();
        // The old reference is kept after removal until the next response replaces it.
        if (polyline != null) {
            polyline.remove();
        }
        // Fresh containers for the new range; the SimpleAdapter built after the response wraps the
        // new counterPlayback.
        mMarkersPlaybackHashMap = new HashMap<>();
        counterPlayback = new ArrayList<HashMap<String, String>>();

        // iTotal records
        iTotal = 0;
        // The request has no body, so Volley sends it as a GET.
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // Parsing json array response
                            // loop through each json object

                            for (int i = 0; i < response.length(); i++) {
                                // Each element must be an object with ServerTime, GpsTime, Lat,
                                // Lon, Angle, Speed and paramStatus. A missing key or a wrong type
                                // throws JSONException and ends the loop.
                                JSONObject person = (JSONObject) response.get(i);

                                HashMap<String, String> listmap = new HashMap<>();

                                String ServerTime = person.getString("ServerTime");
                                String gpsTime = person.getString("GpsTime");
                                double lat = person.getDouble("Lat");
                                double lng = person.getDouble("Lon");
                                Integer iAngle = person.getInt("Angle");
                                Integer iSpd = person.getInt("Speed");

                                String pStatus = person.getString("paramStatus");

                                String status = "";
                                // With no status key the status stays empty, so its marker keeps
                                // the default icon.
                                if (sAcc.equals("")) {
                                    status = "";
                                } else {
                                    // Reads the character after the last "<sAcc>=" and after the
                                    // last "bats=". Example: pStatus "K=1,bats=0" with sAcc "K"
                                    // gives "ACC On". For the one device compared below it also
                                    // adds ", Battery Cut". A key that is missing reads as "".
                                    String pAcc = after(pStatus, sAcc +"=");
                                    String pBats = after(pStatus, "bats=");

                                    String pAccFlag = pAcc.isEmpty() ? "" : pAcc.substring(0, 1);
                                    String pBatsFlag = pBats.isEmpty() ? "" : pBats.substring(0, 1);
                                    // Any flag but "0", a missing key included, reads as ACC On.
                                    if(pAccFlag.equals("0")) {
                                        status = "ACC Off";
                                    } else {
                                        status = "ACC On";
                                    }
                                    if(sDevice.equals("Concox GT06N")) {
                                        // Any battery flag but "1", a missing key included, adds
                                        // Battery Cut.
                                        if(!pBatsFlag.equals("1")) {
                                            status = status + ", Battery Cut";
                                        }
                                    }

                                }

                                mReportArray.add(new ClassHistory(ServerTime,gpsTime, lat, lng, 0, iAngle ,iSpd, status));

                                // Keys match the from array of the adapter built below.
                                listmap.put("gpstime_key", gpsTime);
                                listmap.put("status_key", status);
                                listmap.put("speed_key", "Speed : " + iSpd + " kph");
                                counterPlayback.add(listmap);

                                arrayPoints.add(new LatLng(lat, lng));

                                // Only the first record moves the camera, at zoom 12.
                                if(iTotal == 0) {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12));
                                }

                                iTotal++;
                            }

                            if(iTotal >= 0) {
                                // Adapter, polyline, progress and dialog are set up after the
                                // loop, so the polyline gets every point at once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        //Adapter for the playback list
                                        String[] from = new String[] { "gpstime_key", "status_key", "speed_key" };
                                        // Each key in from fills the view id at the same index in
                                        // to.
                                        int[] to = new int[] { R.id.txtGpsTimePlay, R.id.txtStatusdesPlay, R.id.txtSpeedPlay };
                                        adapterPlayList = new SimpleAdapter(
                                                PlaybackActivity.this, counterPlayback,
                                                R.layout.row_playback_list, from, to);


                                        polylineOptions = new PolylineOptions();
                                        polylineOptions.color(Color.RED);
                                        polylineOptions.width(3);
                                        polylineOptions.geodesic(true);
                                        polylineOptions.addAll(arrayPoints);
                                        polyline = mMap.addPolyline(polylineOptions);

                                        cancleProgress();
                                        // The range dialog is closed only on success; on failure
                                        // it stays open with its error line.
                                        popDialogPlay.dismiss();

                                    }
                                });

                            }

                        } catch (JSONException e) {

                            // Records parsed before the bad element stay in the lists, but no
                            // adapter or polyline is made and the dialog stays open with the
                            // error.
                            e.printStackTrace();
                            Log.e("Handlers",e.getMessage());
                            cancleProgress();
                            txtErrorRadius.setText("Error on get data playback !");
                            snackInfo("Error on get data playback !", 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgress();
                txtErrorRadius.setText("Error on get data playback !");
                snackInfo("Error on get data playback !", 1);
            }
        });

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request, with a 30000 ms timeout per attempt and Volley's default retry count and
        // backoff, goes into the shared queue.
        MySingleton.getInstance(PlaybackActivity.this).addToRequestque(req);
    }

    /**
     * Shows the rows of the last loaded range in a dialog; before any load the adapter is null and
     * the list is empty.
     */
    private void DialogPlayList() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.counter_popup_layout, (ViewGroup) findViewById(R.id.popup_counter));
        lvCounter = (ListView) layout.findViewById(R.id.lvCounter);
        // txtHeader and imgCloseDialog are shared fields, now pointing at this dialog's views.
        txtHeader = (TextView) layout.findViewById(R.id.txtCounterTitle);
        imgCloseDialog = (ImageView)layout.findViewById(R.id.imgCloseDialog);

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogPlayList.dismiss();
            }
        });

        lvCounter.setAdapter(adapterPlayList);
        txtHeader.setText("Playback of "+ currVname);

        dialogBuilder.setView(layout);
        popDialogPlayList = dialogBuilder.create();
        popDialogPlayList.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popDialogPlayList.show();

        lvCounter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // SimpleAdapter items are the row maps, so this cast matches what getPlayback put
                // in counterPlayback.
                final HashMap<String, String> mapHistory = (HashMap<String, String>) adapterPlayList.getItem(position);
                String sGpsTime = mapHistory.get("gpstime_key");

                // A tap closes the list without changing playback.
                popDialogPlayList.dismiss();

            }
        });

    }

    /**
     * Starts a thread that walks every record from the first, drawing only those at or after
     * iPosition and passing the others without delay.
     */
    private void setPlayback() {
        // The record count is taken before the thread starts and is used to spot the last record.
        final Integer iRec = mReportArray.size();
        iPlaying = 0;

        tPlayback = new Thread(new Runnable() {
            public void run() {
                for (final ClassHistory report : mReportArray) {
                    // Example: after a pause at index 5, iPosition is 5, so records 0 to 4 are
                    // passed at once and drawing restarts with record 5.
                    final boolean bDraw = iPlaying >= iPosition;
                    // bLast marks the final record; its UI step resets the controls.
                    final boolean bLast = iPlaying + 1 == iRec;
                    if(bDraw) {
                        try {
                            // The thread waits before each drawn record; the interrupt from
                            // endPlayback cuts this wait short.
                            Thread.sleep(pbSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Drawing runs on the UI thread, which the map requires; this thread posts the
                    // step and goes on without waiting for it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(bDraw) {
                                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(report.getmLatitude(), report.getmLongitude()));

                                // The angle goes through a string to a float for setRotation.
                                String bearing = String.valueOf(report.getmAngle());
                                float fBearing = Float.parseFloat(bearing);


                                // Green for ACC On, blue for ACC Off, red for a status with a
                                // comma such as "ACC On, Battery Cut"; an empty status keeps the
                                // default marker.
                                if (report.getmStatus().equals("ACC On")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_green));
                                } else if (report.getmStatus().equals("ACC Off")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_blue));
                                }else if(report.getmStatus().contains(",")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_red));
                                }


                                Marker ma = mMap.addMarker(markerOptions);
                                ma.setRotation(fBearing);
                                // Stored so the info window adapter can find this marker's record.
                                mMarkersPlaybackHashMap.put(ma, report);
                                // Place the info window anchor on the rotated marker's tip
                                Double h = Double.parseDouble(bearing);
                                // Example: bearing 0 gives (0.5, 0), the top centre; 90 gives (0,
                                // 0.5); 180 gives (0.5, 1).
                                Double x = Math.sin(-h * Math.PI / 180) * 0.5 + 0.5;
                                Double y = -(Math.cos(-h * Math.PI / 180) * 0.5 - 0.5);
                                String anchor_x = Double.toString(x);
                                String anchor_y = Double.toString(y);

                                float ax = Float.parseFloat(anchor_x);
                                float ay = Float.parseFloat(anchor_y);
                                ma.setInfoWindowAnchor(ax, ay);
                                // The camera jumps to each drawn record without animation.
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(report.getmLatitude(), report.getmLongitude())));
                                // Each new adapter re-inflates playbackView, and showInfoWindow
                                // then fills it for this marker. The map shows one info window at
                                // a time, so the window follows the newest marker.
                                mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                                ma.showInfoWindow();


                                // The last record resets the controls as Stop does.
                                if(bLast) {
                                    tPlayback.interrupt();
                                    // With bStop set, the next Play removes these markers and
                                    // starts over from record 0.
                                    bStop = true;
                                    bPause = true;
                                    iPosition = 0;
                                    snackInfo("Playback Finished !", 0);
                                    imgPlay.setVisibility(View.VISIBLE);
                                    imgPause.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                    // Checked after posting each record: Pause saves the current index to resume
                    // from, and Stop resets it.
                    if (bPause){
                        // Play resumes from this index, the record just handled.
                        iPosition = iPlaying;
                        tPlayback.interrupt();
                        break;
                    } else if(bStop){
                        iPosition = 0;
                        tPlayback.interrupt();
                        break;
                    }
                    iPlaying++;
                }
            }
        });

        tPlayback.start();
        // Interrupting right after start sets the thread's interrupt flag, so its first sleep
        // returns at once and the first drawn record shows without the delay.
        tPlayback.interrupt();
    }

    /**
     * Wakes the playback thread from its wait and waits for it to see Pause or Stop and end, so
     * that the next Play starts the only run, from the position that this one left.
     */
    private void endPlayback() {
        if (tPlayback != null) {
            tPlayback.interrupt();
            try {
                // Runs on the UI thread. The woken thread ends only if bPause or bStop is already
                // set; with neither, it goes on and the join waits for the rest of the track.
                tPlayback.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the info view with the marker's record and animates the camera to it. A marker missing
     * from the map gives a null record and an exception, which getInfoWindow swallows.
     */
    private void setInfoPlayback(Marker marker, View view) {
        final ClassHistory report=mMarkersPlaybackHashMap.get(marker);

        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(report.getmLatitude(), report.getmLongitude())));

        TextView txtTime = ((TextView) view.findViewById(R.id.txtTime));
        TextView txtSt = ((TextView) view.findViewById(R.id.txtStatus));
        TextView txtSp = ((TextView) view.findViewById(R.id.txtSpeed));

        txtTime.setText(" : " + report.getmGpsTime());
        txtSt.setText(" : " + report.getmStatus() );
        txtSp.setText(" : " + report.getmSpeed() + " kph");

    }

    /**
     * Supplies the whole info window from playbackView; because getInfoWindow always returns a
     * view, the map does not ask getInfoContents.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public MarkerInfoWindowAdapter() {
            // The view is stored in the activity field playbackView, so each new adapter replaces
            // the one before.
            playbackView = PlaybackActivity.this.getLayoutInflater().inflate(R.layout.info_play_layout, null);

        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Any error while filling the view is ignored and the view is still returned, showing
            // whatever it last held.
            try {
                setInfoPlayback(marker, playbackView);
            } catch (Exception e) {

            }
            return playbackView;
        }

        @Override
        public View getInfoContents(Marker marker) {

            return null;
        }

    }

    /**
     * List adapter over ClassHistory rows with a text filter on GPS time; it keeps its own copy of
     * the full list to rebuild from when filtering.
     */
    public class MyAppAdapter extends BaseAdapter {

        public List<ClassHistory> parkingList;

        public Context context;
        ArrayList<ClassHistory> arraylist;
        private MyAppAdapter(List<ClassHistory> apps, Context context) {
            // The list passed in is used directly, so filter clears and refills the caller's list.
            this.parkingList = apps;
            this.context = context;
            arraylist = new ArrayList<ClassHistory>();
            // A snapshot taken once here, which filter always rebuilds from.
            arraylist.addAll(parkingList);
        }

        @Override
        public int getCount() {
            return parkingList.size();

        }

        @Override
        public Object getItem(int position) {
            return parkingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // reuse them.
            if (convertView == null) {

                LayoutInflater inflater = getLayoutInflater();

                convertView = inflater.inflate(R.layout.row_history_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.txtGpstime = (TextView) convertView.findViewById(R.id.txtGpsTime);
                viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatusDes);
                viewHolder.txtSpeed = (TextView) convertView.findViewById(R.id.txtSpeed);
                viewHolder.img = (Button) convertView.findViewById(R.id.imgStart);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtGpstime.setText(parkingList.get(position).getmGpsTime());
            String sGpsTime = parkingList.get(position).getmGpsTime();

            viewHolder.txtStatus.setText(parkingList.get(position).getmStatus());
            viewHolder.txtSpeed.setText(String.valueOf(parkingList.get(position).getmSpeed()));
            String sStatus = parkingList.get(position).getmStatus();

            // Show the HH:mm part of the GPS time
            // The GPS time must be at least 8 characters. Example: "2020-03-07 14:05:33" gives
            // "14:05:33", then "14:05".
            String strippedString = sGpsTime.substring(sGpsTime.length()-8);
            String strTime = strippedString.substring(0, 5);
            viewHolder.img.setText(strTime);


            // ACC On gets green text on the history circle and ACC Off gets blue text on the blue
            // circle; other statuses set neither.
            if(sStatus.equals("ACC On")) {
                viewHolder.img.setTextColor(Color.parseColor("#FF02A963"));
                viewHolder.img.setBackgroundResource(R.drawable.bgr_circle_history);
            } else if(sStatus.equals("ACC Off")) {
                viewHolder.img.setBackgroundResource(R.drawable.bgr_circle_blue);
                viewHolder.img.setTextColor(Color.parseColor("#FF4601BC"));

            }

            return convertView;

        }
        // Filters the list by GPS time
        public void filter(String charText) {
            // Matching is by substring and ignores case in the default locale. Example: "14:0"
            // keeps every row whose GPS time contains it, and an empty string restores every row.
            charText = charText.toLowerCase(Locale.getDefault());
            parkingList.clear();
            if (charText.length() == 0) {
                parkingList.addAll(arraylist);
            }
            else
            {
                for (ClassHistory wp : arraylist)
                {
                    if (charText.length() != 0 && wp.getmGpsTime().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        parkingList.add(wp);
                    }
                }
            }
            // Tells the attached list to redraw with the new rows.
            notifyDataSetChanged();

        }

        /**
         * Holds the row views, found once when a row is inflated.
         */
        public class ViewHolder {
            TextView txtGpstime;
            TextView txtPoi;
            TextView txtOdo;
            TextView txtStatus;
            TextView txtSpeed;
            Button img;
            String sType;

        }


    }

    /**
     * Shows radio buttons for the four map types with the current one checked. Confirming applies
     * the first checked option and remembers its name; closing changes nothing.
     */
    private void dialogMapType() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.map_type_layout, (ViewGroup) findViewById(R.id.popup_counter));

        optNormal = (RadioButton)layout.findViewById(R.id.optNormal) ;
        optHybrid = (RadioButton)layout.findViewById(R.id.optHybrid) ;
        optSatellite = (RadioButton)layout.findViewById(R.id.optSatellite) ;
        optTerrain = (RadioButton)layout.findViewById(R.id.optTerrain) ;
        btnDialog = (Button) layout.findViewById(R.id.btnDialog);
        imgCloseDialog = (ImageView)layout.findViewById(R.id.imgCloseDialog);

        dialogBuilder.setView(layout);
        popDialogSetting = dialogBuilder.create();
        popDialogSetting.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popDialogSetting.show();

        // sMapType starts as Normal, so the first opening checks that option.
        if(sMapType.equals("Normal")) {
            optNormal.setChecked(true);
        } else if(sMapType.equals("Hybrid")) {
            optHybrid.setChecked(true);
        }
        else if(sMapType.equals("Terrain")) {
            optTerrain.setChecked(true);
        } else if(sMapType.equals("Satellite")) {
            optSatellite.setChecked(true);
        }

        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first checked option applies; with none checked the map keeps its type
                // and the dialog still closes.
                if(optNormal.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    sMapType = "Normal";
                }else if(optHybrid.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    sMapType = "Hybrid";
                } else if(optTerrain.isChecked()){
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    sMapType = "Terrain";
                } else if(optSatellite.isChecked()) {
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

    static String after(String value, String a) {
        // Returns a substring containing all characters after the last occurrence of a string.
        int posA = value.lastIndexOf(a);
        // Text with no match gives "".
        if(posA == -1) {
            return "";
        }
        int adjustedPosA = posA + a.length();
        // A match at the very end also gives "", since nothing follows it. Example:
        // after("K=1,bats=0", "bats=") finds index 4, moves to 9 and returns "0", while
        // after("K=1,bats=", "bats=") returns "".
        if (adjustedPosA >= value.length()) {
            return "";
        }
        return value.substring(adjustedPosA);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playback, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The map type item opens its dialog; every item, that one included, is still passed to
        // the superclass.
        if(id==R.id.mnMapType) {
            dialogMapType();
        }


        return super.onOptionsItemSelected(item);
    }
}
