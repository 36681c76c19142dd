/*
 * Stores strings and Gson-serialized objects in the app's default SharedPreferences under the key
 * constants declared here. setObject turns an object into JSON and hands it to set, and getObject
 * reads the string back through get and parses it into the requested class. Both use the same Gson
 * built by AppSerializationHelper.createGson, so an object stays readable only while its shape
 * fits that Gson setup.
 */
package app.h2.calrorel.h2app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import de.calrorel.h2.commons.serialize.AppSerializationHelper;

public class Preferences {
    public static final String LAST_USERNAME = "LastUsername";
    public static final String PASSWORD = "Password";
    public static final String REMEMBER = "Remember";
    public static final String PLACES_IMAGE_ASSIGNMENTS = "PlaceImageAssignment";
    public static final String LOCAL_IP = "LocalIp";
    public static final String LANGUAGE = "Language";
    public static final String DISCOVERY_ADDRESS = "DiscoveryAddress";

    private static Preferences instance;

    private Preferences() {
    }

    /**
     * Lazily created singleton; the instance holds no state, since every call reads the
     * preferences again from the passed context.
     */
    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }

        return instance;
    }

    /**
     * Null when the key was never set.
     */
    public String get(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return preferences.getString(key, null);
    }

    public void set(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, while the in-memory value is visible to the next
        // get right away.
        editor.apply();
    }

    public <T> T getObject(String key, Context context, Class<T> tClass) {
        String json = get(key, context);
        // A missing or empty entry, or JSON that fails to parse into tClass, gives null; parse
        // errors are only printed.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            Gson gson = AppSerializationHelper.createGson();
            return gson.fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On a serialization failure nothing is stored and the previous value under the key stays.
     */
    public void setObject(String key, Object object, Context context) {
        try {
            Gson gson = AppSerializationHelper.createGson();
            String json = gson.toJson(object);
            set(key, json, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
