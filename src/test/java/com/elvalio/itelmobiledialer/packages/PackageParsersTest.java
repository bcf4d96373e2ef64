/*
 * Feeds failed or broken server answers to the static parsers of PackageSelectionObject and checks
 * that they return false and leave no earlier entry in the given list. stale builds a list holding
 * one object, so an empty list afterwards shows the parser cleared it.
 */
package com.elvalio.itelmobiledialer.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PackageParsersTest {

    static ArrayList<PackageSelectionObject> stale() {
        ArrayList<PackageSelectionObject> list = new ArrayList<>();
        list.add(new PackageSelectionObject());
        return list;
    }

    @Test
    public void failedAnswersLeaveNoStaleEntries() {
        // A non-zero status is refused.
        String refused = "{\"status\":\"3\",\"msg\":\"Authentication failed\",\"response\":[]}";
        ArrayList<PackageSelectionObject> list = stale();
        assertFalse(PackageSelectionObject.parsePackageList(refused, list));
        assertTrue(list.isEmpty());
        list = stale();
        assertFalse(PackageSelectionObject.parseSecondJsonResponse(refused, list));
        assertTrue(list.isEmpty());
        // isSuccessResponse is expected to refuse both a non-zero status and a body that is not
        // JSON at all.
        assertFalse(PackageSelectionObject.isSuccessResponse("{\"status\":\"1\",\"msg\":\"Insufficient balance\"}", list));
        assertFalse(PackageSelectionObject.isSuccessResponse("<html>Service Unavailable</html>", list));

        // Broken JSON is refused too, keeping only what was read before the break.
        list = stale();
        // The JSON breaks inside the first object, so nothing was read and the list ends empty.
        assertFalse(PackageSelectionObject.parseSecondJsonResponse("{\"status\":\"0\",\"response\":[{\"packageID\"", list));
        assertTrue(list.isEmpty());
        String good = "{\"thumbnail\":\"t\",\"groupID\":\"1\",\"packageID\":\"101\",\"unUsedMin\":\"40\",\"availableMins\":\"\","
                + "\"packageType\":\"minutes\",\"packageMins\":\"100\",\"packageValue\":\"5.00\",\"deActivationTime\":\"d\","
                + "\"subtitle\":\"Talk\",\"packageName\":\"Talk 100:30 days:0.05\",\"validity\":\"30\",\"activationTime\":\"a\","
                + "\"unUsedBalance\":\"0.00\"}";
        // This reuses the list emptied above. The first object is complete and kept; the second
        // lacks the other fields, and the call returns false with one entry, id 101.
        assertFalse(PackageSelectionObject.parsePackageList("{\"status\":\"0\",\"response\":[" + good + ",{\"packageID\":\"102\"}]}", list));
        assertEquals(1, list.size());
        assertEquals("101", list.get(0).getPackageId());

        // A short text answer gives no package details.
        list = stale();
        // A non-zero status line in the text format yields no package.
        PackageSelectionObject.parseAvailableMinutes("status=1<br/>no subscription", list);
        assertTrue(list.isEmpty());
        list = stale();
        // Status 0 with a user line and one comma-separated package line still leaves the list
        // empty.
        PackageSelectionObject.parseAvailableMinutes("status=0<br/>user=8801711000002<br/>Talk 100,5.00,2024-01-01", list);
        assertTrue(list.isEmpty());
    }
}
