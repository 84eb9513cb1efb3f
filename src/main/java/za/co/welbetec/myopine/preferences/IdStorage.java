/*
 * Keeps one random UUID in its own preference file. It is created on the first getId call and
 * returned unchanged after that.
 */
package za.co.welbetec.myopine.preferences;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class IdStorage extends PreferencesManager {

    private static final String KEY_ID = "id";

    public IdStorage(Context context) {
        super(context, IdStorage.class.getCanonicalName());
    }

    public String getId() {
        String id = getString(KEY_ID, "");
        // A missing key and an empty stored value both lead to a new UUID. It is committed before
        // returning, so later calls get the same value.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            setString(KEY_ID, id);
        }

        return id;
    }
}
