/*
 * Robolectric tests of navigation from the start screen. Start leads to Opetion_Activity, whose
 * two buttons lead to GallaryActivity and My_Creation, and back leads to Back_Activity.
 */
package melvinex.videomaker.slowmotion.Splesh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melvinex.videomaker.slowmotion.Actvity.Opetion_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.cretion.My_Creation;
import melvinex.videomaker.slowmotion.videoeditor.cutter.GallaryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start in
     * order. If none is queued it returns null, and getComponent then fails with a
     * NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startOpensMenuAndItsButtonsOpenEditorAndCreations() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnStart).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(Opetion_Activity.class.getName(), menuIntent.getComponent().getClassName());

        // The menu is built from the very intent Start sent, so anything that intent carries
        // reaches Opetion_Activity as it would in the app.
        Opetion_Activity menu = Robolectric.buildActivity(Opetion_Activity.class, menuIntent).setup().get();
        menu.findViewById(R.id.cameravideoeditor).performClick();
        assertEquals(GallaryActivity.class.getName(), next(menu));
        menu.findViewById(R.id.creation_btn).performClick();
        assertEquals(My_Creation.class.getName(), next(menu));
    }

    @Test
    public void backOpensBackActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(Back_Activity.class.getName(), next(main));
    }
}
