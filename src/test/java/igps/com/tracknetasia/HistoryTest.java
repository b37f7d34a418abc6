/*
 * Drives the history flow end to end in Robolectric against the test server. It covers the asset
 * list with its search, the date-range dialog and its refusals, the record list of one asset and
 * the detail map for one record. Helpers open each screen from the menu and wait for its
 * asynchronous load, so each test starts from a screen that already shows server data. Van
 * Charlie, the third asset in the list, is the one queried throughout.
 */
package igps.com.tracknetasia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ScreenTestBase {

    HistoryActivity openHistory() throws Exception {
        final HistoryActivity history = (HistoryActivity) AppHost.open(menu, R.id.btnHistory);
        // Waits until the title starts with "Asset List"; the first test reads it as "Asset List :
        // 5" once the five assets are in.
        waitFor(() -> history.getSupportActionBar().getTitle().toString().startsWith("Asset List"));
        return history;
    }

    static ListView assets(HistoryActivity history) {
        return (ListView) history.findViewById(R.id.listViewAsset);
    }

    /** Taps Van Charlie in the asset list and asks for this range in the dialog. */
    Intent queryCharlie(HistoryActivity history, String start, String end) throws Exception {
        // Row index 2 is Van Charlie. Clicking the built row view opens the range dialog, which is
        // then the latest dialog.
        assets(history).getAdapter().getView(2, null, assets(history)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        range(dialog, start, end);
        dialog.findViewById(R.id.btnPopPlay).performClick();
        // Returns null when the dialog refused the range, since then no activity was started.
        return shadowOf(history).getNextStartedActivity();
    }

    HistoryListActivity openList(String fromTime, String toTime) throws Exception {
        final HistoryListActivity list = (HistoryListActivity) AppHost.start(queryCharlie(openHistory(), fromTime, toTime));
        // Waits for the count text, for example "3 records", which appears once the records have
        // loaded.
        waitFor(() -> text(list, R.id.txtCount).contains("record"));
        return list;
    }

    @Test
    public void assetListShowsNameImeiAndIconAndFiltersByName() throws Exception {
        HistoryActivity history = openHistory();
        assertEquals("Asset List : 5", history.getSupportActionBar().getTitle());
        final View row = assets(history).getAdapter().getView(1, null, assets(history));
        assertEquals("Truck Bravo | 359710040000002", AppHost.texts(row));
        // The icon loads asynchronously. In this environment it ends as the error image, which the
        // next line checks by its resource id.
        waitFor(() -> ((ImageView) row.findViewById(R.id.imgStart)).getDrawable() != null);
        assertEquals(R.drawable.ic_error_image_pic, shadowOf(((ImageView) row.findViewById(R.id.imgStart)).getDrawable()).getCreatedFromResId());

        SearchView search = (SearchView) ((MenuItem) field(history, "searchItem")).getActionView();
        // Filtering ignores case: "TRUCK" keeps the two trucks, and an empty query brings back all
        // five rows.
        search.setQuery("TRUCK", false);
        assertEquals(2, assets(history).getAdapter().getCount());
        assertEquals("Truck Alpha | 359710040000001", AppHost.texts(assets(history).getAdapter().getView(0, null, assets(history))));
        search.setQuery("", false);
        assertEquals(5, assets(history).getAdapter().getCount());
    }

    @Test
    public void anAssetListThatCannotBeReadLeavesTheScreenFreeAndTheSearchEmpty() throws Exception {
        // an asset without its name
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        // The body is a one-item array whose item has an imei but no name.
        broken.createContext("/", exchange -> {
            byte[] body = "[{\"imei\":\"359710040000001\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        MenuActivity.baseUrl = "http://127.0.0.1:" + broken.getAddress().getPort();
        try {
            HistoryActivity history = (HistoryActivity) AppHost.open(menu, R.id.btnHistory);
            // The progress dialog closing shows the failed answer was handled. Searching
            // afterwards must not fail, and the list still has no adapter.
            waitFor(() -> !((ProgressDialog) field(history, "PD")).isShowing());
            ((SearchView) ((MenuItem) field(history, "searchItem")).getActionView()).setQuery("TRUCK", false);
            assertEquals(null, assets(history).getAdapter());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void tappingAnAssetAsksForARangeAndOpensItsHistory() throws Exception {
        HistoryActivity history = openHistory();
        // Each case is refused inside the dialog: a range one minute longer than a day, an end one
        // minute before the start, and an end time that cannot be parsed. No activity starts, and
        // the dialog shows its header and the case's message.
        String[][] cases = {
                {"2026-12-01 00:00", "2026-12-02 00:01", "*Can't Query more than 1 day !"},
                {"2026-12-01 10:00", "2026-12-01 09:59", "*End Time Must be Higher than StartTime !"},
                {"2026-12-01 10:00", "2026-12-01 1x:00", "Error on get data playback !"}};
        for (String[] check : cases) {
            assertEquals(null, queryCharlie(history, check[0], check[1]));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Select Date Time", text(dialog.getWindow().getDecorView(), R.id.txtHeader));
            assertEquals(check[2], text(dialog.getWindow().getDecorView(), R.id.txtErrorRadius));
        }
        // A range of exactly one day is accepted, so the one-day limit is inclusive.
        Intent list = queryCharlie(history, "2026-12-01 00:00", "2026-12-02 00:00");
        assertEquals(HistoryListActivity.class.getName(), list.getComponent().getClassName());
        // The space in each time is sent as %20, and objectid is Van Charlie's IMEI.
        assertEquals(MenuActivity.baseUrl + "/androtrack247/api/history/getHistory?objectid=359710040000003"
                + "&starttime=2026-12-01%2000:00&endtime=2026-12-02%2000:00", list.getStringExtra("URL"));
        assertEquals("Van Charlie", list.getStringExtra("NAME"));
        assertEquals("2026-12-01 00:00", list.getStringExtra("START"));
    }

    @Test
    public void historyListShowsEveryFixOfTheRangeAndQueriesAnother() throws Exception {
        // Times are given in minutes from the server's now. The range -40..0 holds three of the
        // sample's fixes for this asset.
        HistoryListActivity list = openList(server.timeAt(-40), server.timeAt(0));
        assertEquals("3 records", text(list, R.id.txtCount));
        assertEquals("Van Charlie", text(list, R.id.txtVname));
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // timeAt takes minutes, so the 4 s delay is passed as 4 / 60.0, about 0.067 minutes.
        String gps = server.timeAt(-15);
        // the sample's fix at minute -15 reached the server 4 s after its GPS time
        assertEquals(gps + " | 35 kph | " + server.timeAt(-15 + 4 / 60.0) + " | -6.91, 107.5715 | 90° | 760 m",
                AppHost.texts(rows.getAdapter().getView(1, null, rows)));

        // The date menu reopens the range dialog on the list itself. A reversed range is refused
        // in place. The range -10..0 then reloads with the single fix at minute 0, so a fix lying
        // exactly at the end time is included.
        shadowOf(list).clickMenuItem(R.id.menu_date);
        Dialog dialog = ShadowDialog.getLatestDialog();
        range(dialog, server.timeAt(0), server.timeAt(-10));
        dialog.findViewById(R.id.btnPopPlay).performClick();
        assertEquals("*End Time Must be Higher than StartTime !", text(dialog.getWindow().getDecorView(), R.id.txtErrorRadius));
        range(dialog, server.timeAt(-10), server.timeAt(0));
        dialog.findViewById(R.id.btnPopPlay).performClick();
        waitFor(() -> text(list, R.id.txtCount).equals("1 records"));
        // The start time is shown cut to its first 16 characters.
        assertEquals(server.timeAt(-10).substring(0, 16), text(list, R.id.txtStartTime));
    }

    @Test
    public void tappingARecordShowsThePointOnTheMap() throws Exception {
        HistoryListActivity list = openList(server.timeAt(-40), server.timeAt(0));
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Row 2 is the fix at minute 0. The click goes to its r1 view, which starts the detail
        // screen.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.r1).performClick();
        MapsDetailHistory detail = (MapsDetailHistory) next(list);
        idle();
        assertEquals("Van Charlie | Time : " + server.timeAt(0) + " | Speed : 35 kph | Altitude : 760 m | Heading : 90°",
                AppHost.texts((View) detail.findViewById(R.id.txtVname).getParent()));
        // The position comes from the fix, and the rotation from its 90 degree heading.
        Marker point = detail.marker;
        assertEquals(new LatLng(-6.91, 107.578), point.getPosition());
        assertEquals(90f, point.getRotation(), 0);
        assertEquals(point.getPosition(), detail.mMap.getCameraPosition().target);
    }
}
