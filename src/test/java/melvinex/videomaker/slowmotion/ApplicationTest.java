package melvinex.videomaker.slowmotion;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void startSetsRootPath() {
        assertNotNull(Utils.rootpath);
    }
}
