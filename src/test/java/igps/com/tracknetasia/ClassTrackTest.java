/*
 * Checks that a ClassTrack survives being written to and read back from an Android Parcel with
 * every getter unchanged. It covers both a filled record and one with null numbers and empty text.
 * Robolectric supplies a working Parcel on the JVM.
 */
package igps.com.tracknetasia;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import igps.com.tracknetasia.model.ClassTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassTrackTest {

    static ClassTrack throughParcel(ClassTrack track) {
        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end. Rewinding to 0 lets the creator read from
        // the first field.
        parcel.setDataPosition(0);
        return ClassTrack.CREATOR.createFromParcel(parcel);
    }

    /**
     * Compares all sixteen getters one by one, so a field left out of either parcel method shows
     * up as a named mismatch.
     */
    static void assertSame(ClassTrack expected, ClassTrack actual) {
        assertEquals(expected.getmImei(), actual.getmImei());
        assertEquals(expected.getmName(), actual.getmName());
        assertEquals(expected.getmSimNumber(), actual.getmSimNumber());
        assertEquals(expected.getmServerTime(), actual.getmServerTime());
        assertEquals(expected.getmGpsTime(), actual.getmGpsTime());
        assertEquals(expected.getmSpeed(), actual.getmSpeed());
        assertEquals(expected.getmOdo(), actual.getmOdo());
        assertEquals(expected.getmAngle(), actual.getmAngle());
        assertEquals(expected.getmAltitude(), actual.getmAltitude());
        assertEquals(expected.getmLatitude(), actual.getmLatitude());
        assertEquals(expected.getmLongitude(), actual.getmLongitude());
        assertEquals(expected.getmCurrPoi(), actual.getmCurrPoi());
        assertEquals(expected.getmStatus(), actual.getmStatus());
        assertEquals(expected.getmAcc(), actual.getmAcc());
        assertEquals(expected.getmDevice(), actual.getmDevice());
        assertEquals(expected.getmGroup(), actual.getmGroup());
    }

    @Test
    public void everyFieldComesBackThroughAParcel() {
        ClassTrack full = new ClassTrack("359710040000001", "Truck Alpha", "0812", "2026-12-17 10:00:05", "2026-12-17 10:00:00",
                "42", "15,230", "90", 120, -6.2, 106.8, "Depot", "ACC On", "acc", "Teltonika FMB920", "Jakarta");
        assertSame(full, throughParcel(full));
        // The three numeric arguments are null here, so the parcel code must carry nulls for them
        // rather than defaults such as 0.
        ClassTrack empty = new ClassTrack("2", "Car", "", "", "", "0", "0", "0", null, null, null, "Gate", "", "", "", "");
        assertSame(empty, throughParcel(empty));
    }
}
