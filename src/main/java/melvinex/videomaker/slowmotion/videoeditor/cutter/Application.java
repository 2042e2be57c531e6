/*
 * Turns on multidex and starts Firebase, and while the base context attaches, chooses the storage
 * root that is stored in Utils.rootpath.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class Application extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // From API 26 the root is the app's own external files directory, the parent of its
        // Documents folder; older versions use the shared external storage root.
        if (Build.VERSION.SDK_INT >= 26) {
            Utils.rootpath = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getParent()).getAbsolutePath();
        } else {
            Utils.rootpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getAbsolutePath();
        }
    }
}
