/*
 * Exercises the live tracking map in Robolectric, both against the test server's sample of five
 * assets and three POIs and against custom data fed through useData and addData. Helpers open the
 * map from the menu, wait until assets and POIs have loaded, and reach private state of
 * MapsActivity by reflection through field, such as the marker-to-asset map and the GoogleMap.
 * refresh advances the main looper by one minute, the default refresh interval, so fixes added to
 * the server show up at the screen's next poll. The tests cover counters, lists, search, check
 * boxes, follow mode, location, dialogs, network changes and playback.
 */
package igps.com.tracknetasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import igps.com.tracknetasia.model.ClassPoi;
import igps.com.tracknetasia.model.ClassTrack;
import igps.com.tracknetasia.util.ConnectivityReceiver;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends ScreenTestBase {
    /**
     * Template of an asset line for useData and addData. As the calls show, the placeholders take
     * the IMEI, the name, a device type and the key of the ignition parameter, in that order.
     */
    static final String ASSET = "asset|%s|%s|1|Test|%s|%s|objects/car.svg";
    /**
     * Template of a fix line. Its placeholders take the IMEI, the GPS time in minutes from now,
     * latitude, longitude and the parameter list the status is built from. A time of 0.001 makes
     * the fix just newer than the sample's fixes at 0.
     */
    static final String FIX = "fix|%s|%s|2|%s|%s|90|30|10|1000|%s";

    MapsActivity openMap() throws Exception {
        return openMapFor(menu);
    }

    MapsActivity openMapFor(MenuActivity menu) throws Exception {
        final MapsActivity maps = (MapsActivity) AppHost.open(menu, R.id.btnTracking);
        // Loading counts as done when the address line starts with Poi and both the POI list and
        // the POI marker map are non-empty.
        waitFor(() -> text(maps, R.id.txtAddress).startsWith("Poi") && maps.mMyMarkersPoiArray.size() > 0
                && !((Map<?, ?>) field(maps, "mMarkersPoiHashMap")).isEmpty());
        return maps;
    }

    static Map<Marker, ClassTrack> markers(MapsActivity maps) throws Exception {
        return field(maps, "mMarkersHashMap");
    }

    /**
     * Linear search by the asset's name. The first match wins, and a missing name fails the test
     * with the name in the message.
     */
    static Marker marker(MapsActivity maps, String name) throws Exception {
        for (Map.Entry<Marker, ClassTrack> entry : markers(maps).entrySet()) {
            if (entry.getValue().getmName().equals(name)) {
                return entry.getKey();
            }
        }
        throw new AssertionError("no marker for " + name);
    }

    static GoogleMap map(MapsActivity maps) throws Exception {
        return field(maps, "mMap");
    }

    /**
     * Joins the texts under the map view, which is where the shown info window's text is read
     * from.
     */
    static String infoWindow(MapsActivity maps) {
        return AppHost.texts(maps.findViewById(R.id.map));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickRow(ListView list, int row) {
        // Passes the row's view, with the row index as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    void refresh() throws Exception {
        // One minute of main-looper time is one tick of the default 60 000 ms refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void loadsAssetsWithCountersAndShowsTheFirst() throws Exception {
        MapsActivity maps = openMap();
        // With the sample data, each status counter holds one of the five assets.
        assertEquals("Assets : 5", text(maps, R.id.btnAll));
        assertEquals("1", text(maps, R.id.btnOn));
        assertEquals("1", text(maps, R.id.btnOff));
        assertEquals("1", text(maps, R.id.btnAlert));
        assertEquals("1", text(maps, R.id.btnInactive));
        assertEquals(5, markers(maps).size());
        Marker alpha = marker(maps, "Truck Alpha");
        // Only the first asset is shown at start; every other marker stays hidden until selected.
        for (Marker marker : markers(maps).keySet()) {
            assertEquals(marker == alpha, marker.isVisible());
        }
        assertTrue(alpha.isInfoWindowShown());
        assertTrue(infoWindow(maps), infoWindow(maps).startsWith("Truck Alpha |  : " + server.timeAt(0)));
        assertTrue(infoWindow(maps).endsWith(" : 42 kph |  : 15,278 km |  : ACC On"));
        assertEquals(alpha.getPosition(), map(maps).getCameraPosition().target);
        // The camera centres on the first asset at zoom 15.
        assertEquals(15f, map(maps).getCameraPosition().zoom, 0);
    }

    @Test
    public void subUserSeesTheAssetsAndPoisItsParentGivesIt() throws Exception {
        // A sub-user with id 2 under parent 1 sees only what the parent assigned: two assets, and
        // three POIs.
        MenuActivity.typeUser = "subuser";
        MenuActivity.idUser = "2";
        MenuActivity.idParent = "1";
        MapsActivity maps = openMap();
        assertEquals("Assets : 2", text(maps, R.id.btnAll));
        assertEquals(2, markers(maps).size());
        marker(maps, "Van Charlie");
        assertEquals(3, maps.mMyMarkersPoiArray.size());
    }

    @Test
    public void statusOfParametersDecidesTheCounters() throws Exception {
        // Eight assets, each with a fix five minutes old, except assets 6 and 7. Their fixes are
        // 1430 and 1450 minutes old, either side of the 1440 minutes in a day.
        useData("user|1|user||",
                String.format(ASSET, "1", "On no cut", "Teltonika FMB920", "acc"), String.format(FIX, "1", "-5", "-6.1", "106.1", "acc=1,bats=0"),
                String.format(ASSET, "2", "Off cut", "Concox GT06N", "acc"), String.format(FIX, "2", "-5", "-6.1", "106.2", "acc=0,bats=0"),
                String.format(ASSET, "3", "On GT06N", "Concox GT06N", "acc"), String.format(FIX, "3", "-5", "-6.1", "106.3", "acc=1,bats=1"),
                String.format(ASSET, "4", "Off key Acc", "Teltonika FMB920", "Acc"), String.format(FIX, "4", "-5", "-6.1", "106.4", "acc=0,bats=1"),
                String.format(ASSET, "5", "No key", "Simple", ""), String.format(FIX, "5", "-5", "-6.1", "106.5", "bats=1"),
                String.format(ASSET, "6", "Under a day", "Teltonika FMB920", "acc"), String.format(FIX, "6", "-1430", "-6.1", "106.6", "acc=1,bats=1"),
                String.format(ASSET, "7", "Over a day", "Teltonika FMB920", "acc"), String.format(FIX, "7", "-1450", "-6.1", "106.7", "acc=1,bats=1"),
                String.format(ASSET, "8", "Neither field", "Concox GT06N", "acc"), String.format(FIX, "8", "-5", "-6.1", "106.8", "gsm=1"),
                "poi|1|1|Gate|Gate|-6.5|106.5");
        MapsActivity maps = openMap();
        // The ignition key matches regardless of case: asset 4 uses "Acc" yet reads ACC Off. Asset
        // 5 has no key and gets an empty status. A battery cut shows for assets 2 and 8, which
        // share a device type, when bats is not 1. Asset 1, of another type, shows none with
        // bats=0. Asset 8 has no acc parameter and still reads ACC On.
        String[] expected = {"ACC On", "ACC Off, Battery Cut", "ACC On", "ACC Off", "", "ACC On", "ACC On", "ACC On, Battery Cut"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], statusOf(maps, String.valueOf(i + 1)));
        }
        assertEquals("Assets : 8", text(maps, R.id.btnAll));
        // The four counters sum to seven, one fewer than the eight assets. Only three count as on,
        // although four statuses read ACC On.
        assertEquals("3", text(maps, R.id.btnOn));
        assertEquals("1", text(maps, R.id.btnOff));
        assertEquals("2", text(maps, R.id.btnAlert));
        assertEquals("1", text(maps, R.id.btnInactive));
    }

    @Test
    public void counterListSelectsTheTappedAsset() throws Exception {
        MapsActivity maps = openMap();
        // The Off counter opens a list dialog of the assets in that state.
        maps.findViewById(R.id.btnOff).performClick();
        ListView list = (ListView) dialog().findViewById(R.id.lvCounter);
        assertEquals("Status : ACC Off, 1 Objects", text(dialog().getWindow().getDecorView(), R.id.txtCounterTitle));
        assertEquals("Truck Bravo | ACC Off | " + server.timeAt(0), AppHost.texts(list.getAdapter().getView(0, null, list)));
        // Tapping the row selects the asset: its marker shows with its info window, the camera
        // moves to it, and the address line is then filled for its position.
        clickRow(list, 0);
        Marker bravo = marker(maps, "Truck Bravo");
        assertTrue(bravo.isVisible() && bravo.isInfoWindowShown());
        assertTrue(infoWindow(maps).startsWith("Truck Bravo"));
        assertEquals(bravo.getPosition(), map(maps).getCameraPosition().target);
        waitFor(() -> text(maps, R.id.txtAddress).equals("Poi : Depot Pulogadung / "));
    }

    @Test
    public void listButtonsBeforeTheFirstAnswerShowNoAsset() throws Exception {
        // With the server down, no asset ever arrives. The four status buttons open no dialog, and
        // the All button opens one with an empty grouped list.
        server.stop();
        MapsActivity maps = (MapsActivity) AppHost.open(menu, R.id.btnTracking);
        for (int id : new int[] {R.id.btnOn, R.id.btnOff, R.id.btnAlert, R.id.btnInactive}) {
            maps.findViewById(id).performClick();
        }
        assertEquals(null, dialog());
        maps.findViewById(R.id.btnAll).performClick();
        assertEquals(0, ((ExpandableListView) dialog().findViewById(R.id.lvExp)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aCounterRowSelectsItsOwnAssetWhenItsNameIsPartOfOthers() throws Exception {
        // Each name is the start of the next, so matching a row to its asset by prefix or
        // containment would pick the wrong one. Row i must centre the camera on asset i.
        String[] names = {"Car", "Car 1", "Car 12", "Car 123", "Car 1234"};
        List<String> lines = new ArrayList<>(List.of("user|1|user||", "poi|1|1|Gate|Gate|-6.5|106.5"));
        for (int i = 0; i < names.length; i++) {
            lines.add(String.format(ASSET, i, names[i], "Teltonika FMB920", "acc"));
            // IMEIs run 0 to 4 and longitudes 106.0 to 106.4, so each asset has its own position.
            lines.add(String.format(FIX, i, "-5", "-6.1", "106." + i, "acc=1,bats=1"));
        }
        useData(lines.toArray(new String[0]));
        MapsActivity maps = openMap();
        for (int i = 0; i < names.length; i++) {
            // The On list is opened afresh for each row.
            maps.findViewById(R.id.btnOn).performClick();
            clickRow((ListView) dialog().findViewById(R.id.lvCounter), i);
            assertEquals(marker(maps, names[i]).getPosition(), map(maps).getCameraPosition().target);
        }
    }

    @Test
    public void allAssetsAreGroupedAndAChildSelectsItsAsset() throws Exception {
        MapsActivity maps = openMap();
        maps.findViewById(R.id.btnAll).performClick();
        ExpandableListView list = (ExpandableListView) dialog().findViewById(R.id.lvExp);
        MapsActivity.NewAdapter groups = (MapsActivity.NewAdapter) list.getExpandableListAdapter();
        // The sample falls into two groups. Group 1 is Bandung, with three assets, and Car Delta
        // is the second of them.
        assertEquals(2, groups.getGroupCount());
        assertEquals("Bandung", AppHost.texts(groups.getGroupView(1, false, null, list)));
        assertEquals(3, groups.getChildrenCount(1));
        View delta = groups.getChildView(1, 1, false, null, list);
        assertEquals("Car Delta", AppHost.texts(delta));
        // a row of the other group is drawn after it: the tap still selects the row's own asset
        groups.getChildView(0, 0, false, null, list);
        // The earlier row view must still select Car Delta even though another row was built after
        // it. The tap also closes the dialog.
        delta.performClick();
        assertTrue(marker(maps, "Car Delta").isInfoWindowShown());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void summaryShowsEachAssetWithThePoiWithin200Metres() throws Exception {
        // a POI 190 m north of one asset and 215 m north of another
        addData(String.format(ASSET, "8", "Near", "Teltonika FMB920", "acc"), String.format(FIX, "8", "-5", "-6.00171", "106.0", "acc=1,bats=1"),
                String.format(ASSET, "9", "Far", "Teltonika FMB920", "acc"), String.format(FIX, "9", "-5", "-5.99807", "106.0", "acc=1,bats=1"),
                "poi|20|1|Gate|Gate|-6.0|106.0");
        // The POI lies 0.00171 degrees of latitude from Near, about 190 m at 111.2 km per degree,
        // and 0.00193 degrees from Far, about 215 m. Only Near, inside 200 m, is expected to name
        // it.
        MapsActivity maps = openMap();
        maps.findViewById(R.id.btnSum).performClick();
        ListView list = (ListView) dialog().findViewById(R.id.lvCounter);
        // Seven rows: the five sample assets, then Near and Far at positions 5 and 6.
        assertEquals(7, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            rows.add(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("Truck Bravo | " + server.timeAt(0) + " | Speed : 0 kph | Poi : Depot Pulogadung | Odo : 8,420 km", rows.get(1));
        // Truck Alpha, in row 0, has no POI in range, so its Poi field is empty.
        assertTrue(rows.get(0), rows.get(0).contains("| Poi :  |"));
        assertTrue(rows.get(5), rows.get(5).startsWith("Near") && rows.get(5).contains("| Poi : Gate |"));
        assertTrue(rows.get(6), rows.get(6).startsWith("Far") && rows.get(6).contains("| Poi :  |"));
        // Row 2 is Van Charlie; tapping it selects that asset on the map.
        clickRow(list, 2);
        assertTrue(marker(maps, "Van Charlie").isInfoWindowShown());
    }

    @Test
    public void summaryShowsEachAssetsLatestFixAfterARefresh() throws Exception {
        MapsActivity maps = openMap();
        // Truck Alpha drives to 100 m south of Depot Pulogadung
        addData(String.format(FIX, "359710040000001", "0.001", "-6.19010", "106.90910", "acc=1,bats=1"));
        // The poll after one minute reads the newer fix at 0.001 minutes. The summary then shows
        // that fix's time, speed and odometer instead of the first load's.
        refresh();
        waitFor(() -> new LatLng(-6.1901, 106.9091).equals(marker(maps, "Truck Alpha").getPosition()));
        maps.findViewById(R.id.btnSum).performClick();
        ListView list = (ListView) dialog().findViewById(R.id.lvCounter);
        assertEquals("Truck Alpha | " + server.timeAt(0.001) + " | Speed : 30 kph | Poi : Depot Pulogadung | Odo : 1,000 km",
                AppHost.texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void poiCheckBoxShowsAndHidesThePois() throws Exception {
        MapsActivity maps = openMap();
        Map<Marker, ClassPoi> pois = field(maps, "mMarkersPoiHashMap");
        // Each of the three POI markers follows the check box: unchecked hides them all, checked
        // shows them all.
        assertEquals(3, pois.size());
        CheckBox swPoi = (CheckBox) maps.findViewById(R.id.swPoi);
        for (boolean checked : new boolean[] {false, true, false}) {
            swPoi.setChecked(checked);
            for (Marker poi : pois.keySet()) {
                assertEquals(checked, poi.isVisible());
            }
        }
    }

    @Test
    public void searchFindsAnAssetAndAPoi() throws Exception {
        MapsActivity maps = openMap();
        // The search box sits in the action bar's custom view.
        AutoCompleteTextView search = (AutoCompleteTextView) maps.getSupportActionBar().getCustomView().findViewById(R.id.txtSearch);
        // Picking an asset suggestion opens that marker's info window.
        assertEquals("Van Charlie", pick(search, "Van"));
        assertTrue(marker(maps, "Van Charlie").isInfoWindowShown());

        // The search icon opens a popup with two modes, asset and POI.
        maps.getSupportActionBar().getCustomView().findViewById(R.id.imgSearch).performClick();
        PopupWindow popup = shadowOf(maps.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(android.R.id.list);
        // Falls back to the content view itself when it has no child with the id
        // android.R.id.list.
        if (items == null) {
            items = (ListView) popup.getContentView();
        }
        assertEquals("Search Asset | Search POI", AppHost.texts(items.getAdapter().getView(0, null, items)) + " | "
                + AppHost.texts(items.getAdapter().getView(1, null, items)));
        // Row 1 switches the search to POIs. "Port" then finds the port POI, and the camera moves
        // to its coordinates.
        clickRow(items, 1);
        assertEquals("Port Tanjung Priok", pick(search, "Port"));
        assertEquals(new LatLng(-6.1041, 106.8803), map(maps).getCameraPosition().target);
    }

    /** Types into the search box and picks the only suggestion. */
    static String pick(AutoCompleteTextView search, String typed) throws Exception {
        ListAdapter suggestions = search.getAdapter();
        ((android.widget.Filterable) suggestions).getFilter().filter(typed);
        // Filter.filter works asynchronously, so the count is polled until exactly one suggestion
        // remains.
        waitFor(() -> suggestions.getCount() == 1);
        search.setText(suggestions.getItem(0).toString());
        // Fires the listener as a tap on suggestion 0, passing null for the parent and the view.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return search.getText().toString();
    }

    @Test
    public void assetAndTrafficCheckBoxes() throws Exception {
        MapsActivity maps = openMap();
        CheckBox swAsset = (CheckBox) maps.findViewById(R.id.swAsset);
        // Checked shows every asset marker; unchecked hides all but the selected Truck Alpha.
        swAsset.setChecked(true);
        for (Marker marker : markers(maps).keySet()) {
            assertTrue(marker.isVisible());
        }
        swAsset.setChecked(false);
        for (Map.Entry<Marker, ClassTrack> entry : markers(maps).entrySet()) {
            assertEquals(entry.getValue().getmName().equals("Truck Alpha"), entry.getKey().isVisible());
        }
        CheckBox swTraffic = (CheckBox) maps.findViewById(R.id.swTraffic);
        // Traffic starts enabled and follows the check box.
        assertTrue(map(maps).isTrafficEnabled());
        swTraffic.setChecked(false);
        assertFalse(map(maps).isTrafficEnabled());
    }

    @Test
    public void markerTapShowsItsPoiAndAddress() throws Exception {
        MapsActivity maps = openMap();
        Marker bravo = marker(maps, "Truck Bravo");
        // The marker is made visible first, since only the selected asset is shown at start.
        bravo.setVisible(true);
        bravo.performClick();
        // The tap fills the address line with the POI near Bravo.
        waitFor(() -> text(maps, R.id.txtAddress).equals("Poi : Depot Pulogadung / "));
        assertTrue(infoWindow(maps).startsWith("Truck Bravo"));
    }

    @Test
    public void refreshMovesOnlyTheAssetsThatMoved() throws Exception {
        MapsActivity maps = openMap();
        Marker bravo = marker(maps, "Truck Bravo");
        // Van Charlie's position is kept to show that a refresh leaves unmoved assets where they
        // were.
        LatLng charlie = marker(maps, "Van Charlie").getPosition();
        // Truck Bravo drives off due north: its longitude stays
        addData(String.format(FIX, "359710040000002", "0.001", "-6.18000", "106.90950", "acc=1,bats=1"));
        refresh();
        // Bravo moves from -6.1885 to -6.18, about 945 m at 111.2 km per degree. Its status
        // changes from the sample's ACC Off to ACC On, following the new parameters.
        waitFor(() -> new LatLng(-6.18, 106.9095).equals(bravo.getPosition()));
        assertEquals("ACC On", markers(maps).get(bravo).getmStatus());
        assertEquals(charlie, marker(maps, "Van Charlie").getPosition());
    }

    @Test
    public void followDrawsTheCurrentAssetsPathUntilUnfollow() throws Exception {
        MapsActivity maps = openMap();
        Marker alpha = marker(maps, "Truck Alpha");
        LatLng before = alpha.getPosition();
        // Follow mode switches the button label between Follow and Unfollow.
        maps.findViewById(R.id.btnTrace).performClick();
        assertEquals("Unfollow", text(maps, R.id.btnTrace));
        addData(String.format(FIX, "359710040000001", "0.001", "-6.2", "106.84560", "acc=1,bats=1"));
        refresh();
        List<Polyline> lines = field(maps, "arrLine");
        waitFor(() -> lines.size() == 1);
        // One refresh adds one line from the earlier position to the new fix, drawn in opaque red
        // (ARGB 0xffff0000). The asset keeps its info window open.
        assertEquals(List.of(before, new LatLng(-6.2, 106.8456)), lines.get(0).getPoints());
        assertEquals(0xffff0000, lines.get(0).getColor());
        assertTrue(alpha.isInfoWindowShown());
        maps.findViewById(R.id.btnTrace).performClick();
        assertEquals("Follow", text(maps, R.id.btnTrace));
        // Unfollow hides the line but leaves it in the list.
        assertFalse(lines.get(0).isVisible());
    }

    @Test
    public void myLocationAsksForThePermissionThenMarksTheLastFix() throws Exception {
        MapsActivity maps = openMap();
        // Without the permission, the tap only requests ACCESS_FINE_LOCATION and places no marker.
        maps.findViewById(R.id.imgLocation).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, maps.mCurrLocationMarker);

        shadowOf(maps.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2);
        fix.setLongitude(106.8);
        // With the permission granted and a last GPS fix set, the next tap marks that fix as My
        // Position and centres on it.
        shadowOf((LocationManager) maps.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        maps.findViewById(R.id.imgLocation).performClick();
        assertEquals("My Position", maps.mCurrLocationMarker.getTitle());
        assertEquals(new LatLng(-6.2, 106.8), maps.mCurrLocationMarker.getPosition());
        assertEquals(new LatLng(-6.2, 106.8), map(maps).getCameraPosition().target);
    }

    @Test
    public void intervalIsSavedAndUsedForTheRefresh() throws Exception {
        MapsActivity maps = openMap();
        shadowOf(maps).clickMenuItem(R.id.mnInterval);
        // The dialog shows the interval in minutes, so 60000 ms appears as 1.
        assertEquals("1", text(dialog().getWindow().getDecorView(), R.id.editInterval));
        // An empty or zero interval is refused: the value stays 60000 and the dialog stays open.
        for (String refused : new String[] {"", "0"}) {
            ((android.widget.EditText) dialog().findViewById(R.id.editInterval)).setText(refused);
            dialog().findViewById(R.id.btnDialog).performClick();
            assertEquals(Integer.valueOf(60000), maps.iInterval);
            assertTrue(dialog().isShowing());
        }
        ((android.widget.EditText) dialog().findViewById(R.id.editInterval)).setText("3");
        dialog().findViewById(R.id.btnDialog).performClick();
        // Three minutes is stored as 3 × 60 000 = 180 000 ms. A newly opened map reads the same
        // value back, so it outlives this activity.
        assertEquals(Integer.valueOf(180000), maps.iInterval);
        MapsActivity again = openMap();
        assertEquals(Integer.valueOf(180000), again.iInterval);
        shadowOf(again).clickMenuItem(R.id.mnInterval);
        assertEquals("3", text(dialog().getWindow().getDecorView(), R.id.editInterval));
    }

    @Test
    public void mapTypeDialogSetsTheMapType() throws Exception {
        MapsActivity maps = openMap();
        shadowOf(maps).clickMenuItem(R.id.mnMapType);
        // Normal is checked by default. The chosen type is applied to the map and preselected when
        // the dialog reopens.
        assertTrue(((android.widget.RadioButton) dialog().findViewById(R.id.optNormal)).isChecked());
        dialog().findViewById(R.id.optSatellite).performClick();
        dialog().findViewById(R.id.btnDialog).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(maps).getMapType());
        shadowOf(maps).clickMenuItem(R.id.mnMapType);
        assertTrue(((android.widget.RadioButton) dialog().findViewById(R.id.optSatellite)).isChecked());
    }

    @Test
    public void networkChangesReachTheMapAndOfflineRefreshSaysSo() throws Exception {
        MapsActivity maps = openMap();
        ConnectivityManager connectivity = (ConnectivityManager) maps.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network plus the connectivity broadcast reaches the map through
        // the receiver's listener, which shows it as a snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        maps.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Internet Connection Not Found", snack(maps));
        addData(String.format(FIX, "359710040000002", "0.001", "-6.18000", "106.90950", "acc=1,bats=1"));
        // An offline poll fetches nothing: Bravo stays at its sample position despite the newer
        // fix, and the message now ends with an exclamation mark.
        refresh();
        assertEquals("Internet Connection Not Found !", snack(maps));
        assertEquals(new LatLng(-6.1885, 106.9095), marker(maps, "Truck Bravo").getPosition());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Reconnecting reports Internet Connected.
        maps.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Internet Connected", snack(maps));
    }

    @Test
    public void theAppRegistersTheNetworkReceiverOnceAndTheManifestNone() throws Exception {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Exactly one receiver, registered in code, gets the connectivity broadcast, and the
        // package manager lists none from the manifest.
        List<BroadcastReceiver> receivers = shadowOf(menu.getApplication()).getReceiversForIntent(change);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof ConnectivityReceiver);
        assertTrue(menu.getPackageManager().queryBroadcastReceivers(change, 0).isEmpty());
    }

    @Test
    public void markerIconHoldsTheArrowAndTheNameWithinItsBitmap() throws Exception {
        MapsActivity maps = openMap();
        // createDrawableFromView is private, so it is called by reflection.
        Method draw = MapsActivity.class.getDeclaredMethod("createDrawableFromView", Context.class, View.class);
        draw.setAccessible(true);
        for (int layout : new int[] {R.layout.custom_marker, R.layout.trace_marker_layout}) {
            View marker = maps.getLayoutInflater().inflate(layout, null);
            ((ImageView) marker.findViewById(R.id.imgMarker)).setImageResource(R.drawable.arrow_green);
            ((TextView) marker.findViewById(R.id.num_txt)).setText("Truck Alpha");
            // Each marker layout is drawn to a bitmap. Both the arrow and the name must have a
            // positive width and lie within the bitmap's width, so neither is clipped.
            Bitmap icon = (Bitmap) draw.invoke(maps, maps, marker);
            for (int id : new int[] {R.id.imgMarker, R.id.num_txt}) {
                View part = marker.findViewById(id);
                assertTrue(part.getLeft() + ".." + part.getRight() + " of " + icon.getWidth(),
                        part.getWidth() > 0 && part.getLeft() >= 0 && part.getRight() <= icon.getWidth());
            }
        }
    }

    @Test
    public void playbackButtonHandsOverTheCurrentAsset() throws Exception {
        MapsActivity maps = openMap();
        // Playback starts for the current asset, with its IMEI, name, ignition key and device type
        // as extras.
        maps.findViewById(R.id.btnPlayback).performClick();
        Intent playback = shadowOf(maps).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("359710040000001", playback.getStringExtra("CURR_VID"));
        assertEquals("Truck Alpha", playback.getStringExtra("CURR_VNAME"));
        assertEquals("acc", playback.getStringExtra("ACC"));
        assertEquals("Teltonika FMB920", playback.getStringExtra("DEVICE"));
    }

    static String statusOf(MapsActivity maps, String imei) throws Exception {
        // Finds an asset's status by IMEI among the marker map's values, and fails if no asset has
        // that IMEI.
        for (ClassTrack track : markers(maps).values()) {
            if (track.getmImei().equals(imei)) {
                return track.getmStatus();
            }
        }
        throw new AssertionError("no asset " + imei);
    }
}
