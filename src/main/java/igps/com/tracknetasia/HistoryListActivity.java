/*
 * Shows one vehicle's recorded positions as a scrollable list, loaded from a JSON history
 * endpoint. onCreate takes the request URL, vehicle name, vehicle id and the start and end labels
 * from the launching intent, then calls getPlayback right away. getPlayback shows a blocking
 * progress dialog, sends a Volley JsonArrayRequest, rebuilds mReportArray from the reply and
 * installs a fresh MyAppAdapter over it. The date menu item opens DialogPlayback, whose date and
 * time fields are filled through onDateSet and onTimeSet, with bEnd choosing the start or end
 * field; its Play button checks the range and calls getPlayback with a new URL. Tapping a row
 * opens MapsDetailHistory with that record's values.
 */
package igps.com.tracknetasia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import igps.com.tracknetasia.model.ClassHistory;
import igps.com.tracknetasia.model.ClassObject;
import igps.com.tracknetasia.util.MySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener{

    Button btnPopPlay;
    EditText editStart;
    EditText editEnd;
    /**
     * Default time-of-day bounds for the query dialog in HH:mm; the Play button overwrites both
     * with the last entered values, so a reopened dialog shows the previous times.
     */
    String sStarttime="00:00";
    String sEndtime="23:59";
    private AlertDialog popDialogPlay;
    EditText editDate;
    EditText editDateEnd;
    private Boolean isKoneksi=false;
    /**
     * The log tag is built from HistoryActivity's simple name, so this screen's response logging
     * appears under that tag.
     */
    private static String TAG = HistoryActivity.class.getSimpleName();
    TextView txtStartTime;
    TextView txtEndTime;
    TextView txtErrorRadius;
    TextView txtHeader;
    private Integer iAsset=0;
    ProgressDialog PD;
    String sVname;
    private String currVid;
    String s;
    String currPoiName;
    String sImei;
    private MenuItem searchItem;
    private MenuItem dateItem;
    private MenuItem assetItem;
    TextView txtCounter;
    private String baseUrl;
    private Double lat;
    private Double lon;
    private Integer iAltitude;
    String sGpsTime;
    private String sSpeed;
    private String sAngle;
    private String sTime;
    Animation animFadein;
    private String sName;
    private RelativeLayout rBottom;
    private String userId;
    private String sPosition;
    private String sTypeEvent;
    /**
     * Records from the latest successful response, cleared and refilled each time; the adapter
     * keeps this same list as its parkingList, so filtering changes it too.
     */
    private ArrayList<ClassHistory> mReportArray=new ArrayList<>();
    private ListView listviewAsset;
    private ArrayList<ClassObject> mAssetArray=new ArrayList<>();
    private ListView listView;
    private MyAppAdapter myAppAdapter;
    TextView txtVname;
    String sVid;
    CoordinatorLayout coordinatorLayout;

    ImageView imgAsset;


    DatePickerDialog datePickerDialog;

    Calendar calendar;
    TimePickerDialog timePickerDialog;
    ImageView imgCloseDialog;
    String formattedDate;
    String formattedDate2;
    /**
     * Year, Month and Day are set to today in DialogPlayback and used as the date picker's start
     * date; Month is Calendar's zero-based month.
     */
    int Year;
    int Month;
    int Day;
    int CalendarHour;
    int CalendarMinute;
    String sDate;
    /**
     * Chooses the field that a picker result goes to: true for the end date or time, false for the
     * start; each field's click listener sets it before opening a picker.
     */
    Boolean bEnd;
    /**
     * Full start and end timestamps ("yyyy-MM-dd HH:mm:ss") built by the Play button for the range
     * check.
     */
    String sdate1;
    String sdate2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);

        ActionBar actionBar =  getSupportActionBar();
        actionBar.setTitle("History List");

        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);
        txtVname = (TextView) findViewById(R.id.txtVname);
        txtCounter=(TextView)findViewById(R.id.txtCount);
        txtCounter.setText("0");
        rBottom=(RelativeLayout)findViewById(R.id.rBottom);


        // Base URL and user id are read from static fields on MenuActivity, so those must already
        // be set when this screen starts.
        baseUrl =MenuActivity.baseUrl;
        userId = MenuActivity.idUser;

        listView=(ListView)findViewById(R.id.listView);
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);

        String sURL=getIntent().getStringExtra("URL");
        sVname=getIntent().getStringExtra("NAME");
        currVid=getIntent().getStringExtra("VID");
        txtStartTime.setText(getIntent().getStringExtra("START")) ;
        txtEndTime.setText(getIntent().getStringExtra("END"));
        txtVname.setText(sVname);


        getPlayback(sURL);
    }

    /**
     * Starts the date picker on the Year, Month and Day taken when DialogPlayback opened, not on
     * the date already in the field; the chosen date comes back through onDateSet.
     */
    private void showDate(){

        datePickerDialog = DatePickerDialog.newInstance(HistoryListActivity.this, Year, Month, Day);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(Color.parseColor("#009688"));
        // Setting Title
        datePickerDialog.setTitle("Select Date");

        // show

        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");

    }
    private void showTime(){
        // Uses the calendar created in DialogPlayback, so the picker opens on the time that dialog
        // was opened, in 24-hour mode; this is only reached from that dialog's listeners, after
        // calendar has been set.
        CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        CalendarMinute = calendar.get(Calendar.MINUTE);
        timePickerDialog = TimePickerDialog.newInstance(HistoryListActivity.this, CalendarHour, CalendarMinute,true);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.show(getFragmentManager(), "Select Time");

    }

    /**
     * Builds a new query dialog on each call: both date fields reset to today, while the time
     * fields show the last used sStarttime and sEndtime.
     */
    public void DialogPlayback(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(HistoryListActivity.this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_history_layout,
                (ViewGroup) findViewById(R.id.popup_playback));
        editStart=(EditText) dialogView.findViewById(R.id.editStart);
        editEnd=(EditText) dialogView.findViewById(R.id.editEnd);
        editDate = (EditText) dialogView.findViewById(R.id.txtDate);
        editDateEnd = (EditText) dialogView.findViewById(R.id.txtDateEnd);
        txtErrorRadius=(TextView)dialogView.findViewById(R.id.txtErrorRadius);
        txtHeader=(TextView)dialogView.findViewById(R.id.txtHeader);




        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        // This pattern matches the one onDateSet writes and the one the Play button parses, so
        // picked and default dates read back the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = sdf.format(calendar.getTime());
        formattedDate2 = sdf.format(calendar.getTime());

        editDate.setText(formattedDate);
        editDateEnd.setText(formattedDate2);

        editStart.setText(sStarttime);
        editEnd.setText(sEndtime);
        txtHeader.setText("Select Date Time");


        editDate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0) {

                // Each of the four listeners sets bEnd before opening its picker, because
                // onDateSet and onTimeSet read only that flag to pick the target field.
                bEnd=false;
                showDate();
            }
        });

        editDateEnd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0) {
                bEnd=true;
                showDate();

            }
        });
        editStart.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0) {
                bEnd=false;
                showTime();

            }
        });
        editEnd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0) {
                bEnd=true;
                showTime();

            }
        });





        mBuilder.setView(dialogView);
        popDialogPlay = mBuilder.create();
        // A transparent window background lets the inflated layout's own background show through
        // instead of the default dialog frame.
        popDialogPlay.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        popDialogPlay.show();



        imgCloseDialog=(ImageView)dialogView.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popDialogPlay.dismiss();


            }
        });
        btnPopPlay = (Button) dialogView.findViewById(R.id.btnPopPlay);
        btnPopPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
