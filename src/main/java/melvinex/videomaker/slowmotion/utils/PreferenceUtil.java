/*
 * Wraps the app's default SharedPreferences in a lazily created singleton. Typed getters fall back
 * to a caller-given default. Each setter writes its change with a synchronous commit.
 */
package melvinex.videomaker.slowmotion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    private SharedPreferences SP;

    private static PreferenceUtil instance = null;

    private PreferenceUtil(Context context) {
        SP = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The lock is taken only while no instance exists yet. The Context from the first call is the
     * one kept, and Context arguments on later calls are ignored.
     */
    public static PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    instance = new PreferenceUtil(context);
                }
            }
        }
        return instance;
    }

    public SharedPreferences.Editor getEditor() {
        return SP.edit();
    }

    public void putString(String key, String value) {
        // Each setter opens a fresh editor and commits it at once, blocking until the write
        // finishes. The boolean result of commit is discarded.
        getEditor().putString(key, value).commit();
    }

    public String getString(String key, String deflt) {
        return SP.getString(key, deflt);
    }

    public void putInt(String key, int value) {
        getEditor().putInt(key, value).commit();
    }

    public int getInt(String key, int deflt) {
        return SP.getInt(key, deflt);
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean deflt) {
        return SP.getBoolean(key, deflt);
    }

    public void remove(String key) {
        getEditor().remove(key).commit();
    }

    public void clearPreferences() {
        // Removes every key in the default preferences file, including keys written by any other
        // code that uses the same file.
        getEditor().clear().commit();
    }

}
