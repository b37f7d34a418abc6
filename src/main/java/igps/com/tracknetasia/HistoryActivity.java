/*
 * Shows the signed-in user's tracked assets, lets the user pick one and a date-time window, and
 * opens a history list for that window. onCreate reads the server base and user id from
 * MenuActivity and calls getData, whose response fills mAssetArray and the asset adapter. Tapping
 * an asset row stores its name and IMEI in fields and calls DialogPlayback, whose date and time
 * fields open pickers that report back through callbacks steered by the shared bEnd flag. The play
 * button checks the window and starts HistoryListActivity with a built URL. The search action
 * filters the asset list by name, and menu items switch between the asset and record views.
 */
package igps.com.tracknetasia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import igps.com.tracknetasia.model.ClassHistory;
import igps.com.tracknetasia.model.ClassObject;
import igps.com.tracknetasia.util.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both picker listener interfaces itself, so showDate and showTime pass this activity
 * as the callback target and every pick arrives in onDateSet or onTimeSet.
 */
public class HistoryActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private static String TAG = HistoryActivity.class.getSimpleName();
    private String baseUrl;
    private String userId;

    /**
     * PD holds only the most recently created progress dialog; showProgress replaces it on each
     * call and cancleProgress dismisses that one.
     */
    ProgressDialog PD;
    private MyAppAdapter myAppAdapter;
    private MyAppAdapterAsset myAppAdapterAsset;
    CoordinatorLayout coordinatorLayout;
    private ListView listViewAsset;
    private Boolean isKoneksi = false;
    EditText editStart, editEnd;
    Animation animFadein;
    int CalendarHour, CalendarMinute;
    TimePickerDialog timePickerDialog;
    /**
     * Year, Month and Day are filled from today's date in DialogPlayback and become the date
     * picker's initial selection; Month stays zero-based as Calendar returns it.
     */
    int Year, Month, Day;
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    /**
     * sStarttime and sEndtime default to the whole day and keep the last values submitted with
     * play, so reopening the dialog shows the previous times, while both dates are reset to today
     * each time.
     */
    String sDate, sStarttime = "00:00", sEndtime = "23:59", formattedDate, formattedDate2;
    private AlertDialog popDialogPlay;
    /**
     * bEnd tells the shared picker callbacks which field to fill: true for the end date or time,
     * false for the start. Each field's click listener sets it just before opening a picker.
     */
    Boolean bEnd;
    EditText editDate, editDateEnd;
    private String sName, sPosition;
    String sVname, currPoiName;
    private String sTypeEvent;
    private Double lat, lon;
    private RelativeLayout rBottom;
    String sGpsTime, sAssetName, s;
    /**
     * currVid holds the IMEI of the tapped asset and goes into the history URL as objectid.
     */
    private String currVid, sTime;
    private Integer iAsset = 0;
    private String sAngle, sSpeed;
    private Integer iAltitude;
    TextView txtVname, txtStartTime, txtEndTime, txtErrorRadius, txtHeader, txtCounter;
    ImageView imgAsset, imgCloseDialog;
    Button btnPopPlay;
    String sImei;
    /**
     * sdate1 and sdate2 are the full start and end timestamps with seconds, built when play is
     * pressed.
     */
    String sdate1, sdate2;
    private MenuItem searchItem;
    private MenuItem dateItem;
    private MenuItem assetItem;
    /**
     * mReportArray is the backing list of MyAppAdapter; the adapter keeps this same list object
     * and its filter rewrites it in place.
     */
    private ArrayList<ClassHistory> mReportArray = new ArrayList<ClassHistory>();
    /**
     * mAssetArray backs MyAppAdapterAsset the same way: getData appends to it and the asset filter
     * clears and refills it.
     */
    private ArrayList<ClassObject> mAssetArray = new ArrayList<ClassObject>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // The title starts as "Select Asset" and is replaced with the asset count once getData's
        // response arrives.
        getSupportActionBar().setTitle("Select Asset");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);

        // baseUrl and userId are read from static fields of MenuActivity, which must already be
        // set when this activity starts; getData builds its request from both.
        baseUrl = MenuActivity.baseUrl;
        userId = MenuActivity.idUser;
        listViewAsset = (ListView) findViewById(R.id.listViewAsset);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // The asset request goes out before the menu exists; its response only touches the asset
        // list and the title, so it does not depend on the menu item fields.
        getData();

        listViewAsset.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Logs the short day name of a fixed sample timestamp through dayName.
        String day = dayName("2018-09-05 00:00:00", "yyyy-MM-dd HH:mm:ss");
        Log.e("Day", day);
    }

    /**
     * Opens the date picker preset to the date captured when DialogPlayback last ran, not to the
     * date already in the field; the result comes back through onDateSet.
     */
    private void showDate() {
        datePickerDialog = DatePickerDialog.newInstance(HistoryActivity.this, Year, Month, Day);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(Color.parseColor("#009688"));
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Reads hour and minute from the Calendar created in DialogPlayback, so it must only run from
     * that dialog; the last argument opens the picker in 24-hour mode, and the result comes back
     * through onTimeSet.
     */
    private void showTime() {
        CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        CalendarMinute = calendar.get(Calendar.MINUTE);
        timePickerDialog = TimePickerDialog.newInstance(HistoryActivity.this, CalendarHour, CalendarMinute, true);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.show(getFragmentManager(), "Select Time");
    }

    /**
     * Builds and shows the date-time dialog with both dates reset to today and both times set to
     * the last submitted values. The four field listeners set bEnd before opening a picker so the
     * shared callbacks know which field to write. The play button validates the window and starts
     * HistoryListActivity; the close icon only dismisses the dialog.
     */
    public void DialogPlayback() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_history_layout, (ViewGroup) findViewById(R.id.popup_playback));

        editStart = (EditText) layout.findViewById(R.id.editStart);
        editEnd = (EditText) layout.findViewById(R.id.editEnd);
        editDate = (EditText) layout.findViewById(R.id.txtDate);
        editDateEnd = (EditText) layout.findViewById(R.id.txtDateEnd);
        txtErrorRadius = (TextView) layout.findViewById(R.id.txtErrorRadius);
        txtHeader = (TextView) layout.findViewById(R.id.txtHeader);
        // A fresh Calendar per dialog fixes today at the moment the dialog opens; showDate and
        // showTime both read from it.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        // One format gives yyyy-MM-dd, the same shape onDateSet writes, so the parse in the play
        // handler sees one layout whichever path filled the field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = sdf.format(calendar.getTime());
        formattedDate2 = sdf.format(calendar.getTime());
        editDate.setText(formattedDate);
        editDateEnd.setText(formattedDate2);
        editStart.setText(sStarttime);
        editEnd.setText(sEndtime);


        txtHeader.setText("Select Date Time");
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bEnd = false;
                showDate();
            }
        });
        editDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bEnd = true;
                showDate();
            }
        });
        editStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bEnd = false;
                showTime();
            }
        });
        editEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bEnd = true;
                showTime();
            }
        });

        // popDialogPlay is kept in a field so the close icon and the playback response can dismiss
        // it; the window background is made transparent so only the inflated layout is drawn.
        dialog.setView(layout);
        popDialogPlay = dialog.create();
        popDialogPlay.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popDialogPlay.show();

        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDialogPlay.dismiss();
            }
        });
        btnPopPlay = (Button) layout.findViewById(R.id.btnPopPlay);
        btnPopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clears any earlier error message before validating again.
                    txtErrorRadius.setText("");
                    // The URL form joins date and time with %20, an encoded space, while the
                    // extras below use a literal space for display.
                    String starttime = editDate.getText().toString() + "%20" + editStart.getText().toString();
                    String endtime = editDateEnd.getText().toString() + "%20" + editEnd.getText().toString();
                    formattedDate = editDate.getText().toString();
                    formattedDate2 = editDateEnd.getText().toString();
                    sStarttime = editStart.getText().toString();
                    sEndtime = editEnd.getText().toString();
                    // Seconds are appended so the start covers the whole first minute and the end
                    // the whole last one: 00:00 becomes 00:00:00 and 23:59 becomes 23:59:59.
                    sdate1 = formattedDate + " " + sStarttime + ":00";
                    sdate2 = formattedDate2 + " " + sEndtime + ":59";

                    SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date1 = dates.parse(sdate1);
                    Date date2 = dates.parse(sdate2);
                    // difference in minutes
                    long difference = (date2.getTime() - date1.getTime()) / 1000L / 60L;

                    // Integer division truncates the minutes. Same-day 00:00 to 23:59 gives 86399
                    // seconds, 1439 minutes, and passes; 00:00 to 00:00 the next day gives 1440
                    // because of the added :59 and still passes; 00:01 the next day gives 1441 and
                    // is rejected. The length check runs first, and a reversed window gives a
                    // negative difference that reaches the order check. Because the end gets :59,
                    // equal start and end times pass the order check.
                    if (difference > 1440) {
                        txtErrorRadius.setText("*Can't Query more than 1 day !");
                        return;
                    } else if (date2.before(date1)) {
                        txtErrorRadius.setText("*End Time Must be Higher than StartTime !");
                        return;
                    }
                    // The objectid is the IMEI stored when the asset row was tapped, and the times
                    // keep the %20 form built above.
                    String getUrl = baseUrl + "/androtrack247/api/history/getHistory?objectid=" + currVid + "&starttime=" + starttime + "&endtime=" + endtime;
                    // HistoryListActivity receives the URL plus display strings for the window,
                    // the asset name and the IMEI.
                    Intent intent = new Intent(HistoryActivity.this, HistoryListActivity.class);
                    intent.putExtra("URL", getUrl);
                    intent.putExtra("START", editDate.getText().toString() + " " + editStart.getText().toString());
                    intent.putExtra("END", editDateEnd.getText().toString() + " " + editEnd.getText().toString());
                    intent.putExtra("NAME", sVname);
                    intent.putExtra("VID", currVid);
                    startActivity(intent);

                } catch (Exception e) {
                    // Any exception in the handler, such as a parse failure, ends here and only
                    // shows a message inside the dialog.
                    txtErrorRadius.setText("Error on get data playback !");
                }
            }
        });
    }

    /**
     * Creates a new non-cancelable progress dialog on each call, so back cannot close it; only
     * cancleProgress does.
     */
    private void showProgress() {
        PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();
    }


    /**
     * Dismisses the dialog held in PD if one was ever created; before the first showProgress it
     * does nothing.
     */
    public void cancleProgress() {
        if (PD != null) {
            PD.dismiss();
        }
    }

    /**
     * Requests history records from the given URL with a progress dialog up; the response handler
     * switches the screen between the record view and the asset view depending on whether
     * mReportArray holds records.
     */
    private void getPlayback(String getUrl) {
        showProgress();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(getUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());
                try {
                    // Empties the record list first so records from a previous response are
                    // dropped.
                    if (mReportArray.size() > 0)
                        mReportArray.clear();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObjects = (JSONObject) response.get(i);
                        String sGpsTime = jsonObjects.getString("GpsTime");
                        String sServerTime = jsonObjects.getString("ServerTime");
                        Double lat = jsonObjects.getDouble("Lat");
                        Double lon = jsonObjects.getDouble("Lon");
                        Integer iAltitude = jsonObjects.getInt("Altitude");
                        Integer iAngle = jsonObjects.getInt("Angle");
                        Integer iSpeed = jsonObjects.getInt("Speed");
                    }
                    HistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With records, the record list replaces the asset list, the date and
                            // asset actions appear, search hides, and the bottom bar shows the
                            // asset, the window and a count such as "12 records"; otherwise the
                            // asset-mode menu is restored. Both branches close the progress and
                            // date-time dialogs.
                            if (mReportArray.size() > 0) {
                                listViewAsset.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                myAppAdapter = new MyAppAdapter(mReportArray, HistoryActivity.this);
                                listView.setAdapter(myAppAdapter);
                                dateItem.setVisible(true);
                                assetItem.setVisible(true);
                                searchItem.setVisible(false);
                                rBottom.setVisibility(View.VISIBLE);
                                txtVname.setText(sVname);
                                txtStartTime.setText(sdate1);
                                txtEndTime.setText(sdate2);
                                txtCounter.setText(mReportArray.size() + " records");
                                getSupportActionBar().setTitle("Activity");
                                cancleProgress();
                                popDialogPlay.dismiss();
                            } else {
                                dateItem.setVisible(false);
                                assetItem.setVisible(false);
                                searchItem.setVisible(true);
                                rBottom.setVisibility(View.GONE);
                                cancleProgress();
                                popDialogPlay.dismiss();
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A missing or mistyped key aborts the parse; only the progress dialog is
                    // closed here.
                    e.printStackTrace();
                    cancleProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                cancleProgress();
            }
        });
        // Allows 30000 ms per attempt with Volley's default retry count and backoff multiplier.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(HistoryActivity.this).addToRequestque(jsonArrayRequest);

    }


    /**
     * Fetches the user's assets and builds the asset adapter once the whole array has parsed. Each
     * entry must carry imei, name, dtTracker, speed and iconLink as strings; one bad entry throws
     * JSONException, leaving the entries before it in mAssetArray but no adapter set. Network
     * errors only close the progress dialog.
     */
    private void getData() {
        showProgress();
        String getUrl = baseUrl + "/androcitra/api/object/getobject?userid=" + userId;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(getUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());

                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObjects = (JSONObject) response.get(i);
                        String imei = jsonObjects.getString("imei");
                        String name = jsonObjects.getString("name");
                        String dtTracker = jsonObjects.getString("dtTracker");

                        String speed = jsonObjects.getString("speed");

                        String iconLink = jsonObjects.getString("iconLink");
                        // Entries are appended to whatever mAssetArray already holds.
                        mAssetArray.add(new ClassObject(imei, name, dtTracker, speed, iconLink));

                    }
                    // The adapter snapshots mAssetArray at this point as its unfiltered list, so
                    // it must be built after the loop.
                    myAppAdapterAsset = new MyAppAdapterAsset(mAssetArray, HistoryActivity.this);
                    listViewAsset.setAdapter(myAppAdapterAsset);
                    // The title shows the count, e.g. "Asset List : 3" for three assets.
                    getSupportActionBar().setTitle("Asset List : " + mAssetArray.size());
                    cancleProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                    cancleProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgress();
            }
        });
        MySingleton.getInstance(HistoryActivity.this).addToRequestque(jsonArrayRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // The three items are kept in fields because onOptionsItemSelected and the playback
        // response toggle their visibility; those paths need this method to have run first.
        searchItem = menu.findItem(R.id.menu_search);
        dateItem = menu.findItem(R.id.menu_date);
        assetItem = menu.findItem(R.id.menu_asset);
        // Date and asset actions start hidden; only search shows while the asset list is in view.
        dateItem.setVisible(false);
        assetItem.setVisible(false);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Integer.MAX_VALUE lets the expanded search box take the full action bar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // myAppAdapterAsset is assigned only once the asset list response has arrived;
                // before it there is nothing to filter.
                if (myAppAdapterAsset != null)
                    myAppAdapterAsset.filter(newText.trim());
                listViewAsset.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happened while typing.
                return false;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);

        // Both callbacks return true so the search item is allowed to expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Search returns true to consume the click; the other two branches fall through to super
        // after their work.
        if (id == R.id.menu_search) {
            dateItem.setVisible(false);
            assetItem.setVisible(false);
            return true;
        } else if (id == R.id.menu_date) {
            // Reopens the date-time dialog for the asset chosen last, since currVid and sVname are
            // still set.
            DialogPlayback();

        } else if (id == R.id.menu_asset) {
            // Switches back to the asset list and asset-mode menu, matching the empty-result
            // branch of the playback response.
            listViewAsset.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            rBottom.setVisibility(View.GONE);
            searchItem.setVisible(true);
            assetItem.setVisible(false);
            dateItem.setVisible(false);
            getSupportActionBar().setTitle("Select Asset");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Record list adapter: parkingList is the list shown and is the caller's own list object,
     * while arraylist is a copy taken at construction that each filter call rebuilds from.
     */
    public class MyAppAdapter extends BaseAdapter {
        public List<ClassHistory> parkingList;
        public Context context;
        ArrayList<ClassHistory> arraylist;

        private MyAppAdapter(List<ClassHistory> apps, Context context) {
            this.parkingList = apps;
            this.context = context;
            arraylist = new ArrayList<ClassHistory>();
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
            // The id is the position, so ids change whenever the filter changes the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder viewHolder;
            // Rows are inflated only when no recycled view is offered; a recycled row reuses the
            // ViewHolder stored in its tag instead of looking its views up again.
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_history_layout, null);
                // cache view fields into the holder
                viewHolder = new ViewHolder();
                viewHolder.txtGpstime = (TextView) rowView.findViewById(R.id.txtGpsTime);
                viewHolder.txtServerTime = (TextView) rowView.findViewById(R.id.txtServerTime);

                viewHolder.txtAltitude= (TextView) rowView.findViewById(R.id.txtAltitude);

                viewHolder.txtPosition = (TextView) rowView.findViewById(R.id.txtPosition);
                viewHolder.txtAngle = (TextView) rowView.findViewById(R.id.txtAngle);
                viewHolder.txtSpeed = (TextView) rowView.findViewById(R.id.txtSpeed);
                viewHolder.r1 = (RelativeLayout) rowView.findViewById(R.id.r1);
                // associate the holder with the view for later lookup
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // fill data
            viewHolder.txtGpstime.setText(parkingList.get(position).getmGpsTime());
            viewHolder.txtServerTime.setText(parkingList.get(position).getmServerTime());
            // Units are appended as text: degrees, metres and kph.
            viewHolder.txtAngle.setText(parkingList.get(position).getmAngle() + "°");
            viewHolder.txtAltitude.setText(parkingList.get(position).getmAltitude() + " m");
            viewHolder.txtSpeed.setText(parkingList.get(position).getmSpeed() + " kph");
            // Position shows as "lat, lon" from the two doubles.
            viewHolder.txtPosition.setText(parkingList.get(position).getmLatitude() + ", " + parkingList.get(position).getmLongitude());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Listeners are set on every getView call, so a recycled row always opens the record
            // at its current position.
            viewHolder.r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen record's values go into activity fields before the intent is
                    // built; NAME comes from sAssetName, set when the asset row was tapped.
                    sGpsTime = parkingList.get(position).getmGpsTime();
                    iAltitude = parkingList.get(position).getmAltitude();
                    sSpeed = parkingList.get(position).getmSpeed()+" kph";
                    sAngle = String.valueOf(parkingList.get(position).getmAngle());
                    Double lat = parkingList.get(position).getmLatitude();
                    Double lon = parkingList.get(position).getmLongitude();
                    Intent intent = new Intent(HistoryActivity.this, MapsDetailHistory.class);
                    intent.putExtra("NAME", sAssetName);
                    intent.putExtra("GPSTIME",sGpsTime);
                    intent.putExtra("ALTITUDE",iAltitude);
                    intent.putExtra("ANGLE",sAngle);
                    intent.putExtra("SPEED",sSpeed);
                    intent.putExtra("LAT", lat);
                    intent.putExtra("LON", lon);
                    startActivity(intent);
                }
            });

            return rowView;
        }

        // Filter Class
        public void filter(String charText) {
            // Case-insensitive substring match on GPS time in the default locale. Empty text
            // restores every record from the snapshot, while "10:3" keeps only records whose GPS
            // time contains it. parkingList is cleared and refilled in place, so the list the
            // adapter was built from changes too.
            charText = charText.toLowerCase(Locale.getDefault());
            parkingList.clear();
            if (charText.length() == 0) {
                parkingList.addAll(arraylist);
            } else {
                for (ClassHistory wp : arraylist) {
                    if (charText.length() != 0 && wp.getmGpsTime().toLowerCase(Locale.getDefault()).contains(charText)) {
                        parkingList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Holds a row's views so getView can skip findViewById on recycled rows.
         */
        public class ViewHolder {
            Button img;
            TextView txtGpstime, txtPosition, txtServerTime, txtAltitude, txtAngle, txtSpeed;
            RelativeLayout r1;
        }
    }

    /**
     * Asset list adapter built like MyAppAdapter: assetList is mAssetArray itself, arraylist a
     * snapshot taken when getData finished parsing, and filter rebuilds assetList from it by asset
     * name.
     */
    public class MyAppAdapterAsset extends BaseAdapter {
        public List<ClassObject> assetList;
        public Context context;
        ArrayList<ClassObject> arraylist;

        private MyAppAdapterAsset(List<ClassObject> apps, Context context) {
            this.assetList = apps;
            this.context = context;
            arraylist = new ArrayList<ClassObject>();
            arraylist.addAll(assetList);
        }

        @Override
        public int getCount() {
            return assetList.size();
        }

        @Override
        public Object getItem(int position) {
            return assetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            final ViewHolder viewHolder;
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_asset_report_layout, null);
                // cache view fields into the holder
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                viewHolder.txtVid = (TextView) rowView.findViewById(R.id.txtVid);
                viewHolder.img = (ImageView) rowView.findViewById(R.id.imgStart);
                // associate the holder with the view for later lookup
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // fill data
            viewHolder.title.setText(assetList.get(position).getmName());
            viewHolder.txtVid.setText(assetList.get(position).getmImei());

            String iconLink = "http://app1.tracker.example/" + assetList.get(position).getmIcon();
            // The icon path becomes a PNG path through two replace calls, each replacing every
            // occurrence: "objects" becomes "objects-png", then "svg" becomes "png", so
            // "img/objects/car.svg" turns into "img/objects-png/car.png".
            String getLink = iconLink.replace("objects", "objects-png");
            String pngLink = getLink.replace("svg", "png");
            Log.e("link", pngLink);
            // Picasso loads the icon asynchronously into the row's ImageView and shows the error
            // drawable if loading fails; tagging with the activity groups these requests so they
            // can be paused or cancelled together.
            Picasso.with(HistoryActivity.this)
                    .load(pngLink)
                    .error(R.drawable.ic_error_image_pic)
                    .tag(HistoryActivity.this)
                    .into(viewHolder.img);
            // Tapping a row opens the date-time dialog for that asset.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sAssetName and sVname both get the asset name. currVid gets the IMEI used in
                    // the history URL.
                    sAssetName = assetList.get(position).getmName();
                    currVid = assetList.get(position).getmImei();
                    sVname = assetList.get(position).getmName();
                    DialogPlayback();
                }
            });
            return rowView;
        }

        // Filter Class
        public void filter(String charText) {
            // Name filter, case-insensitive in the default locale; an empty string, such as the
            // trimmed text of a cleared search box, restores all assets.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing assetList also clears mAssetArray, since they are the same list; the full
            // set survives only in arraylist.
            assetList.clear();
            if (charText.length() == 0) {
                assetList.addAll(arraylist);
            } else {

                for (ClassObject wp : arraylist) {
                    if (charText.length() != 0 && wp.getmName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        assetList.add(wp);
                    }
                }

            }
            notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView title;
            TextView txtVid;
            ImageView img;
        }
    }

    /**
     * Formats the picked date as yyyy-MM-dd and writes it to the end or start date field according
     * to bEnd. The picker's month is zero-based, so month 0 with day 5 becomes "01" and "05" after
     * the +1 and zero padding.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String dayOfMonthString = String.valueOf(dayOfMonth);
        String yearString = String.valueOf(year);
        String monthString = String.valueOf(monthOfYear + 1);
        if (dayOfMonthString.length() < 2)
            dayOfMonthString = "0" + dayOfMonthString;
        if (monthString.length() < 2)
            monthString = "0" + monthString;
        sDate = (yearString + "-" + monthString + "-" + dayOfMonthString);
        if (bEnd == true)
            editDateEnd.setText(sDate);
        else
            editDate.setText(sDate);
    }

    /**
     * Writes HH:mm with zero padding, so 7 and 5 give "07:05", to the end or start time field by
     * bEnd; seconds are dropped here and added as :00 or :59 when play is pressed.
     */
    @Override
    public void onTimeSet(RadialPickerLayout dialog, int hourOfDay, int minute, int second) {
        if (bEnd == true) {
            editEnd.setText(String.format("%02d:%02d", hourOfDay, minute));
        } else {
            editStart.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }

    /**
     * Parses dateString with the given pattern and returns the short English day name, such as
     * "Wed", whatever the device locale.
     */
    public static String dayName(String dateString, String dateFormat) {
        Date date = null;
        try {
            date = new SimpleDateFormat(dateFormat).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("EE", Locale.ENGLISH).format(date);
    }

}