try{
    txtErrorRadius.setText("");
    // "%20" is a URL-encoded space, so the query parameters come out as date%20HH:mm without
    // further encoding.
    String sStartDate=editDate.getText().toString()+"%20"+editStart.getText().toString();
    String sEndDate=editDateEnd.getText().toString()+"%20"+editEnd.getText().toString();


    // These fields are saved before validation, so even a rejected range is kept for the next time
    // the dialog opens.
    formattedDate =editDate.getText().toString();
    formattedDate2 =editDateEnd.getText().toString();
    sStarttime =editStart.getText().toString();
    sEndtime =editEnd.getText().toString();

    // The start is padded with ":00" and the end with ":59", which makes the end minute inclusive;
    // 00:00 to 23:59 on one day gives 86,399,000 ms, which is 1439 whole minutes.
    sdate1=formattedDate +" "+sStarttime+":00";
    sdate2=formattedDate2 +" "+sEndtime+":59";
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Text that doesn't fit the pattern throws a ParseException, which the catch below turns into
    // the error message in the dialog.
    Date date1 = format.parse(sdate1);
    Date date2 = format.parse(sdate2);


// difference antara date2 dan date1 dalam milliseconds
    long diff = date2.getTime() - date1.getTime();

// difference dalam menit
    long diffMinutes = diff / (60 * 1000);

    // The limit is 1440 whole minutes. Start 08:00 and end 08:00 the next day give 1440 minutes
    // plus 59 seconds, so 1440 passes; an end of 08:01 gives 1441 and is rejected. A reversed
    // range has a negative difference, passes here and is caught by the next check.
    if(diffMinutes > 1440){//query max 1 hari
        txtErrorRadius.setText("*Can't Query more than 1 day !");
    }else{

        if (date2.before(date1)) {
            txtErrorRadius.setText("*End Time Must be Higher than StartTime !");
        }else{

            // The header labels are updated before the request, so they show the new range even if
            // the request fails.
            txtStartTime.setText(editDate.getText().toString()+" "+editStart.getText().toString());
            txtEndTime.setText(editDateEnd.getText().toString()+" "+editEnd.getText().toString());

            // The history query takes the vehicle id from the launching intent and the two encoded
            // timestamps.
            String url=baseUrl+"/androtrack247/api/history/getHistory?objectid="+currVid+"&starttime="+sStartDate+"&endtime="+sEndDate;

            getPlayback(url);
            // The dialog closes right after the request is queued; the progress dialog from
            // getPlayback covers the wait.
            popDialogPlay.dismiss();
        }

    }

}catch (Exception e){
    txtErrorRadius.setText("Error on get data playback !");
}
            }
        });
    }


    /**
     * Creates a new non-cancelable progress dialog on each call and keeps only the newest in PD,
     * so the user waits until cancleProgress dismisses it.
     */
    private void showProgress(){
        PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();
    }
    /**
     * Dismisses only the dialog currently in PD; PD is null only before the first showProgress.
     */
    public void cancleProgress(){
        if (PD != null) {
            PD.dismiss();
        }

    }
    /**
     * Each outcome ends by dismissing the progress dialog: success and parse failure in the
     * response listener, network or HTTP failure in the error listener.
     */
    private void getPlayback(String url){
        showProgress();

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest
                (url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());


                        try {
                            // The list is emptied first so a new response replaces the earlier
                            // records instead of adding to them.
                            if(mReportArray.size()>0){
                                mReportArray.clear();
                            }

                            for (int i = 0; i < response.length(); ++i) {

                                // Each element must be an object with GpsTime, ServerTime, Lat,
                                // Lon, Altitude, Angle and Speed. A missing key or wrong type
                                // throws a JSONException that stops the loop, keeps the records
                                // parsed so far, skips the list refresh and only dismisses the
                                // progress dialog.
                                JSONObject rec = (JSONObject) response.get(i);

                                String gTime = rec.getString("GpsTime");
                                String gStime = rec.getString("ServerTime");
                                double dLat=rec.getDouble("Lat");
                                double dLon=rec.getDouble("Lon");
                                Integer iAltitude= rec.getInt("Altitude");
                                Integer iAngle= rec.getInt("Angle");
                                Integer iSpeed= rec.getInt("Speed");
                                // Server time goes before GPS time in ClassHistory's arguments,
                                // and the last argument is always an empty string.
                                mReportArray.add(new ClassHistory(gStime, gTime, dLat, dLon, iAltitude, iAngle, iSpeed, ""));

                            }

                            // The list, the counter and the progress dialog are touched only on
                            // the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Both branches install a new adapter over mReportArray and
                                    // show the bottom bar; they differ only in the counter wording
                                    // and in refreshing the vehicle name, so an empty reply shows
                                    // "0 record".
                                    if(mReportArray.size()>0){
                                        myAppAdapter = new MyAppAdapter(mReportArray, HistoryListActivity.this);

                                        listView.setAdapter(myAppAdapter);
                                        rBottom.setVisibility(View.VISIBLE);

                                        txtVname.setText(sVname);
                                        txtCounter.setText(mReportArray.size()+" records");

                                        cancleProgress();
                                    }else{
                                        myAppAdapter = new MyAppAdapter(mReportArray, HistoryListActivity.this);
                                        listView.setAdapter(myAppAdapter);
                                        txtCounter.setText(mReportArray.size()+" record");
                                       rBottom.setVisibility(View.VISIBLE);
                                        cancleProgress();

                                    }


                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                            cancleProgress();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        //hide the progress dialog
                        cancleProgress();

                    }
                });
        // A 30,000 ms initial timeout with Volley's default retry count and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        // The request goes on the shared queue that MySingleton returns for this context.
        MySingleton.getInstance(HistoryListActivity.this).addToRequestque(jsonObjectRequest);

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

        String sDay=String.valueOf(dayOfMonth);
        String sYear=String.valueOf(year);
        String sMonth=String.valueOf(monthOfYear+1);


        if(sDay.length()<2){
            sDay="0"+sDay;
        }
        if(sMonth.length()<2){
            sMonth="0"+sMonth;
        }
        sDate = sYear+"-"+sMonth+"-"+sDay;
        if(bEnd){
            editDateEnd.setText(sDate);

        }else{
            editDate.setText(sDate);

        }

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        if(bEnd){
            editEnd.setText(String.format("%02d:%02d", hourOfDay, minute));

        }else{
            editStart.setText(String.format("%02d:%02d", hourOfDay, minute));


        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report_list, menu);
        searchItem= menu.findItem(R.id.menu_search);

        dateItem= menu.findItem(R.id.menu_date);



        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        if (item.getItemId() == R.id.menu_date) {
           DialogPlayback();

        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Adapter over one list of ClassHistory records: parkingList is the caller's list, here
     * mReportArray itself, and arraylist is a copy taken at construction so filter can restore the
     * full set.
     */
    public class MyAppAdapter extends BaseAdapter {

        public class ViewHolder {
            TextView txtGpstime;
            TextView txtServerTime;
            TextView txtAltitude;
            TextView txtPosition;
            TextView txtAngle;
            TextView txtSpeed;
            Button img;
            RelativeLayout r1;


        }

        ArrayList<ClassHistory> arraylist;

        public List<ClassHistory> parkingList;

        public Context context;

        /**
         * The copy is taken once here, so records added to the caller's list later are not in the
         * set that filter restores.
         */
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
            // Row ids are simply positions, so they change whenever filter changes the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_history_layout, null);
                viewHolder = new ViewHolder();

                viewHolder.txtGpstime = (TextView) convertView.findViewById(R.id.txtGpsTime);
                viewHolder.txtServerTime = (TextView) convertView.findViewById(R.id.txtServerTime);
                viewHolder.txtAltitude = (TextView) convertView.findViewById(R.id.txtAltitude);
                viewHolder.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);
                viewHolder.txtAngle = (TextView) convertView.findViewById(R.id.txtAngle);
                viewHolder.txtSpeed = (TextView) convertView.findViewById(R.id.txtSpeed);
                viewHolder.r1=(RelativeLayout)convertView.findViewById(R.id.r1);


                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row shows both timestamps as received, the angle with "°", altitude in " m",
            // speed in " kph", and position as "lat, lon".
            viewHolder.txtGpstime.setText(parkingList.get(position).getmGpsTime());

            viewHolder.txtServerTime.setText(parkingList.get(position).getmServerTime());
            viewHolder.txtAngle.setText(parkingList.get(position).getmAngle() + "°");
            viewHolder.txtAltitude.setText(parkingList.get(position).getmAltitude()+" m");
            viewHolder.txtSpeed.setText(parkingList.get(position).getmSpeed()+" kph");
            viewHolder.txtPosition.setText(parkingList.get(position).getmLatitude() + ", " + parkingList.get(position).getmLongitude());



            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // The listener is set again on every bind, so the captured position always matches the
            // record now in a recycled row.
            viewHolder.r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record's values are copied into activity fields and then passed as
                    // extras to MapsDetailHistory, with speed already suffixed with " kph" and the
                    // angle as a string.
                    iAsset=1;
                    sGpsTime=parkingList.get(position).getmGpsTime();
                    iAltitude=parkingList.get(position).getmAltitude();
                    sSpeed=parkingList.get(position).getmSpeed()+" kph";
                    sAngle=String.valueOf(parkingList.get(position).getmAngle());
                    Double dLat= parkingList.get(position).getmLatitude();
                    Double dLon= parkingList.get(position).getmLongitude();


                    Intent mIntent = new Intent(HistoryListActivity.this, MapsDetailHistory.class);
                    mIntent.putExtra("NAME", sVname);
                    mIntent.putExtra("GPSTIME", sGpsTime);
                    mIntent.putExtra("ALTITUDE", iAltitude);
                    mIntent.putExtra("ANGLE", sAngle);
                    mIntent.putExtra("SPEED", sSpeed);
                    mIntent.putExtra("LAT", dLat);
                    mIntent.putExtra("LON", dLon);
                    HistoryListActivity.this.startActivity(mIntent);

                }
            });

            return convertView;
        }





        // Filter by GPS time
        public void filter(String charText) {
            // Filters by GPS time: the query is lowercased in the default locale, parkingList is
            // cleared and refilled from the arraylist snapshot with records whose GPS time
            // contains the query, so "08:1" keeps times such as 08:10 to 08:19. An empty query
            // restores every record, and notifyDataSetChanged redraws the list.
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
        }}

}
