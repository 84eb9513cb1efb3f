/*
 * Stores won prizes in one SQLite table and reads them back as Prize objects. addPrize writes a
 * prize's content values and records the new row id on the prize. updatePrize later uses that id
 * to rewrite the same row. getPrizes returns every row ordered by id, and getExpiredPrizes filters
 * that list in memory by parsing each expiry date.
 */
package za.co.welbetec.myopine.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.welbetec.myopine.ScannerApplication;
import za.co.welbetec.myopine.model.Prize;
import za.co.welbetec.myopine.util.DateUtil;

/**
 * The prizes the user has won, one row each: the columns of Prize.toContentValues() and an id.
 */
public class DataHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "prizes.db";
    /**
     * onUpgrade is empty, so raising this number leaves the existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PRIZES = "prizes";
    private static final String KEY_ID = "id";

    public DataHandler() {
        // Relies on the context ScannerApplication stores in its onCreate, so it needs the
        // application to have started.
        this(ScannerApplication.getAppContext());
    }

    private DataHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PRIZES + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "logourl TEXT, venue TEXT, details TEXT, wondate TEXT, rnbDate TEXT, expiresdate TEXT, "
                + "certificatenumber TEXT, eventId INTEGER, redeemDate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addPrize(Prize prize) {
        // insert returns the new row id, or -1 on failure. It is kept as text in prize.id, which
        // is the key updatePrize matches on.
        prize.id = String.valueOf(getWritableDatabase().insert(TABLE_PRIZES, null, prize.toContentValues()));
    }

    public void updatePrize(Prize prize) {
        // Rewrites every column of the row whose id equals prize.id; because id is the primary
        // key, at most one row changes.
        getWritableDatabase().update(TABLE_PRIZES, prize.toContentValues(), KEY_ID + " = ?", new String[]{prize.id});
    }

    public List<Prize> getPrizes() {
        List<Prize> prizes = new ArrayList<>();
        // All columns, ordered by id so rows come back in insertion order. try-with-resources
        // closes the cursor even if a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_PRIZES, null, null, null, null, null, KEY_ID)) {
            while (cursor.moveToNext()) {
                Prize prize = new Prize();
                prize.id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
                prize.logoUrl = cursor.getString(cursor.getColumnIndexOrThrow("logourl"));
                prize.venue = cursor.getString(cursor.getColumnIndexOrThrow("venue"));
                prize.details = cursor.getString(cursor.getColumnIndexOrThrow("details"));
                prize.wonDate = cursor.getString(cursor.getColumnIndexOrThrow("wondate"));
                prize.rnbDate = cursor.getString(cursor.getColumnIndexOrThrow("rnbDate"));
                prize.expiresDate = cursor.getString(cursor.getColumnIndexOrThrow("expiresdate"));
                prize.certificateNumber = cursor.getString(cursor.getColumnIndexOrThrow("certificatenumber"));
                // eventId is the only column read as a number; the others are kept as text.
                prize.eventId = cursor.getLong(cursor.getColumnIndexOrThrow("eventId"));
                prize.redeemDate = cursor.getString(cursor.getColumnIndexOrThrow("redeemDate"));
                prizes.add(prize);
            }
        }
        return prizes;
    }

    /**
     * The prizes whose expiry has passed; one whose expiry can't be read is not among them.
     */
    public List<Prize> getExpiredPrizes() {
        List<Prize> expired = new ArrayList<>();
        // One instant is taken before the loop, so every prize is compared with the same moment.
        Date now = new Date();
        for (Prize prize : getPrizes()) {
            Date expiry = DateUtil.parseDate(prize.expiresDate);
            // Strictly before now. Text that does not parse, e.g. "soon", gives null and is
            // skipped.
            if (expiry != null && expiry.before(now)) {
                expired.add(prize);
            }
        }
        return expired;
    }
}
