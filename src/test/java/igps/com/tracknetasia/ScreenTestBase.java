package igps.com.tracknetasia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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
        Files.copy(Paths.get("stubs/server/sample-data.txt"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new TrackServer(0, data);
        server.start();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        MenuActivity.baseUrl = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Files.deleteIfExists(data);
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        if (picasso != null) {
            singleton.set(null, null);
            picasso.shutdown();
        }
    }

    /** Writes these lines in place of the sample data. */
    void useData(String... lines) throws Exception {
        Files.write(data, Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    void addData(String... lines) throws Exception {
        Files.write(data, Arrays.asList(lines), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity next(Activity from) throws Exception {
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
        idle();
        View view = activity.findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
