/*
 * Reads integer settings from the app's default SharedPreferences. The store is looked up once in
 * the constructor, and getInt returns defValue when the key is absent.
 */
package melvinex.videomaker.slowmotion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferenc {

    private SharedPreferences sharedPreferences;

    public Preferenc(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }
}
