/*
 * The shared per-test state is the server, its data file and the menu, all replaced in startServer
 * before every test. Helpers let tests rewrite the served file, wait on background work, flush the
 * main looper, read text views and snackbars, fill or pick dialog fields, and read private fields
 * by reflection. Teardown stops the server, deletes the file and drops Picasso's shared instance.
 */
package igps.com.tracknetasia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stub.AppHost;
import stub.TrackServer;

/** Starts the tracking server stand-in on a free port with a copy of the sample data, and the app from MenuActivity. */
abstract class ScreenTestBase {
    TrackServer server;
    Path data;
    MenuActivity menu;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempFile("track-data", ".txt");
        // Copied rather than served in place, so useData and addData can rewrite the file without
        // touching the checked-in sample.
        Files.copy(Paths.get("stubs/server/sample-data.txt"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new TrackServer(0, data);
        server.start();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // baseUrl is static and is set only after the menu is set up, so just the requests made
        // after this line reach this test's server.
        MenuActivity.baseUrl = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Files.deleteIfExists(data);
        // Picasso keeps one instance in a static field across tests; clearing it lets the next
        // test build its own instead of reusing this test's.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        if (picasso != null) {
            // Cleared before shutdown, because Picasso refuses to shut down the instance it still
            // holds as its default singleton.
            singleton.set(null, null);
            picasso.shutdown();
        }
    }

    /** Writes these lines in place of the sample data. */
    void useData(String... lines) throws Exception {
        Files.write(data, Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    void addData(String... lines) throws Exception {
        // Appends to whatever the file holds, which is the copied sample unless useData replaced
        // it.
        Files.write(data, Arrays.asList(lines), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls through AppHost.waitFor; the Callable may throw, as the reflective field reads
        // passed in by tests can.
        AppHost.waitFor(condition);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work and dialog changes finish
        // before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity next(Activity from) throws Exception {
        // Robolectric records started activities without launching them; this pops the next
        // recorded intent and hands it to AppHost.start to build the screen.
        return AppHost.start(shadowOf(from).getNextStartedActivity());
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown last on the screen, or null. */
    static String snack(Activity activity) {
        // Idles first, so a snackbar still queued on the main looper is on screen before the
        // lookup.
        idle();
        View view = activity.findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Fills the dialog's start and end fields, as the pickers do, from two times "yyyy-MM-dd HH:mm...". */
    static void range(android.app.Dialog dialog, String start, String end) {
        ((TextView) dialog.findViewById(R.id.txtDate)).setText(start.substring(0, 10));
        ((TextView) dialog.findViewById(R.id.editStart)).setText(start.substring(11, 16));
        ((TextView) dialog.findViewById(R.id.txtDateEnd)).setText(end.substring(0, 10));
        ((TextView) dialog.findViewById(R.id.editEnd)).setText(end.substring(11, 16));
    }

    /** Taps a date field of the dialog, picks the day in the date picker and presses OK. */
    static String pickDate(Activity screen, android.app.Dialog dialog, int field, int year, int month, int day) {
        dialog.findViewById(field).performClick();
        idle();
        // Found by the tag the screen gave the picker; a different tag makes picker null here.
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(year, month, day);
        // Pressing OK runs the screen's date callback, which writes the field; the idle below lets
        // that land before the text is read.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
        return ((TextView) dialog.findViewById(field)).getText().toString();
    }

    /** Taps a time field of the dialog, sets the time in the time picker and presses OK. */
    static String pickTime(Activity screen, android.app.Dialog dialog, int field, int hour, int minute) {
        dialog.findViewById(field).performClick();
        idle();
        // Looked up under the tag "Select Time", unlike the date picker's tag, so both must match
        // the tags the screen uses.
        TimePickerDialog picker = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Select Time");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(hour, minute));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
        return ((TextView) dialog.findViewById(field)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses, and the
        // unchecked cast fails only where the caller uses the value.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
