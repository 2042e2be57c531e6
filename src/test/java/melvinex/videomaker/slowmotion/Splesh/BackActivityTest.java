/*
 * Robolectric tests of Back_Activity against a local CatalogServer that serves a stub catalog file
 * and is restarted for each test. They check how the catalog is split over five rows, that a
 * stored list is reused until its timestamp is more than six hours old, that a tapped item opens
 * its link, and that back leads to ExitActvity. The server's request count shows whether a fetch
 * happened.
 */
package melvinex.videomaker.slowmotion.Splesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import appcatalog.CatalogServer;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Subfile.HorizontalListView;
import melvinex.videomaker.slowmotion.TokanData.CallAPI;
import melvinex.videomaker.slowmotion.TokanData.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
    private static final File CATALOG = new File("stubs/appcatalog/catalog.json");
    private static final int[] ROWS = {R.id.app_list1, R.id.app_list2, R.id.app_list3, R.id.app_list4, R.id.app_list5};
    private CatalogServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getPort returns the one that was bound, so
        // BASE_URL can only be set after the server starts.
        server = new CatalogServer(0, CATALOG);
        CallAPI.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts Back_Activity and idles the main thread until its fifth row has an adapter. */
    private Back_Activity startAndFill() throws InterruptedException {
        Back_Activity activity = Robolectric.buildActivity(Back_Activity.class).setup().get();
        HorizontalListView row5 = activity.findViewById(R.id.app_list5);
        // Loading finishes off the main thread, so the loop sleeps and drains the looper until row
        // five has an adapter. It gives up after 1000 rounds of about 10 ms without failing here.
        for (int i = 0; i < 1000 && row5.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any work posted after the last adapter was set.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static JSONArray apps() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(CATALOG.toPath()), "UTF-8")).getJSONArray("data");
    }

    @Test
    public void emptyCacheFetchesTheCatalogIntoFiveRows() throws Exception {
        Back_Activity activity = startAndFill();
        // These are the 34 catalog entries by index: four at a time go to rows one to four in
        // turn, twice over, and the two left over go to row five.
        int[][] expected = {{0, 1, 2, 3, 16, 17, 18, 19}, {4, 5, 6, 7, 20, 21, 22, 23}, {8, 9, 10, 11, 24, 25, 26, 27},
                {12, 13, 14, 15, 28, 29, 30, 31}, {32, 33}};
        JSONArray apps = apps();
        assertEquals(1, server.getRequestCount());
        for (int r = 0; r < ROWS.length; r++) {
            HorizontalListView row = activity.findViewById(ROWS[r]);
            assertEquals(expected[r].length, row.getChildCount());
            for (int k = 0; k < expected[r].length; k++) {
                TextView name = row.getChildAt(k).findViewById(R.id.txtname);
                assertEquals(apps.getJSONObject(expected[r][k]).getString("application_name"), name.getText().toString());
            }
        }
    }

    @Test
    public void cachedListIsUsedForSixHours() throws Exception {
        startAndFill();
        Back_Activity again = startAndFill();
        // The second start leaves the server count at 1, so row one's 8 entries came from the
        // stored list.
        assertEquals(8, ((HorizontalListView) again.findViewById(R.id.app_list1)).getChildCount());
        assertEquals(1, server.getRequestCount());

        // This stamps the last fetch 25,200,000 ms (7 h) back in the stored format, so the third
        // start must ask the server again.
        String sevenHoursAgo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 7 * 60 * 60 * 1000L));
        PreferencesUtils.getInstance(again).setPrefString("time_of_get_app_EXIT", sevenHoursAgo);
        startAndFill();
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void tapOnAScrolledItemOpensItsLink() throws Exception {
        Back_Activity activity = startAndFill();
        HorizontalListView row1 = activity.findViewById(R.id.app_list1);
        // A drag from x=300 to 0 scrolls row one 300 px left before the item to tap is measured.
        touch(row1, MotionEvent.ACTION_DOWN, 300);
        touch(row1, MotionEvent.ACTION_MOVE, 150);
        touch(row1, MotionEvent.ACTION_MOVE, 0);
        touch(row1, MotionEvent.ACTION_UP, 0);
        View item = row1.getChildAt(5);
        int x = (item.getLeft() + item.getRight()) / 2;
        // Checks that the chosen item's centre is still on screen after the scroll, so the tap
        // lands on it.
        assertTrue(x > 0 && x < row1.getWidth());
        touch(row1, MotionEvent.ACTION_DOWN, x);
        touch(row1, MotionEvent.ACTION_UP, x);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Child 5 of row one is catalog entry 17, the sixth in that row's expected order
        // {0,1,2,3,16,17,...}.
        assertEquals(apps().getJSONObject(17).getString("application_link"), intent.getDataString());
    }

    @Test
    public void backGoesToTheExitScreen() throws Exception {
        Back_Activity activity = startAndFill();
        activity.onBackPressed();
        assertEquals(ExitActvity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends one event at (x, 20) stamped with the current uptime as both down and event time; the
     * tests chain these calls into gestures.
     */
    private static void touch(View view, int action, int x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
    }
}
