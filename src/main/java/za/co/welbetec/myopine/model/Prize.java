/*
 * Holds one prize record and turns it into ContentValues for storage. Every field passes through
 * unchanged except the expiry, which is moved to the last second of its day before being stored.
 * The calendar code sets eventId and reads minutesToRemind when it creates a reminder.
 */
package za.co.welbetec.myopine.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import za.co.welbetec.myopine.util.DateUtil;

public class Prize implements Serializable {

    public String id;
    public String venue;
    public String wonDate;
    public String rnbDate;
    public String redeemDate;
    public String details;
    public String expiresDate;
    public String certificateNumber;
    public String logoUrl;
    public long eventId;
    public int minutesToRemind;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // If expiresDate is empty or does not match DateUtil's timestamp pattern, parseDate gives
        // null and the raw string is stored as it is.
        Date expiryDate = DateUtil.parseDate(expiresDate);
        String date = expiresDate;
        if (expiryDate != null) {
            // Prize stays valid until the very end of the expiry day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(expiryDate);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            // Only hour, minute and second are replaced, so a 10:15:30.250 expiry becomes
            // 23:59:59.250 on the same local day. It is formatted in the device's default zone.
            date = DateUtil.formatDate(calendar.getTime());
        }
        values.put("logourl", logoUrl);
        values.put("venue", venue);
        values.put("details", details);
        values.put("wondate", wonDate);
        values.put("rnbDate", rnbDate);
        // The adjusted date goes here; id and minutesToRemind are never written, while eventId is.
        values.put("expiresdate", date);
        values.put("certificatenumber", certificateNumber);
        values.put("eventId", eventId);
        values.put("redeemDate", redeemDate);

        return values;
    }

    /**
     * Redemption depends only on redeemDate being non-null, so an empty string still counts as
     * redeemed.
     */
    public boolean isRedeem() {
        return this.redeemDate != null;
    }


}
