/*
 * Drives PlaybackActivity through the map screen's Playback button and checks its range query, the
 * fixes it loads from the local track server, the route it draws, and the play, pause and stop
 * controls of its replay thread. Private state is read by reflection through field, so the names
 * passed to it must match PlaybackActivity's fields exactly. Ranges are given as minutes relative
 * to the sample through server.timeAt, and load waits for the query dialog to close before a test
 * reads the loaded fixes. Replay runs on the tPlayback thread, so tests poll with waitFor and
 * flush the main looper with idle before reading markers or snackbars.
 */
package igps.com.tracknetasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import igps.com.tracknetasia.model.ClassHistory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest extends ScreenTestBase {
    /**
     * Device id of Van Charlie, as sent in the CURR_VID extra and written into the fix lines that
     * tests append to the data file.
     */
    static final String CHARLIE = "359710040000003";

    /** The playback screen as the map's Playback button opens it, for Van Charlie. */
    PlaybackActivity openPlayback() throws Exception {
        // The marker is shown and clicked before Playback is pressed, and next builds the activity
        // from the intent that press queued, so the cast fails if the button starts anything other
        // than PlaybackActivity.
        MapsActivity maps = new MapsActivityTest().openMapFor(menu);
        Marker charlie = MapsActivityTest.marker(maps, "Van Charlie");
        charlie.setVisible(true);
        charlie.performClick();
        maps.findViewById(R.id.btnPlayback).performClick();
        return (PlaybackActivity) next(maps);
    }

    static AlertDialog query(PlaybackActivity playback) throws Exception {
        // Read afresh on each call, so after btnDateTime is pressed callers get whichever dialog
        // the field holds at that moment.
        return field(playback, "popDialogPlay");
    }

    /** Loads the fixes from this minute of the sample to its start. */
    void load(PlaybackActivity playback, int fromMinute) throws Exception {
        AlertDialog dialog = query(playback);
        // Example: load(playback, -40) sets the range from server.timeAt(-40) to server.timeAt(0),
        // which in the first test yields three fixes.
        range(dialog, server.timeAt(fromMinute), server.timeAt(0));
        dialog.findViewById(R.id.btnPopPlay).performClick();
        // The dialog closes only when loading succeeds, so this wait is what makes mReportArray
        // ready for the caller; a failed query leaves it showing, as the range-check test shows.
        waitFor(() -> !dialog.isShowing());
    }

    static List<ClassHistory> fixes(PlaybackActivity playback) throws Exception {
        return field(playback, "mReportArray");
    }

    static Map<Marker, ClassHistory> markers(PlaybackActivity playback) throws Exception {
        // Each marker the replay has drawn, mapped to the fix it shows; a fix drawn twice counts
        // twice, because every addMarker call returns a new Marker key.
        return field(playback, "mMarkersPlaybackHashMap");
    }

    @Test
    public void queryLoadsTheRangeAndDrawsItsRoute() throws Exception {
        PlaybackActivity playback = openPlayback();
        AlertDialog dialog = query(playback);
        assertEquals("Playback : Van Charlie", text(dialog.getWindow().getDecorView(), R.id.txtVname));
        // The picker's month is zero-based, so month 0 here is January and the field reads
        // 2026-01-05.
        assertEquals("2026-01-05", pickDate(playback, dialog, R.id.txtDateEnd, 2026, 0, 5));
        assertEquals("09:05", pickTime(playback, dialog, R.id.editStart, 9, 5));
        load(playback, -40);
        assertEquals(3, fixes(playback).size());
        List<LatLng> route = new ArrayList<>();
        for (ClassHistory fix : fixes(playback)) {
            route.add(new LatLng(fix.getmLatitude(), fix.getmLongitude()));
            assertEquals("ACC On, Battery Cut", fix.getmStatus());
        }
        // The fixes keep the server's order, so route.get(0) is both the polyline's first point
        // and the point the camera was last moved to.
        assertEquals(new LatLng(-6.91, 107.565), route.get(0));
        Polyline line = field(playback, "polyline");
        assertEquals(route, line.getPoints());
        assertEquals(0xffff0000, line.getColor());
        GoogleMap map = field(playback, "mMap");
        // GoogleMap keeps the target of the last camera move, so this checks that the screen
        // centred on the first fix of the route.
        assertEquals(route.get(0), map.getCameraPosition().target);
    }

    @Test
    public void queryChecksTheRangeBeforeLoading() throws Exception {
        PlaybackActivity playback = openPlayback();
        AlertDialog dialog = query(playback);
        // Each row is a start, an end and the message txtErrorRadius must show after Play; the
        // last row spans exactly one day and passes with an empty message, while one minute more
        // is refused, and the third row has a letter in its hour so the load fails.
        String[][] cases = {
                {"2026-12-01 00:00", "2026-12-02 00:01", "*Can't Query more than 1 day !"},
                {"2026-12-01 10:00", "2026-12-01 09:59", "*End Time Must be Higher than StartTime !"},
                {"2026-12-01 1O:00", "2026-12-01 12:00", "Error on get data playback !"},
                {"2026-12-01 00:00", "2026-12-02 00:00", ""}};
        for (String[] check : cases) {
            range(dialog, check[0], check[1]);
            dialog.findViewById(R.id.btnPopPlay).performClick();
            // The assertion message carries both times, so a failing row names itself.
            assertEquals(check[0] + " to " + check[1], check[2], text(dialog.getWindow().getDecorView(), R.id.txtErrorRadius));
        }
        // The valid last row closes the dialog, yet the assertion below shows that no fixes fall
        // in that December range.
        waitFor(() -> !dialog.isShowing());
        assertEquals(0, fixes(playback).size());

        playback.findViewById(R.id.btnDateTime).performClick();
        AlertDialog again = query(playback);
        // a fix without its speed, then no server at all
        addData("fix|" + CHARLIE + "|-5|2|-6.9|107.5|90||760|20145|acc=1,bats=1");
        // The first pass meets the appended fix, the second meets the server stopped at the end of
        // the first; each must show the load error, keep the dialog up and leave the PD progress
        // dialog closed.
        for (int i = 0; i < 2; i++) {
            range(again, server.timeAt(-40), server.timeAt(0));
            again.findViewById(R.id.btnPopPlay).performClick();
            waitFor(() -> text(again.getWindow().getDecorView(), R.id.txtErrorRadius).equals("Error on get data playback !"));
            assertTrue(again.isShowing());
            assertFalse(((ProgressDialog) field(playback, "PD")).isShowing());
            server.stop();
        }
    }

    @Test
    public void statusOfEachFixFollowsTheAccKeyAndTheDevice() throws Exception {
        // a fix that has neither the acc nor the bats field
        addData(String.format(MapsActivityTest.FIX, CHARLIE, "-5", "-6.91", "107.575", "gsm=2"));
        // Each row is the ACC extra, the DEVICE extra and the status expected for the appended
        // fix; the second row differs only in DEVICE and drops the battery part, and an empty ACC
        // gives an empty status.
        String[][] cases = {{"acc", "Concox GT06N", "ACC On, Battery Cut"}, {"acc", "Teltonika FMB920", "ACC On"}, {"", "Concox GT06N", ""}};
        for (String[] check : cases) {
            Intent intent = new Intent(menu, PlaybackActivity.class).putExtra("CURR_VID", CHARLIE).putExtra("CURR_VNAME", "Van Charlie")
                    .putExtra("ACC", check[0]).putExtra("DEVICE", check[1]);
            // Built straight from an intent, skipping the map, so the ACC and DEVICE extras can
            // change from row to row.
            PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
            load(playback, -10);
            assertEquals(check[2], fixes(playback).get(0).getmStatus());
        }
    }

    @Test
    public void playPauseAndStopReplayTheFixesInOrder() throws Exception {
        PlaybackActivity playback = openPlayback();
        load(playback, -60);
        List<ClassHistory> fixes = fixes(playback);
        // Sixty minutes back yields five fixes, so the last one sits at index 4.
        assertEquals(5, fixes.size());
        ((SeekBar) playback.findViewById(R.id.seekSpeed)).setProgress(0);
        View play = playback.findViewById(R.id.imgPlay);

        play.performClick();
        waitFor(() -> markers(playback).size() >= 2);
        playback.findViewById(R.id.imgPause).performClick();
        // Pause ends the replay thread; waiting for it to die and then idling lets anything it
        // posted to the main looper run before the marker count is taken.
        waitFor(() -> !((Thread) field(playback, "tPlayback")).isAlive());
        idle();
        int paused = markers(playback).size();
        assertEquals("Playback Paused!", snack(playback));
        play.performClick();
        waitFor(() -> "Playback Finished !".equals(snack(playback)));
        // the run goes on from the fix it paused at, which is drawn once more
        assertEquals(fixes.size() + 1, markers(playback).size());
        // As sets, the drawn fixes equal the loaded ones, so despite the repeat none is skipped or
        // added.
        assertEquals(new HashSet<>(fixes), new HashSet<>(markers(playback).values()));
        ClassHistory last = fixes.get(4);
        // The open info window shows the last fix: its GPS time, its status and 35 kph, joined as
        // AppHost.texts returns them.
        assertEquals(" : " + last.getmGpsTime() + " |  : ACC On, Battery Cut |  : 35 kph", AppHost.texts(playback.findViewById(R.id.map)));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(paused >= 2);

        // Copies the finished run's markers so the loop below can check that Stop hides each of
        // them.
        List<Marker> before = new ArrayList<>(markers(playback).keySet());
        play.performClick();
        waitFor(() -> markers(playback).size() >= 1);
        playback.findViewById(R.id.imgStop).performClick();
        for (Marker old : before) {
            assertFalse(old.isVisible());
        }
        // After Stop the map holds the first fix, which is where the next run begins.
        assertTrue(markers(playback).containsValue(fixes.get(0)));
        waitFor(() -> !((Thread) field(playback, "tPlayback")).isAlive());
        idle();
        play.performClick();
        waitFor(() -> markers(playback).size() >= 1);
        assertTrue(markers(playback).containsValue(fixes.get(0)));
    }

    @Test
    public void stopAfterPauseStartsTheNextRunFromTheFirstFix() throws Exception {
        PlaybackActivity playback = openPlayback();
        load(playback, -60);
        ((SeekBar) playback.findViewById(R.id.seekSpeed)).setProgress(0);
        View play = playback.findViewById(R.id.imgPlay);
        play.performClick();
        waitFor(() -> markers(playback).size() >= 3);
        playback.findViewById(R.id.imgPause).performClick();
        waitFor(() -> !((Thread) field(playback, "tPlayback")).isAlive());
        playback.findViewById(R.id.imgStop).performClick();
        idle();
        play.performClick();
        waitFor(() -> "Playback Finished !".equals(snack(playback)));
        // Stop after Pause resets the position, so this run draws each fix once, unlike a resumed
        // run, which draws one fix twice.
        assertEquals(fixes(playback).size(), markers(playback).size());
        assertEquals(new HashSet<>(fixes(playback)), new HashSet<>(markers(playback).values()));
    }

    @Test
    public void playSoonAfterPauseResumesTheOnlyRun() throws Exception {
        PlaybackActivity playback = openPlayback();
        load(playback, -60);
        View play = playback.findViewById(R.id.imgPlay);
        play.performClick();
        waitFor(() -> markers(playback).size() >= 2);
        // within the 1500 ms that the run waits before its next fix
        playback.findViewById(R.id.imgPause).performClick();
        // Play right after Pause must resume the same run rather than start a second one, which
        // would draw further repeats.
        play.performClick();
        waitFor(() -> "Playback Finished !".equals(snack(playback)));
        // the fix it paused at is drawn once more, no other
        assertEquals(fixes(playback).size() + 1, markers(playback).size());
        assertEquals(new HashSet<>(fixes(playback)), new HashSet<>(markers(playback).values()));
    }

    @Test
    public void aNewRangeWhilePlayingEndsTheRunBeforeItsFixesGo() throws Exception {
        PlaybackActivity playback = openPlayback();
        load(playback, -60);
        ((SeekBar) playback.findViewById(R.id.seekSpeed)).setProgress(0);
        View play = playback.findViewById(R.id.imgPlay);
        play.performClick();
        // An exception on the replay thread does not fail the JUnit test by itself, so it is
        // collected here and asserted empty below.
        List<Throwable> crashes = new ArrayList<>();
        Thread run = field(playback, "tPlayback");
        run.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        waitFor(() -> markers(playback).size() >= 2);
        playback.findViewById(R.id.btnDateTime).performClick();
        load(playback, -10);
        // Gives the old run up to two seconds to end before checking for crashes.
        run.join(2000);
        assertEquals(List.of(), crashes);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        waitFor(() -> "Playback Finished !".equals(snack(playback)));
        assertEquals(new HashSet<>(fixes(playback)), new HashSet<>(markers(playback).values()));
        // Only the single fix of the new ten-minute range is drawn, so the old run drew none of
        // its fixes after the new load.
        assertEquals(1, markers(playback).size());
    }

    @Test
    public void playListShowsEveryFixOfTheRange() throws Exception {
        PlaybackActivity playback = openPlayback();
        load(playback, -40);
        playback.findViewById(R.id.btnListPlayback).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvCounter);
        // Forty minutes back gives three fixes, as in the first test.
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the middle fix, fifteen minutes before the end of the range; its row joins
        // time, status and speed.
        assertEquals(server.timeAt(-15) + " | ACC On, Battery Cut | Speed : 35 kph", AppHost.texts(list.getAdapter().getView(1, null, list)));

        // The map type menu item opens a dialog, and picking hybrid then confirming sets the type
        // on the map.
        shadowOf(playback).clickMenuItem(R.id.mnMapType);
        ShadowDialog.getLatestDialog().findViewById(R.id.optHybrid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, ((GoogleMap) field(playback, "mMap")).getMapType());
    }
}
