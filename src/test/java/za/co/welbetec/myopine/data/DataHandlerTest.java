/*
 * Robolectric tests of DataHandler and of Prize's stored form. They check which prizes count as
 * expired, that an update reaches only the row with the prize's id, and how an expiry date is
 * written.
 */
package za.co.welbetec.myopine.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import za.co.welbetec.myopine.model.Prize;
import za.co.welbetec.myopine.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

    private static Prize prize(String venue, String expiresDate) {
        Prize prize = new Prize();
        prize.venue = venue;
        prize.expiresDate = expiresDate;
        return prize;
    }

    @Test
    public void expiredPrizesAreThoseWhoseDayHasPassed() {
        DataHandler data = new DataHandler();
        long day = 86_400_000L;
        data.addPrize(prize("yesterday", DateUtil.formatDate(new Date(System.currentTimeMillis() - day))));
        // Today's prize is not expired: as the last test shows, a stored expiry moves to the end
        // of its day.
        data.addPrize(prize("today", DateUtil.formatDate(new Date())));
        data.addPrize(prize("tomorrow", DateUtil.formatDate(new Date(System.currentTimeMillis() + day))));
        // Text that does not parse is stored but never counted as expired.
        data.addPrize(prize("unknown", "soon"));
        List<Prize> expired = data.getExpiredPrizes();
        assertEquals(1, expired.size());
        assertEquals("yesterday", expired.get(0).venue);
        // Filtering leaves the table alone, so all four rows are still there.
        assertEquals(4, data.getPrizes().size());
    }

    @Test
    public void updateChangesOnlyThePrizeWithThatId() {
        DataHandler data = new DataHandler();
        Prize first = prize("first", "soon");
        Prize second = prize("second", "soon");
        data.addPrize(first);
        data.addPrize(second);
        // second.id was set by addPrize, so updatePrize targets that row.
        second.eventId = 7;
        data.updatePrize(second);
        List<Prize> stored = data.getPrizes();
        // The first row keeps eventId 0, so the update touched only the row whose id the second
        // prize got from addPrize.
        assertEquals(0, stored.get(0).eventId);
        assertEquals(7, stored.get(1).eventId);
        assertEquals(second.id, stored.get(1).id);
    }

    @Test
    public void storedExpiryMovesToTheEndOfItsDay() {
        Calendar noon = Calendar.getInstance();
        noon.set(2030, Calendar.MARCH, 5, 12, 0, 0);
        Prize prize = prize("venue", DateUtil.formatDate(noon.getTime()));
        Calendar end = Calendar.getInstance();
        end.setTime(DateUtil.parseDate(prize.toContentValues().getAsString("expiresdate")));
        assertEquals(5, end.get(Calendar.DAY_OF_MONTH));
        // 12:00 on the 5th is written back as 23:59 on the same day.
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, end.get(Calendar.MINUTE));
        // Text that can't be parsed is written unchanged.
        assertEquals("soon", prize("venue", "soon").toContentValues().getAsString("expiresdate"));
    }
}
