package melvinex.videomaker.slowmotion.TokanData;

import android.content.Context;
import android.content.SharedPreferences;

/** String settings kept in the app's SharedPreferences. */
public class PreferencesUtils {

    private final SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
