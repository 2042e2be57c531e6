/*
 * Robolectric test of the exit screen's two buttons: each button is clicked on its own freshly
 * built activity, and both clicks must leave that activity finishing.
 */
package melvinex.videomaker.slowmotion.Splesh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melvinex.videomaker.slowmotion.R;

@RunWith(RobolectricTestRunner.class)
public class ExitActvityTest {
    @Test
    public void yesClosesTheAppAndNoGoesBack() {
        ExitActvity yes = Robolectric.buildActivity(ExitActvity.class).setup().get();
        // Checked first so that the later assertTrue shows the click, not setup, started the
        // finish.
        assertFalse(yes.isFinishing());
        yes.findViewById(R.id.btn_yes).performClick();
        assertTrue(yes.isFinishing());

        ExitActvity no = Robolectric.buildActivity(ExitActvity.class).setup().get();
        no.findViewById(R.id.btn_no).performClick();
        assertTrue(no.isFinishing());
    }
}
