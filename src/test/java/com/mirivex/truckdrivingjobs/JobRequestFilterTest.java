/*
 * Unit tests of JobRequestFilter covering three things. They map a distance number to its Distance
 * constant, read driver and haul labels out of a keyword string and join them back, and check
 * equality and emptiness before and after clear.
 */
package com.mirivex.truckdrivingjobs;

import static org.junit.Assert.*;

import com.mirivex.truckdrivingjobs.objects.JobRequestFilter;
import com.mirivex.truckdrivingjobs.objects.Location;
import com.mirivex.truckdrivingjobs.objects.JobRequestFilter.DriverType;
import com.mirivex.truckdrivingjobs.objects.JobRequestFilter.HaulType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobRequestFilterTest {

    @Test
    public void distanceIsTakenFromTheSearchRadiusAndOtherNumbersClearIt() {
        // 65 matches a listed distance, SIXTY_FIVE_MILES at index 4.
        JobRequestFilter filter = new JobRequestFilter().setDistance(65);
        assertEquals(JobRequestFilter.Distance.SIXTY_FIVE_MILES, filter.distance);
        assertEquals(4, filter.distance.getIndex());
        // 30 matches no listed distance, so setDistance sets NO_DISTANCE rather than keeping the
        // earlier 65.
        assertEquals(JobRequestFilter.Distance.NO_DISTANCE, filter.setDistance(30).distance);
    }

    @Test
    public void labelsAreParsedFromAKeywordAndJoinedDriverTypesFirst() {
        // Labels are found anywhere in free text. The joined string lists driver types before haul
        // types, so Team Driver comes first even though Reefer appears earlier in the input.
        JobRequestFilter filter = new JobRequestFilter().parseStringForMatches("night runs, Reefer Team Driver");
        assertTrue(filter.getSelectedDriverType(DriverType.TEAM_DRIVER));
        assertTrue(filter.getSelectedHaulType(HaulType.REEFER));
        assertFalse(filter.getSelectedDriverType(DriverType.COMPANY_DRIVER));
        assertEquals("Team Driver, Reefer", filter.getSelectedDriverAndHaulTypesString());

        filter.removeHaulType(HaulType.REEFER);
        assertEquals("Team Driver", filter.getSelectedDriverAndHaulTypesString());
        // A filter with no labels gives an empty string, not null.
        assertEquals("", new JobRequestFilter().getSelectedDriverAndHaulTypesString());
    }

    @Test
    public void aClearedFilterEqualsANewOne() {
        JobRequestFilter filter = new JobRequestFilter().setDistance(20).addHaulType(HaulType.VAN);
        assertNotEquals(new JobRequestFilter(), filter);
        // clear resets every field that equals compares, so the cleared filter equals a new one.
        filter.clear();
        assertEquals(new JobRequestFilter(), filter);

        assertTrue(filter.isEmpty());
        assertFalse(new JobRequestFilter().addDriverType(DriverType.TEAM_DRIVER).isEmpty());
        Location place = new Location();
        place.setCity("Dallas");
        // A chosen location alone is enough to make the filter non-empty.
        assertFalse(new JobRequestFilter().setSelectedLocation(place).isEmpty());
    }
}
