/*
 * Wraps one named, private SharedPreferences file with typed getters and setters; subclasses
 * choose the file name and keys. Each setter opens its own editor and commits synchronously, so
 * the value is written when the call returns, while remove uses apply. Objects are stored as Gson
 * JSON strings, and doubles are stored as the raw bits of a long.
 */
package za.co.welbetec.myopine.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Set;

public class PreferencesManager {

    private final SharedPreferences settings;

    /**
     * Each distinct preferencesName is a separate file, so subclasses that pass their own class
     * name never share keys.
     */
    public PreferencesManager(Context context, String preferencesName) {
        settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * A new Gson is built on each call and the JSON text is stored under key as an ordinary
     * string.
     */
    protected void saveObject(String key, Object value) {
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * A missing key or an empty string returns null rather than a default instance. clazz must
     * describe the shape that was saved.
     */
    protected <T> T getObject(String key, Class<T> clazz) {
        String json = settings.getString(key, "");
        return !TextUtils.isEmpty(json) ? new Gson().fromJson(json, clazz) : null;
    }

    protected void setString(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected void setInt(String key, int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected void setFloat(String key, float value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    protected void setLong(String key, long value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    protected void setStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    /**
     * The value goes into the long slot, so reading the same key with getLong returns the bit
     * pattern, not the number; for example, 1.0 is stored as 0x3FF0000000000000.
     */
    protected void setDouble(String key, double value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.commit();
    }

    protected String getString(String key, String defVal) {
        return settings.getString(key, defVal);
    }

    protected int getInt(String key, int defVal) {
        return settings.getInt(key, defVal);
    }

    protected boolean getBoolean(String key, boolean defVal) {
        return settings.getBoolean(key, defVal);
    }

    protected float getFloat(String key, float defVal) {
        return settings.getFloat(key, defVal);
    }

    protected long getLong(String key, long defVal) {
        return settings.getLong(key, defVal);
    }

    protected Set<String> getStringSet(String key, Set<String> defVal) {
        return settings.getStringSet(key, defVal);
    }

    protected double getDouble(String key, double defVal) {
        // The default is converted to bits only so that a missing key converts back to exactly
        // defVal.
        return Double.longBitsToDouble(settings.getLong(key, Double.doubleToLongBits(defVal)));
    }

    /**
     * Unlike the setters, this uses apply, so the removal is written to disk asynchronously.
     */
    public void remove(String key){
        settings.edit().remove(key).apply();
    }

    /**
     * Clears every key in this file only; other preference files are untouched.
     */
    public void drop() {
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * True for any stored value under key, including an empty string.
     */
    public boolean containsKey(String key) {
        return settings.contains(key);
    }
}
