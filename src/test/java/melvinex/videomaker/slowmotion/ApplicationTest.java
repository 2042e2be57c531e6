/*
 * Robolectric tests of application start-up: one checks that Utils.rootpath is set once the
 * application exists, and the other resolves the provider registered under the package name and
 * has a FileProvider read its metadata.
 */
package melvinex.videomaker.slowmotion;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void startSetsRootPath() {
        assertNotNull(Utils.rootpath);
    }

    @Test
    public void fileProviderStartsWithBothAuthorities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = app.getPackageManager().resolveContentProvider("melvinex.videomaker.slowmotion", PackageManager.GET_META_DATA);
        // The test passes when attachInfo throws nothing; GET_META_DATA above makes info carry the
        // paths metadata that it parses.
        new FileProvider().attachInfo(app, info);
    }
}
