// Stand-in for the Android host (no device here): starts the tracking server stand-in on the port
// of the base_url setting, launches the app under Robolectric from MenuActivity, opens the
// tracking map and the history as a user does first, and prints what the screens show.
// Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import igps.com.tracknetasia.MenuActivity;
import igps.com.tracknetasia.R;

import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TrackServer server = new TrackServer(new URL(MenuActivity.baseUrl).getPort(), Paths.get("stubs/server/sample-data.txt"));
        server.start();
        try {
            final Activity maps = open(menu, R.id.btnTracking);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ((ViewGroup) maps.findViewById(R.id.map)).getChildCount() > 0;
                }
            });
            System.out.println("== Tracking map");
            for (int id : new int[] {R.id.btnAll, R.id.btnOn, R.id.btnOff, R.id.btnAlert, R.id.btnInactive}) {
                System.out.println(maps.getResources().getResourceEntryName(id) + ": " + ((Button) maps.findViewById(id)).getText());
            }
            System.out.println("info window: " + texts(maps.findViewById(R.id.map)));
            System.out.println("address: " + ((TextView) maps.findViewById(R.id.txtAddress)).getText());
            maps.findViewById(R.id.btnAll).performClick();
            ExpandableListView groups = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvExp);
            ExpandableListAdapter assets = groups.getExpandableListAdapter();
            for (int g = 0; g < assets.getGroupCount(); g++) {
                StringBuilder names = new StringBuilder(texts(assets.getGroupView(g, false, null, groups)) + ":");
                for (int c = 0; c < assets.getChildrenCount(g); c++) {
                    names.append(c == 0 ? " " : ", ").append(texts(assets.getChildView(g, c, false, null, groups)));
                }
                System.out.println(names);
            }

            final AppCompatActivity history = (AppCompatActivity) open(menu, R.id.btnHistory);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return history.getSupportActionBar().getTitle().toString().startsWith("Asset List");
                }
            });
            System.out.println("== " + history.getSupportActionBar().getTitle());
            ListView list = (ListView) history.findViewById(R.id.listViewAsset);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(texts(list.getAdapter().getView(i, null, list)));
            }
        } finally {
            server.stop();
        }
    }

    /** Taps a button of the screen and starts the screen that it asks for, as Android would. */
    public static Activity open(Activity from, int buttonId) throws Exception {
        from.findViewById(buttonId).performClick();
        return start(shadowOf(from).getNextStartedActivity());
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main thread until the condition holds (answers of the server come from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts that a view shows, in order. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                all.append(all.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
            }
        }
        return all.toString();
    }
}
