/*
 * Checks that MenuActivity, once ScreenTestBase has set it up, holds user id "1" and type "user"
 * in its static fields, and that its tracking and history buttons start MapsActivity and
 * HistoryActivity respectively.
 */
package igps.com.tracknetasia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends ScreenTestBase {

    @Test
    public void startTakesTheUserFromSettingsAndOpensBothScreens() throws Exception {
        assertEquals("1", MenuActivity.idUser);
        assertEquals("user", MenuActivity.typeUser);
        Activity maps = AppHost.open(menu, R.id.btnTracking);
        assertEquals(MapsActivity.class, maps.getClass());
        Activity history = AppHost.open(menu, R.id.btnHistory);
        assertEquals(HistoryActivity.class, history.getClass());
    }
}
