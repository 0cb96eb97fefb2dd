/*
 * Checks, on a database opened directly rather than through the screens, that WalkThroughDB
 * returns the stored numbers in the order they were added and leaves out a record whose date and
 * time are already taken.
 */
package com.quanezo.redial;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBScheduleDialTest {

    @Test
    public void walkThroughReturnsTheNumbersInStoredOrderAndSkipsATakenDateTime() {
        AppDriver.resetPublicParam();
        Application app = RuntimeEnvironment.getApplication();
        PublicParam.g_DBScheduleDial = new DBScheduleDial(app, null);
        PublicParam.g_DBScheduleDial.setDB(PublicParam.g_DBScheduleDial.getWritableDatabase());

        // With no rows the walk yields an empty array, not null.
        assertArrayEquals(new String[0], PublicParam.g_DBScheduleDial.WalkThroughDB());
        PublicParam.g_DBScheduleDial.addARecord("0933333333", "2031-01-17 11:00:00", "70", "610", null, "3");
        PublicParam.g_DBScheduleDial.addARecord("0911111111", "2031-01-15 09:05:00", "70", "610", null, "1");
        PublicParam.g_DBScheduleDial.addARecord("0944444444", "2031-01-17 11:00:00", "70", "610", null, "4");
        PublicParam.g_DBScheduleDial.addARecord("0922222222", "2031-01-16 10:00:00", "70", "610", null, "2");

        // Insertion order wins over date order: the second record added has the earliest date yet
        // comes second. The third record shares the first one's date and time and is absent.
        assertArrayEquals(new String[] {"0933333333", "0911111111", "0922222222"},
                PublicParam.g_DBScheduleDial.WalkThroughDB());
    }
}
